/*
 * Constant service-kind codes for the 1VN and liveness SDKs.
 */
package com.pingan.ai.auth.common;

public class SDKType {

    public static final String ONEVN = "C10009";//1VN
    public static final String LIVENESS = "C10013";//活体检测

}
