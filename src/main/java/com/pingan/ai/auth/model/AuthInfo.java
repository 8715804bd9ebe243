package com.pingan.ai.auth.model;

import java.io.Serializable;

/**
 * Serializable holder for one licence server answer: result code, licence data and message. The
 * message can be set but has no getter here.
 */
public class AuthInfo implements Serializable {
    private String code;//结果码
    private AuthDetail detail;//授权信息
    private String message;//结果信息

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public AuthDetail getDetail() {
        return detail;
    }

    public void setDetail(AuthDetail detail) {
        this.detail = detail;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 授权信息
     * 加密的授权内容、SDK类型和应用ID
     */
    public static class AuthDetail implements Serializable {
        private String licenseKey;//加密的授权内容
        private String serKind;//对应SDK信息
        private String appId;//应用ID

        public String getLicenseKey() {
            return licenseKey;
        }

        public void setLicenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
        }

        public void setSerKind(String serKind) {
            this.serKind = serKind;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }

}
