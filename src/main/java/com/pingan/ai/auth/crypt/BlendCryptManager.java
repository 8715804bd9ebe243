/*
 * Keeps one shared AES-GCM encryptor whose key is derived on every call from a key text. encrypt
 * builds that text by joining appKey and packageName with no separator, while decrypt takes the
 * joined text as it is, so callers must pass the same join: "app-key" with "com.pingan.ai.auth"
 * gives "app-keycom.pingan.ai.auth". The instance holds only a SecureRandom, so calls share no
 * other state.
 */
package com.pingan.ai.auth.crypt;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key that is the SHA-256 of a key text. Encrypted text is the Base64 of a random
 * 12-byte IV followed by the cipher text, so text made with another key, or damaged, throws on
 * decrypt.
 */
public class BlendCryptManager {

    /**
     * volatile lets double-checked locking hand other threads only a fully built instance.
     */
    private static volatile BlendCryptManager instance;
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * decrypt reads exactly these first 12 bytes back as the IV, so both methods must keep this
     * length.
     */
    private static final int IV_LENGTH = 12;
    /**
     * The 128-bit tag adds 16 bytes. For "machine code" (12 UTF-8 bytes) the output is 12 + 12 +
     * 16 = 40 bytes, which is 56 Base64 characters.
     */
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();

    private BlendCryptManager() {
    }

    /**
     * The scheme needs nothing from the context; the parameter keeps the caller's form.
     */
    public static BlendCryptManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BlendCryptManager.class) {
                if (instance == null) {
                    instance = new BlendCryptManager();
                }
            }
        }
        return instance;
    }

    /**
     * Encrypts content with the key text appKey followed by packageName.
     */
    public String encrypt(String content, String appKey, String packageName) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // Each call gets a fresh IV, because reusing an IV under the same GCM key breaks its
        // confidentiality and authentication.
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(appKey + packageName), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Decrypts what encrypt made with the same key text.
     */
    public String decrypt(String key, String content) throws Exception {
        byte[] in = Base64.decode(content, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input shorter than 12 bytes makes GCMParameterSpec throw, before any decryption is
        // tried.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        // doFinal checks the tag before returning anything. A wrong key text or any changed byte
        // throws AEADBadTagException instead of giving wrong text.
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private SecretKeySpec secretKey(String keyText) throws Exception {
        // SHA-256 always gives 32 bytes, so the key is AES-256 whatever the length of the key
        // text.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
