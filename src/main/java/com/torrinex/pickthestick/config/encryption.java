package com.torrinex.pickthestick.config;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of text under one key, made from the setting pts.secret so that what is stored
 * under it reads the same after a restart; encrypted text is Base64.
 */
public class encryption {
    public static final SecretKey key = _secretKey();

    private static SecretKey _secretKey() {
        try {
            // The same pts.secret always hashes to the same key, so text stored under it still
            // decrypts after a restart. A different value gives a different key, and decrypt then
            // answers null for text stored before.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(System.getProperty("pts.secret", "CHANGE_ME").getBytes(StandardCharsets.UTF_8));
            // Offset 0, length 16 takes the first 16 of the 32 SHA-256 bytes, giving a 128-bit AES
            // key.
            return new SecretKeySpec(hash, 0, 16, "AES");
        } catch (GeneralSecurityException ex) {
            System.out.println("ERROR::encryption._secretKey()::" + ex.getMessage());
            return null;
        }
    }

    /**
     * @return the Base64 text of s encrypted under the class's key, null on error
     */
    public static String encrypt(String s) {
        try {
            // Encrypt and decrypt both ask for plain "AES" and so get the provider's same default
            // mode and padding. Changing one of them alone stops stored text from decrypting.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException ex) {
            System.out.println("ERROR::encryption.encrypt()::" + ex.getMessage());
            return null;
        }
    }

    /**
     * @return the text of the Base64 s decrypted under k, null when s was not encrypted under k
     */
    public static String decrypt(String s, SecretKey k) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, k);
            // Base64 decoding throws IllegalArgumentException on text that is not Base64, so such
            // input also answers null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            System.out.println("ERROR::encryption.decrypt()::" + ex.getMessage());
            return null;
        }
    }
}
