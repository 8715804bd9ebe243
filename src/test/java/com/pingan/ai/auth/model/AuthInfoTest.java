/*
 * Checks that an AuthInfo with a nested AuthDetail survives a Java serialization round trip. This
 * needs both classes and their fields to be serializable, and the licence key must come back
 * unchanged.
 */
package com.pingan.ai.auth.model;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class AuthInfoTest {

    @Test
    public void authInfoWithDetailSerializes() throws Exception {
        AuthInfo info = new AuthInfo();
        info.setCode("0");
        AuthInfo.AuthDetail detail = new AuthInfo.AuthDetail();
        detail.setLicenseKey("a|b|c|d|e|f|g");
        info.setDetail(detail);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes its buffer before the bytes are read back; reading earlier
        // could miss data.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(info);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("a|b|c|d|e|f|g", ((AuthInfo) in.readObject()).getDetail().getLicenseKey());
        }
    }
}
