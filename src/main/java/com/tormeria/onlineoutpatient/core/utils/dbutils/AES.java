/*
 * Encrypts and decrypts field values with AES in ECB mode and Base64-encodes the ciphertext. The
 * key lives in a static field that is filled when Spring injects proj.aes-key into this bean. The
 * static methods therefore work only after the context has created the bean; before that they
 * throw IllegalStateException. decrypt returns values that are not ciphertext for this key
 * unchanged.
 */
package com.tormeria.onlineoutpatient.core.utils.dbutils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

/**
 * 字段 AES 加解密（AES/ECB/PKCS5Padding，Base64）；密钥取 proj.aes-key（16/24/32 字节）
 */
@Component
public class AES {

    /**
     * volatile, so a key written during bean initialization is visible to threads that call the
     * static methods later.
     */
    private static volatile String key;

    /**
     * Setter injection into a static field: Spring calls this instance method, which writes the
     * shared static key.
     */
    @Value("${proj.aes-key}")
    public void setKey(String aesKey) {
        key = aesKey;
    }

    public static String encrypt(String plain) {
        // null passes through unchanged; an empty string is encrypted like any other value.
        if (plain == null) {
            return null;
        }
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES 加密失败", e);
        }
    }

    /** 非本密钥密文（如历史明文）原样返回 */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return encrypted;
        }
        // The cipher is built outside the try block, so a missing or wrong-length key still throws
        // instead of being treated as undecryptable input.
        Cipher cipher = cipher(Cipher.DECRYPT_MODE);
        try {
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Base64 or padding failures return the input as is, so plain text stored before
            // encryption reads back unchanged; a value encrypted with a different key can also end
            // up here.
            return encrypted;
        }
    }

    private static Cipher cipher(int mode) {
        if (key == null) {
            throw new IllegalStateException("proj.aes-key 未配置");
        }
        try {
            // A new Cipher is created on every call because Cipher instances keep state between
            // init and doFinal.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("proj.aes-key 无效（需 16/24/32 字节）", e);
        }
    }
}
