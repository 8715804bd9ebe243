/*
 * Receives the outcome of one licence request: either the raw response text or a bare failure.
 */
package com.pingan.ai.auth.net;

public interface AuthCallback {
    void success(String data);
    void failed();
}
