// Stand-in for the host platform: the platform's value encryptor: AES keys derived from passwords with PBKDF2, values
// encrypted with AES/GCM (a random IV before the cipher text).
package org.jkiss.dbeaver.model.impl.app;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.jkiss.dbeaver.DBException;

/**
 * Each encryptValue call draws a fresh 12-byte IV, so the same input encrypts differently every
 * time; output is that IV followed by the cipher text with its 128-bit tag. A fixed salt makes
 * equal passwords give equal keys. Decryption reports a wrong key, altered bytes or input shorter
 * than the IV as DBException.
 */
public class DefaultValueEncryptor {

    private static final byte[] KEY_SALT = "renritor.project.key".getBytes(StandardCharsets.UTF_8);
    private static final int IV_LENGTH = 12;
    private static final SecretKey LOCAL_KEY = makeSecretKeyFromPassword("renritor.local.secrets");

    private final SecretKey secretKey;

    public DefaultValueEncryptor(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    public static SecretKey makeSecretKeyFromPassword(String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), KEY_SALT, 65536, 128);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The key of a workstation's local secrets, used where no password protects them.
     */
    public static SecretKey getLocalSecretKey() {
        return LOCAL_KEY;
    }

    public byte[] encryptValue(byte[] value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] decryptValue(byte[] value) throws DBException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, value, 0, IV_LENGTH));
            return cipher.doFinal(value, IV_LENGTH, value.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new DBException("Cannot decrypt: wrong key or damaged data", e);
        }
    }
}
