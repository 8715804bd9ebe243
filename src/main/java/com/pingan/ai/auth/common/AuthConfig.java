/*
 * Static settings shared across the process: AuthClient reads the request URL, timeout and SDK
 * kind here, and signs each request with the activation path.
 */
package com.pingan.ai.auth.common;

public class AuthConfig {
    //静态参数
    public static String APP_ID;//应用ID
    public static String APP_KEY;//应用秘钥
    public static String SER_KIND;//对应SDK信息
    public static String REQUEST_URL;//请求地址
    public static int TIMEOUT_MS;//接口超时时间,单位：毫秒

    public static String AUTH_TOKEN;
    public static String ACTIVE_DEVICE_PATH = "/dev-auth-web/biap/device/v3/activeDeviceAuthInfo";
}
