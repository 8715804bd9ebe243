package com.pingan.ai.auth.model;

import java.io.Serializable;

/**
 * Serializable holder for one authorization result: token, scenario details and signature. The
 * signature can be set but has no getter here.
 */
public class AuthInfo implements Serializable {
    private String token;//授权码
    private AuthDetail detail;//授权信息
    private String signature;//签名

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public AuthDetail getDetail() {
        return detail;
    }

    public void setDetail(AuthDetail detail) {
        this.detail = detail;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * 授权信息
     * 授权场景和授权提供方信息
     */
    public static class AuthDetail implements Serializable {
        private String name;//授权场景提供方名称
        private String title;//授权场景
        private String description;//对应场景描述

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

}
