/*
 * Test listener that records the last answer from initAuthority as text and lets a test wait for
 * it under Robolectric.
 */
package com.pingan.ai.auth;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pingan.ai.auth.manager.PaLicenseManager;

/**
 * The app's listener: keeps what initAuthority answered, as "onInitSuccess(count)" or
 * "onInitFailed(code)".
 */
public class InitResult implements PaLicenseManager.InitListener {
    /**
     * volatile so that the polling loop in await sees a write made on another thread. A second
     * callback overwrites the first.
     */
    private volatile String answer;

    @Override
    public void onInitSuccess(String count) {
        answer = "onInitSuccess(" + count + ")";
    }

    @Override
    public void onInitFailed(int code) {
        answer = "onInitFailed(" + code + ")";
    }

    /**
     * Idles the main looper, where AsyncTask delivers the server's reply, until the listener has
     * answered or ten seconds have passed; null when it has not answered.
     */
    public String await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (answer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background work time to post its result before the next idle.
            Thread.sleep(10);
        }
        return answer;
    }
}
