/*
 * Drives PaLicenseManager against the local LicenseServer and the shadowed native API and checks
 * which failure code each bad path ends in. setUp starts a fresh server on a free port for each
 * test and sets android_id. tearDown stops the server and removes the licence file and its two
 * folders. manager() configures the shared singleton and initAuthority() then starts it from
 * getInstance(), so settings carry from one call to the next within a test.
 */
package com.pingan.ai.auth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.provider.Settings;

import com.pingan.ai.auth.InitResult;
import com.pingan.ai.auth.common.AuthConfig;
import com.pingan.ai.auth.common.SDKType;
import com.pingan.ai.auth.stubs.LicenseServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaLicenseManagerTest {
    /** The secret AuthClient signs its requests with. */
    private static final String SIGNING_SECRET = "YOUR_SIGNING_SECRET";
    /**
     * Seven '|'-separated fields that the manager refuses. It is used both as a stored preference
     * and as file content, and both give -1012.
     */
    private static final String DAMAGED_LICENSE = "key|finger|count|server|deadline|package|type";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The path is relative, so it resolves against the test run's working directory.
     */
    private final File licenseFile = new File("sdcard/PALicense/PALicense.txt");
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the server pick a free port; serverUrl reads the real port back.
        server = LicenseServer.start(0, SIGNING_SECRET);
        Settings.System.putString(context.getContentResolver(), "android_id", "9774d56d682e549c");
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // delete() only removes empty folders, so a folder still holding other files is left in
        // place.
        licenseFile.delete();
        licenseFile.getParentFile().delete();
        licenseFile.getParentFile().getParentFile().delete();
    }

    private PaLicenseManager manager(String url, boolean netAuth) {
        return PaLicenseManager.getInstance().setURL(url).setAppId("app-id").setAppKey("app-key")
                .setSDKType(SDKType.ONEVN).setNetAuth(netAuth);
    }

    private String serverUrl(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String initAuthority() throws InterruptedException {
        InitResult result = new InitResult();
        PaLicenseManager.getInstance().initAuthority(context, result);
        return result.await();
    }

    @Test
    public void emptySettingsAreRefused() {
        String url = serverUrl(AuthConfig.ACTIVE_DEVICE_PATH);
        InitResult result = new InitResult();
        // Empty URL, appId or appKey are rejected at once with an exception, before any callback.
        assertThrows(IllegalArgumentException.class, () -> manager("", true).initAuthority(context, result));
        assertThrows(IllegalArgumentException.class, () -> manager(url, true).setAppId("").initAuthority(context, result));
        assertThrows(IllegalArgumentException.class, () -> manager(url, true).setAppKey("").initAuthority(context, result));
    }

    @Test
    public void onlineActivationEndsInTheServersRefusal() throws Exception {
        manager(serverUrl(AuthConfig.ACTIVE_DEVICE_PATH), true);
        // Each step changes one setting on the shared instance and asserts the code the listener
        // reports.
        assertEquals("onInitFailed(-1003)", initAuthority());

        // The stub's "/" context answers every path, yet the client reports -1015 here instead of
        // -1003.
        manager(serverUrl("/another/path"), true);
        assertEquals("onInitFailed(-1015)", initAuthority());

        // A null SDK type ends in -1001.
        manager(serverUrl(AuthConfig.ACTIVE_DEVICE_PATH), true).setSDKType(null);
        assertEquals("onInitFailed(-1001)", initAuthority());

        // This server sends a 200 reply whose body, "<html>", is not JSON. The declared length 6
        // must equal the body's byte count; the client ends in -1006.
        HttpServer notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notJson.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        notJson.start();
        manager("http://127.0.0.1:" + notJson.getAddress().getPort() + AuthConfig.ACTIVE_DEVICE_PATH, true);
        assertEquals("onInitFailed(-1006)", initAuthority());
        notJson.stop(0);

        int closedPort;
        // The socket closes when the block ends, so nothing should be listening on this port and
        // the connection is refused, giving -1007. Another process could take the port in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        manager("http://127.0.0.1:" + closedPort + AuthConfig.ACTIVE_DEVICE_PATH, true);
        assertEquals("onInitFailed(-1007)", initAuthority());

        // Without an android_id the manager ends in -1008. setUp sets it again for the next test.
        Settings.System.putString(context.getContentResolver(), "android_id", null);
        manager(serverUrl(AuthConfig.ACTIVE_DEVICE_PATH), true);
        assertEquals("onInitFailed(-1008)", initAuthority());
    }

    @Test
    public void damagedStoredLicenseIsRefused() throws Exception {
        // A damaged licence stored under AUTH_TOKEN in the "LICENSE" preferences is refused even
        // with network activation on.
        context.getSharedPreferences("LICENSE", Context.MODE_PRIVATE).edit()
                .putString(AuthConfig.AUTH_TOKEN, DAMAGED_LICENSE).commit();
        manager(serverUrl(AuthConfig.ACTIVE_DEVICE_PATH), true);
        assertEquals("onInitFailed(-1012)", initAuthority());
    }

    @Test
    public void missingOrDamagedLicenseFileIsRefused() throws Exception {
        // With netAuth false the licence file is read. A missing file gives the same -1012 as a
        // damaged one.
        manager(serverUrl(AuthConfig.ACTIVE_DEVICE_PATH), false);
        assertEquals("onInitFailed(-1012)", initAuthority());

        licenseFile.getParentFile().mkdirs();
        Files.write(licenseFile.toPath(), DAMAGED_LICENSE.getBytes(StandardCharsets.UTF_8));
        assertEquals("onInitFailed(-1012)", initAuthority());
        // After a refused file, native authorisation stays false.
        assertFalse(PaLicenseManager.getInstance().isNativeAuthSuccess());
    }
}
