/*
 * Runs initAuthority once against a real licence server named by system properties. It sets the
 * device id Robolectric lacks and waits for the listener on the main looper, so it is a manual
 * example more than an assertion: it only prints what came back.
 */
package com.pingan.ai.auth.example;

import android.content.Context;
import android.provider.Settings;

import com.pingan.ai.auth.InitResult;
import com.pingan.ai.auth.common.SDKType;
import com.pingan.ai.auth.manager.PaLicenseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, doing the app's and the device's part under Robolectric:
 * mvn -B -q test -Dtest=LicenseExample -Dlicense.url=... -Dlicense.appId=... -Dlicense.appKey=...
 * (and -Dlicense.netAuth=false for the offline licence file sdcard/PALicense/PALicense.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseExample {

    @Test
    public void initAuthority() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // the device's part: its android_id
        Settings.System.putString(context.getContentResolver(), "android_id", "9774d56d682e549c");

        InitResult result = new InitResult();
        // A missing url, appId or appKey property gives null here. netAuth is true unless the
        // property says otherwise.
        PaLicenseManager.getInstance()
                .setURL(System.getProperty("license.url"))
                .setAppId(System.getProperty("license.appId"))
                .setAppKey(System.getProperty("license.appKey"))
                .setSDKType(SDKType.ONEVN)
                .setNetAuth(Boolean.parseBoolean(System.getProperty("license.netAuth", "true")))
                .initAuthority(context, result);
        // await gives null when no callback came within ten seconds, so the output "initAuthority:
        // null" means there was no answer at all.
        System.out.println("initAuthority: " + result.await());
    }
}
