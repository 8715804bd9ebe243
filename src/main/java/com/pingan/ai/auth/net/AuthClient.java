/*
 * Sends a device licence activation request over HTTP or HTTPS from a background AsyncTask and
 * reports the raw reply to a callback. authenticate builds an AuthTask, which assembles a JSON
 * body from the app ID, encrypted content, IMEI and AuthConfig settings, then signs it. The body's
 * SHA-256 hex digest and four lowercased headers, kept in sorted order, feed buildSignature, which
 * hashes the canonical text and applies HMAC-SHA256. The same timestamp string goes into both the
 * sent header and the signed map. The reply is read line by line and passed to
 * AuthCallback.success, while any I/O failure or empty reply goes to failed.
 */
package com.pingan.ai.auth.net;

import org.apache.commons.codec.binary.Hex;

import android.os.AsyncTask;
import android.util.Log;

import com.pingan.ai.auth.common.AuthConfig;
import com.pingan.ai.auth.manager.PaLicenseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AuthClient instance = null;

    private AuthClient() {
    }

    /**
     * Lazy singleton with double-checked locking; the monitor is the PaLicenseManager class
     * object, so it is shared with any other code synchronizing on that class.
     */
    public static AuthClient getInstance() {
        if (instance == null) {
            synchronized (PaLicenseManager.class) {
                if (instance == null) {
                    instance = new AuthClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the 64-character lowercase hex HMAC-SHA256 of message under secret, both encoded
     * with the platform default charset. It returns null if the algorithm or key is rejected, and
     * both arguments must be non-null.
     */
    private String hmacSha256(final String message, final String secret) {
        String hash = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            mac.init(secretKey);
            byte[] bytes = mac.doFinal(message.getBytes());
            hash = new String(Hex.encodeHex(bytes));
        } catch (NoSuchAlgorithmException | InvalidKeyException ignored) {
        }
        return hash;
    }

    /**
     * Hex digest of str with the named algorithm, each byte padded to two lowercase digits; null
     * or empty input, or an unknown algorithm, yields null.
     */
    private String digest(String str, String algorithm) {
        String sign = null;
        if (!(str == null || str.length() <= 0)) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                digest.update(str.getBytes());
                byte[] bytes = digest.digest();
                StringBuffer hexs = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    // Masking with 0xFF maps a negative byte into 0 to 255; byte -1 gives "ff",
                    // and byte 10 gives "a", which the next check pads to "0a".
                    String tmp = Integer.toHexString(bytes[i] & 0XFF);
                    if (tmp.length() == 1) {
                        hexs.append("0");
                    }
                    hexs.append(tmp);
                }
                sign = hexs.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return sign;
    }

    /**
     * Builds the canonical request text and returns its signature, or an empty string when any of
     * the four required lowercase headers is missing. query must be non-null.
     */
    private String buildSignature(String reqMethod, String path, String query, Map<String, String> headers, String bodyDigest) throws UnsupportedEncodingException {

        // Build canonical url
        StringBuilder sb = new StringBuilder();
        sb.append(reqMethod).append('\n');
        sb.append(path).append('\n');
        // An empty query still leaves a blank line, so the canonical text always has method, path
        // and query lines before the headers.
        if (query.equals("")) {
            sb.append('\n');
        } else {
            sb.append(query).append('\n');
        }

        // Lookups are case-sensitive, so the map keys must be lowercase even though the connection
        // sends the same headers in mixed case.
        if (headers.get("x-appid") == null || headers.get("x-timestamp") == null || headers.get("x-deviceid") == null || headers.get("content-type") == null) {
            return "";
        }

        // Append headers in the map's key order and collect their names
        String signedHeaders = "";
        // A TreeMap yields sorted keys, so the four headers give signedHeaders
        // "content-type;x-appid;x-deviceid;x-timestamp", and the text does not depend on insertion
        // order.
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            sb.append(key).append(':').append(value).append('\n');
            if (signedHeaders.equals("")) {
                signedHeaders = key;
            } else {
                signedHeaders = signedHeaders + ';' + key;
            }
        }
        sb.append(signedHeaders).append('\n');

        // Add HexEncode(Hash(RequestPayload)).
        sb.append(bodyDigest);
        String canonical_url = sb.toString();
        // The HMAC is taken over the 64-character hex SHA-256 digest of the canonical text, not
        // over the text itself.
        return hmacSha256(digest(canonical_url, "SHA-256"), "YOUR_SIGNING_SECRET");
    }

    /**
     * Returns at once: the request runs on AsyncTask's shared thread pool, so several calls can
     * run in parallel, and the callback fires later on the main thread.
     */
    public void authenticate(String appId, String encryptedContent, String imei, AuthCallback callback) {
        AuthTask task = new AuthTask(appId, encryptedContent, imei, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An AsyncTask can be executed only once, so authenticate creates a new task for every call.
     */
    public class AuthTask extends AsyncTask<String, String, String> {

        private String appId;
        private String encryptedContent;
        private AuthCallback callback;
        private String imei;

        public AuthTask(String appId, String encryptedContent, String imei, AuthCallback callback) {
            this.appId = appId;
            this.encryptedContent = encryptedContent;
            this.callback = callback;
            this.imei = imei;
        }

        /**
         * Delegates to the default HTTPS hostname verifier, so the host name is still checked
         * against the certificate.
         */
        private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };

        /**
         * Installs a socket factory from a new TLS context with default key and trust managers,
         * then returns the connection's previous factory, which the caller does not keep. If this
         * fails, the original factory stays in place.
         */
        private SSLSocketFactory configureSsl(final HttpsURLConnection connection) {
            final SSLSocketFactory sslSocketFactory = connection.getSSLSocketFactory();
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // null trust managers: use the platform's default certificate checks
                sslContext.init(null, null, new SecureRandom());
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return sslSocketFactory;
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        /**
         * Builds the JSON body and posts it with a signature. Returns the response text, or null
         * on a URL or I/O error or an empty reply.
         */
        protected String request(String... params) {
            //请求体
            JSONObject jsonRequst = new JSONObject();
            try {
                jsonRequst.put("appId", appId);
                jsonRequst.put("encryptContent", encryptedContent);
                jsonRequst.put("serKind", AuthConfig.SER_KIND);
                jsonRequst.put("ver", "3.0.0");
                jsonRequst.put("imei", imei);
            } catch (JSONException e) {
                // The exception is only printed, so the body may be sent with fewer keys.
                e.printStackTrace();
            }
            String requestBody = jsonRequst.toString();

            String retStr = "";
            URL url = null;
            try {
                url = new URL(AuthConfig.REQUEST_URL);
                HttpURLConnection connection = null;
                // The protocol check is case-insensitive, and HTTPS connections get the TLS
                // factory and hostname verifier before any I/O.
                if (url.getProtocol().toLowerCase().equals("https")) {
                    connection = (HttpsURLConnection) url.openConnection();
                    this.configureSsl((HttpsURLConnection) connection);
                    ((HttpsURLConnection) connection).setHostnameVerifier(this.hostnameVerifier);
                } else if (url.getProtocol().toLowerCase().equals("http")) {
                    connection = (HttpURLConnection) url.openConnection();
                }
                //超时时间
                connection.setConnectTimeout(AuthConfig.TIMEOUT_MS);
                connection.setReadTimeout(AuthConfig.TIMEOUT_MS);
                connection.setDoOutput(true);
                // One timestamp string is reused for the header and the signed map, because two
                // separate clock reads could differ and break the signature.
                String currentmills = Long.toString(System.currentTimeMillis());

                // Digest of the exact body string written below, so the body must not change after
                // this point.
                String bodyDigest = digest(requestBody, "SHA-256");
                connection.setRequestMethod("POST");//设置请求方法
                connection.setRequestProperty("Charset", "UTF-8");//设置编码
                connection.setRequestProperty("X-Appid", "YOUR_APP_ID");//应用ID
                connection.setRequestProperty("Content-Type", "application/json");//设置内容类型
                connection.setRequestProperty("X-Timestamp", currentmills);
                connection.setRequestProperty("X-Deviceid", "BIAP-1VN");

                //授权
                TreeMap<String, String> headers = new TreeMap<String, String>();
                headers.put("content-type", "application/json");
                headers.put("x-appid", "YOUR_APP_ID");
                headers.put("x-deviceid", "BIAP-1VN");
                headers.put("x-timestamp", currentmills);

                String authorization = buildSignature("POST", AuthConfig.ACTIVE_DEVICE_PATH, "", headers, bodyDigest);
                // The hex signature is already lowercase; if a required header were missing, this
                // value would be empty.
                connection.setRequestProperty("Authorization", authorization.toLowerCase());

                //开始请求
                OutputStream os = connection.getOutputStream();
                //请求参数字节流
                os.write(requestBody.getBytes());
                os.close();

                //状态码
                final int code = connection.getResponseCode();
                // The status code is only logged. For an error status, getInputStream throws
                // IOException and the method returns null.
                Log.i("https", "code=" + code);//连接状态码
                //响应内容
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")); //获取返回数据，并且对其进行转译

                String readLine = null;
                // readLine strips line breaks, so a multi-line reply is joined without them.
                while ((readLine = in.readLine()) != null) {
                    retStr += readLine;
                }
                in.close();
            } catch (UnknownHostException ex) {
                return null;
            } catch (MalformedURLException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
            // An empty reply counts as failure, the same as a network error.
            if (retStr.isEmpty()) {
                return null;
            } else {
                return retStr;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }

        /**
         * Runs on the main thread from onPostExecute; a null result calls failed, and anything
         * else calls success with the raw text, so callback must be non-null.
         */
        protected void deliverResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                callback.success(result);
            } else {
                callback.failed();
            }
        }

    }
}
