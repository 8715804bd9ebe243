/*
 * Stand-in for the native library libpaFacePassLicense behind NativeAiFaceAuthAPI, which is the
 * maker's and can't be had: a Robolectric shadow, registered in src/test/resources/robolectric.properties.
 * The machine code is this device's, computed from what the Context and android.os.Build offer.
 */
package com.pingan.ai.auth.stubs;

import android.content.Context;
import android.os.Build;

import com.pingan.ai.auth.jni.NativeAiFaceAuthAPI;
import com.pingan.ai.auth.util.DeviceUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeAiFaceAuthAPI.class, isInAndroidSdk = false)
public class ShadowNativeAiFaceAuthAPI {

    private String packageName;

    /** In place of System.loadLibrary("paFacePassLicense"). */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void setPackageInfo(String packageName, String soPath) {
        this.packageName = packageName;
    }

    @Implementation
    protected String getMachineCode(Context context) {
        String device = DeviceUtils.getAndroidId(context) + '|' + Build.MANUFACTURER + '|' + Build.MODEL + '|' + Build.FINGERPRINT + '|' + packageName;
        return DigestUtils.sha256Hex(device);
    }

    @Implementation
    protected int nativeKeyAuthority(Context context, String hardwareFinger) {
        return getMachineCode(context).equals(hardwareFinger) ? 1 : 0;
    }
}
