/*
 * Validates a license string and reports the outcome through an InitListener. Callers configure
 * the singleton with setURL, setAppId, setAppKey and optionally setSDKType and setNetAuth, then
 * call initAuthority. The license is a seven-field, pipe-separated string. In net mode it comes
 * from shared preferences, or from the server if nothing is stored; otherwise it comes from a text
 * file on external storage. Either way it is split into the mEncrypt* fields and decrypted into
 * the plain fields, using the first field as the key. The plain fields are then checked against
 * the server flag, package name, deadline, SDK type and the native hardware check.
 */
package com.pingan.ai.auth.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.ai.auth.crypt.BlendCryptManager;
import com.pingan.ai.auth.common.AuthConfig;
import com.pingan.ai.auth.common.PaFaceAuthCode;
import com.pingan.ai.auth.model.AuthInfo;
import com.pingan.ai.auth.net.AuthCallback;
import com.pingan.ai.auth.net.AuthClient;
import com.pingan.ai.auth.util.DeviceUtils;
import com.pingan.ai.auth.util.SharedPreferencesHelper;
import com.pingan.ai.auth.jni.NativeAiFaceAuthAPI;

import dalvik.system.PathClassLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaLicenseManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile PaLicenseManager paLicenseManager;
    private NativeAiFaceAuthAPI mNativeAiFaceAuthAPI;
    private Context mContext;
    private BlendCryptManager blendCryptManager;

    /**
     * Raw pipe-separated license; replaced by the server result in net mode and cleared in memory
     * after an expired deadline on the net path.
     */
    private String mEncryptedLicenseKey;
    private String REQUEST_URL;
    private String APP_ID;
    private String APP_KEY;
    /**
     * Defaults to true, so licenses come from preferences and the server unless setNetAuth(false)
     * selects the file on external storage.
     */
    private boolean isNetAuth = true;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private static final int AUTH_SUCCESS = 0;
    private static final int AUTH_ENCRYPT_FAILED = 1;
    private static final int AUTH_MACHINE_FAILED = 2;
    private static final int AUTH_DATA_FAILED = 3;
    private static final int AUTH_SERVER_FAILED = 4;
    /**
     * encrypt data from PALicense
     **/
    private String mEncryptKey;
    /**
     * Fields 1 to 6 of the split license, with the deadline at index 4 and the package name at
     * index 5; each stays ciphertext until getDecryptContents runs.
     */
    private String mEncryptHardwareFinger;
    private String mEncryptFaceLibCount;
    private String mEncryptAuthByServer;
    private String mEncryptPackageName;
    private String mEncryptDeadLine;
    private String mEncryptSDKType;

    /**
     * decrypt data from PALicense
     **/
    private String Key;
    /**
     * Written by getDecryptContents. Because the manager is a singleton, these keep whatever the
     * last decryption run left, even a partial one.
     */
    private String HardwareFinger;
    private String FaceLibCount;
    private String AuthByServer;
    private String PackageName;
    private String deadLine;
    private String SDKType;

    /**
     * init native return result
     **/
    private boolean mNativeAuthSuccess;

    /**
     * Set to true only by the sdcard-path Authority; the net path reports success without changing
     * it.
     */
    public boolean isNativeAuthSuccess() {
        return mNativeAuthSuccess;
    }

    private void setNativeAuthSuccess(boolean mNativeAuthSuccess) {
        this.mNativeAuthSuccess = mNativeAuthSuccess;
    }

    /**
     * Path of this library is handed to the native layer. The type check accepts "C10009" with
     * "pace_face_detect" or "C10013" with "face_detect", so with this value only "C10009" passes.
     */
    private String so_name = "pace_face_detect";

    private PaLicenseManager() {

    }

    /**
     * The outer check avoids locking once the instance exists; the inner check inside the lock
     * stops two racing threads from both constructing one.
     */
    public static PaLicenseManager getInstance() {
        if (paLicenseManager == null) {
            synchronized (PaLicenseManager.class) {
                if (paLicenseManager == null) {
                    paLicenseManager = new PaLicenseManager();
                }
            }
        }
        return paLicenseManager;
    }

    /**
     * must set initial authority url from the server
     **/
    public PaLicenseManager setURL(String url) {
        // Kept here for initAuthority's empty check and also in the static AuthConfig field, so
        // the last setter call wins for every reader.
        REQUEST_URL = url;
        AuthConfig.REQUEST_URL = url;
        return this;
    }

    /**
     * must set  the unique id for the app from the server
     **/
    public PaLicenseManager setAppId(String appId) {
        APP_ID = appId;
        AuthConfig.APP_ID = appId;
        return this;
    }

    /**
     * set the SDK type that the license must match
     **/
    public PaLicenseManager setSDKType(String SDKType) {
        // Only AuthConfig is written; both Authority methods require the decrypted license SDK
        // type to equal this value, and a mismatch yields -1014.
        AuthConfig.SER_KIND = SDKType;
        return this;
    }

    /**
     * must set  the unique key for authentication from the server
     **/
    public PaLicenseManager setAppKey(String appKey) {
        APP_KEY = appKey;
        AuthConfig.APP_KEY = appKey;
        return this;
    }

    /**
     * whether use the way of net authenticating
     **/
    public PaLicenseManager setNetAuth(boolean isNetAuth) {
        this.isNetAuth = isNetAuth;
        return this;
    }

    /**
     * the callback interface for result of initial authority
     **/
    public interface InitListener {
        /**
         * Receives the decrypted face library count field as a string.
         */
        public void onInitSuccess(String count);

        /**
         * Receives either a PaFaceAuthCode constant or one of the literal negative codes used in
         * this class.
         */
        public void onInitFailed(int code);
    }

    /**
     * authenticate when initial face sdk procedure
     **/
    public void initAuthority(Context mContext, final InitListener initListener) throws IllegalArgumentException {
        Log.e("PAFacePass", "license version:2.2.0");
        // Configuration problems throw instead of calling the listener; the order URL, app id, key
        // means only the first missing value is reported.
        if (TextUtils.isEmpty(REQUEST_URL)) {
            throw new IllegalArgumentException("request url must not be empty");
        } else if (TextUtils.isEmpty(APP_ID)) {
            throw new IllegalArgumentException("app_id  must not be empty");
        } else if (TextUtils.isEmpty(APP_KEY)) {
            throw new IllegalArgumentException("app_key  must not be empty");
        } else {
            // Kept for the package-name comparison and the native call in Authority.
            this.mContext = mContext;
            mNativeAiFaceAuthAPI = new NativeAiFaceAuthAPI();
            String packageName = mContext.getPackageName();
            String soPath;
            try {
                String path = mContext.getPackageCodePath();
                ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
                // A PathClassLoader over the APK and its native library directory resolves the
                // full path of so_name. Any exception while resolving or passing that path reports
                // -1002 and stops initialization.
                soPath = new PathClassLoader(path, mContext.getApplicationInfo().nativeLibraryDir, systemClassLoader).findLibrary(so_name);
                mNativeAiFaceAuthAPI.setPackageInfo(packageName, soPath);
            } catch (Exception e) {
                initListener.onInitFailed(-1002);
                return;
            }
            // Both must exist before the branches below, since readSharedPreference and the
            // decryption in Authority depend on them.
            blendCryptManager = BlendCryptManager.getInstance(mContext);
            sharedPreferencesHelper = new SharedPreferencesHelper(mContext, "LICENSE");
            /**from SharedPreference
             **/
            if (isNetAuth) {
                mEncryptedLicenseKey = readSharedPreference();
            }
            /** from sdcard
             **/
            else {
                // Returns null when the path is not a regular file; in that case the sdcard
                // Authority fails when splitting and reports -1012.
                mEncryptedLicenseKey = DeviceUtils.readFileToString("sdcard/PALicense/PALicense.txt");
            }
            // Three branches: net mode with nothing stored asks the server; net mode with a stored
            // license validates it without saving it again; file mode validates the file content.
            if (TextUtils.isEmpty(mEncryptedLicenseKey) && isNetAuth) {
                String androidID = DeviceUtils.getAndroidId(mContext);
                // An empty Android ID ends the attempt with UNIQUE_FAILED before any network call.
                if (!TextUtils.isEmpty(androidID)) {
                    String machineCode = mNativeAiFaceAuthAPI.getMachineCode(mContext);
                    // The native machine code is encrypted with the app key and package name
                    // before sending; an encryption error reports ENCRYPT_FAILED and no request is
                    // made.
                    try {
                        machineCode = blendCryptManager.encrypt(machineCode, APP_KEY, mContext.getPackageName());
                    } catch (Exception e) {
                        initListener.onInitFailed(PaFaceAuthCode.ENCRYPT_FAILED);
                        return;
                    }
                    // The callback runs later, so initAuthority may return before the listener is
                    // called.
                    AuthClient.getInstance().authenticate(APP_ID, machineCode, androidID, new AuthCallback() {
                        @Override
                        public void success(String s) {
                            AuthInfo info;
                            try {
                                info = getPaAuthResponseFromJson(s);
                                // Code "0" means a license was issued; it must be non-empty and
                                // split into exactly seven pipe-separated fields before it is
                                // validated and, on success, stored.
                                if (TextUtils.equals(info.getCode(), "0")) {
                                    mEncryptedLicenseKey = info.getDetail().getLicenseKey();
                                    if (mEncryptedLicenseKey == null || mEncryptedLicenseKey.equals("")) {
                                        initListener.onInitFailed(PaFaceAuthCode.SERVER_DATA_EXCEPTION);
                                    } else {
                                        if (mEncryptedLicenseKey.split("\\|").length != 7) {
                                            initListener.onInitFailed(PaFaceAuthCode.SERVER_DATA_EXCEPTION);
                                        } else {
                                            Authority(initListener, true);
                                        }
                                    }
                                } else {
                                    int code;
                                    // Non-zero codes map to listener codes, for example "9996"
                                    // becomes APPID_EXPIRED and any unlisted number becomes
                                    // SYSTEM_FAILED.
                                    switch (Integer.valueOf(info.getCode())) {
                                        case -1:
                                            code = PaFaceAuthCode.MATCHED_FAILED;
                                            break;
                                        case 9996:
                                            code = PaFaceAuthCode.APPID_EXPIRED;
                                            break;
                                        case 9997:
                                            code = PaFaceAuthCode.APP_BEYOND_REG_EXCEPTION;
                                            break;
                                        case 9998:
                                            code = PaFaceAuthCode.APP_NOT_REG_EXCEPTION;
                                            break;
                                        case 9999:
                                            code = PaFaceAuthCode.SYSTEM_FAILED;
                                            break;
                                        case 1001:
                                            code = PaFaceAuthCode.LICENSE_INTERFACE_FAILED;
                                            break;
                                        case 1002:
                                            code = PaFaceAuthCode.PARAM_VALIDATE_FAILED;
                                            break;
                                        default:
                                            code = PaFaceAuthCode.SYSTEM_FAILED;
                                    }
                                    initListener.onInitFailed(code);
                                }
                            } catch (JSONException e1) {
                                // Malformed JSON, or a missing code, msg or required data field,
                                // reports SERVER_DATA_EXCEPTION.
                                initListener.onInitFailed(PaFaceAuthCode.SERVER_DATA_EXCEPTION);
                            }
                        }

                        @Override
                        public void failed() {
                            // Transport failures map to NET_ERROR.
                            initListener.onInitFailed(PaFaceAuthCode.NET_ERROR);
                        }
                    });
                } else {
                    initListener.onInitFailed(PaFaceAuthCode.UNIQUE_FAILED);
                }
            } else if (!TextUtils.isEmpty(mEncryptedLicenseKey) && isNetAuth) {
                // needRecord is false because this license already came from preferences, so it is
                // not written again.
                Authority(initListener, false);
            } else {
                Authority(initListener);
            }
        }
    }

    /**
     * authenticate with sdcard
     **/
    private void Authority(InitListener initListener) {
        // Fewer than seven fields makes getEncryptContents throw, and decryption may throw too;
        // any such failure reports -1012.
        try {
            getEncryptContents(mEncryptedLicenseKey);
            getDecryptContents();
        } catch (Exception e) {
            initListener.onInitFailed(-1012);
            return;
        }
        // Checks run in order: server flag "1", matching package (-1010), deadline still ahead
        // (-1013), SDK type (-1014), then the native result, where only 1 counts as success
        // (-1011).
        if (AuthByServer.equals("1")) {
            if (PackageName.equals(mContext.getPackageName())) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA);
                Date curDate = new Date();
                String nowTime = formatter.format(curDate);
                // Deadline and current time are compared as strings. This follows time order only
                // when the deadline uses the same zero-padded pattern.
                if (deadLine.compareTo(nowTime) > 0) {
                    // The native check runs before the SDK-type tests, so it is called even when
                    // those later fail.
                    int authority = mNativeAiFaceAuthAPI.nativeKeyAuthority(mContext, HardwareFinger);
                    if (SDKType.equals(AuthConfig.SER_KIND)) {
                        // The SDK type must also agree with the library name in so_name.
                        if ((SDKType.equals("C10009") && so_name.equals("pace_face_detect"))
                                || (SDKType.equals("C10013") && so_name.equals("face_detect"))) {
                            if (authority == 1) {
                                // Only this sdcard path sets the flag read by isNativeAuthSuccess.
                                setNativeAuthSuccess(true);
                                initListener.onInitSuccess(FaceLibCount);
                            } else {
                                initListener.onInitFailed(-1011);
                            }
                        } else {
                            initListener.onInitFailed(-1014);
                        }
                    } else {

                        initListener.onInitFailed(-1014);
                    }
                } else {
                    initListener.onInitFailed(-1013);
                }
            } else {
                initListener.onInitFailed(-1010);
            }
        }

    }

    /**
     * authenticate with net
     **/
    private void Authority(InitListener initListener, boolean needRecord) {
        try {
            getEncryptContents(mEncryptedLicenseKey);
            getDecryptContents();
        } catch (Exception e) {
            // The failure code tells apart a fresh server license (-1009) and a stored one
            // (-1012).
            if (needRecord) {
                initListener.onInitFailed(-1009);
            } else {
                initListener.onInitFailed(-1012);
            }
            /*文件中数据无效，退出*/
            return;
        }
        if (AuthByServer.equals("1")) {
            if (PackageName.equals(mContext.getPackageName())) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA);
                Date currentDate = new Date();
                String nowTime = formatter.format(currentDate);
                if (deadLine.compareTo(nowTime) > 0) {
                    int authority = mNativeAiFaceAuthAPI.nativeKeyAuthority(mContext, HardwareFinger);
                    if (SDKType.equals(AuthConfig.SER_KIND)) {
                        if ((SDKType.equals("C10009") && so_name.equals("pace_face_detect"))
                                || (SDKType.equals("C10013") && so_name.equals("face_detect"))) {
                            if (authority == 1) {
                                // Only a license fresh from the server is persisted, and only
                                // after every check and the native call pass, so a rejected
                                // license is never saved.
                                if (needRecord) {
                                    writeSharedPreference(AuthConfig.AUTH_TOKEN, mEncryptedLicenseKey);
                                }
                                initListener.onInitSuccess(FaceLibCount);
                            } else {
                                initListener.onInitFailed(-1011);
                            }
                        } else {
                            initListener.onInitFailed(-1014);
                        }
                    } else {
                        initListener.onInitFailed(-1014);
                    }
                } else {
                    initListener.onInitFailed(-1013);
                    // Clears the in-memory license after the deadline has passed.
                    mEncryptedLicenseKey = "";
                }
            } else {
                initListener.onInitFailed(-1010);
            }
        }

    }

    /**
     * code and msg are required. The data value is parsed again from its string form, and its
     * appId, result and serKind must all be present; result becomes the license key.
     */
    private AuthInfo getPaAuthResponseFromJson(String jsonString) throws JSONException {
        AuthInfo paAuthInfo = new AuthInfo();
        JSONObject jsonObject = new JSONObject(jsonString);
        paAuthInfo.setCode(jsonObject.getString("code"));
        paAuthInfo.setMessage(jsonObject.getString("msg"));
        AuthInfo.AuthDetail paAuthDetail = new AuthInfo.AuthDetail();
        if (jsonObject.has("data")) {
            String detailString = jsonObject.getString("data");
            JSONObject object = new JSONObject(detailString);
            String appID = object.getString("appId");
            String licenseKey = object.getString("result");
            String SDKType = object.getString("serKind");
            paAuthDetail.setAppId(appID);
            paAuthDetail.setLicenseKey(licenseKey);
            paAuthDetail.setSerKind(SDKType);
            paAuthInfo.setDetail(paAuthDetail);
        }
        return paAuthInfo;
    }

    /**
     * get key authentic file from SharedPreference
     **/
    private String readSharedPreference() {
        // The empty default makes a missing entry read as "", which sends initAuthority to the
        // server branch.
        return (String) sharedPreferencesHelper.get(AuthConfig.AUTH_TOKEN, "");
    }

    /**
     * save key authentic file to SharedPreference
     **/
    private void writeSharedPreference(String key, String value) {
        sharedPreferencesHelper.put(key, value);
    }

    private void getEncryptContents(String encryptContent) {
        // The pipe is escaped because a bare one means regex alternation. split drops trailing
        // empty strings, so a license ending in "||" counts short. The field order is key,
        // hardware finger, face lib count, server flag, deadline, package, SDK type.
        String[] contents = encryptContent.split("\\|");
        mEncryptKey = contents[0];
        mEncryptHardwareFinger = contents[1];
        mEncryptFaceLibCount = contents[2];
        mEncryptAuthByServer = contents[3];
        mEncryptDeadLine = contents[4];
        mEncryptPackageName = contents[5];
        mEncryptSDKType = contents[6];
    }

    /**
     * Every field is decrypted with the first license field as its key. If one call throws
     * partway, earlier plain fields hold the new values and later ones keep those from the
     * previous run.
     */
    private void getDecryptContents() throws Exception {
        HardwareFinger = blendCryptManager.decrypt(mEncryptKey, mEncryptHardwareFinger);
        FaceLibCount = blendCryptManager.decrypt(mEncryptKey, mEncryptFaceLibCount);
        AuthByServer = blendCryptManager.decrypt(mEncryptKey, mEncryptAuthByServer);
        PackageName = blendCryptManager.decrypt(mEncryptKey, mEncryptPackageName);
        deadLine = blendCryptManager.decrypt(mEncryptKey, mEncryptDeadLine);
        SDKType = blendCryptManager.decrypt(mEncryptKey, mEncryptSDKType);
    }

}
