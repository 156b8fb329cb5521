// Stand-in for the host platform: the platform's value encryptor: AES keys derived from passwords with PBKDF2.
package org.jkiss.dbeaver.model.impl.app;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DefaultValueEncryptor {

    private static final byte[] KEY_SALT = "renritor.project.key".getBytes(StandardCharsets.UTF_8);

    public static SecretKey makeSecretKeyFromPassword(String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), KEY_SALT, 65536, 128);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
