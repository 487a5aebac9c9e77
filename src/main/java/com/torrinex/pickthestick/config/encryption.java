package com.torrinex.pickthestick.config;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * AES encryption of text under one key that the class makes once; encrypted text is Base64.
 */
public class encryption {
    private static final SecretKey key = _secretKey();

    private static SecretKey _secretKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            return keyGenerator.generateKey();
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
            return new String(cipher.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            System.out.println("ERROR::encryption.decrypt()::" + ex.getMessage());
            return null;
        }
    }
}
