/*
 * Holds one user row and serialises it as caret-separated text or as JSON, passing the password
 * through the shared encryption helper on the way out.
 */
package com.torrinex.pickthestick.database.Record;

import com.torrinex.pickthestick.config.encryption;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;

public record userRec(
        String userName,
        String password,
        String firstName,
        String lastName,
        String emailAddress,
        int isAdmin,
        int isActive,
        String activationKey,
        int userId) {

    /**
     * Encrypts the password before joining all nine fields with '^' in declaration order; the
     * method is declared to throw Exception, so callers must handle it.
     */
    public String message() throws Exception {
        return String.format("%s^%s^%s^%s^%s^%d^%d^%s^%d",
                userName,
                encryption.encrypt(password),
                firstName,
                lastName,
                emailAddress,
                isAdmin,
                isActive,
                activationKey,
                userId
        );
    }
    
    /**
     * Each call generates a new random 128-bit AES key; it returns null if the platform has no AES
     * key generator.
     */
    public SecretKey _secretKey() {
        SecretKey secretKey;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            secretKey = keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException ex) {
            secretKey = null;
        }
        return secretKey;
    }

    /**
     * Treats the stored password as plain text and emits it encrypted; every other field is copied
     * as stored, including activationKey and the isAdmin and isActive flags.
     */
    public JSONObject toJson() {
        JSONObject retVal = new JSONObject();
        return retVal.put("userName", this.userName())
                .put("userId", this.userId)
                .put("password", encryption.encrypt(this.password))
                .put("firstName", this.firstName)
                .put("lastName", this.lastName)
                .put("emailAddress", this.emailAddress)
                .put("isAdmin", this.isAdmin)
                .put("isActive", this.isActive)
                .put("activationKey", this.activationKey)
                ;
    }

    /**
     * Does the opposite of toJson for the password: it decrypts the stored value with
     * encryption.key, so the output is readable only when the record holds the encrypted form.
     */
    public JSONObject toJsonDecrypted() {
        JSONObject retVal = new JSONObject();
        return retVal.put("userName", this.userName())
                .put("userId", this.userId)
                .put("password", encryption.decrypt(this.password,encryption.key))
                .put("firstName", this.firstName)
                .put("lastName", this.lastName)
                .put("emailAddress", this.emailAddress)
                .put("isAdmin", this.isAdmin)
                .put("isActive", this.isActive)
                .put("activationKey", this.activationKey)
                ;
    }
}
