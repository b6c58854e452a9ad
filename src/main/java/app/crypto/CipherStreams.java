/*
 * Builds AES/CBC cipher streams whose key is derived freshly on every call from the password and
 * salt; encrypting and decrypting must use the same password, salt and IV.
 */
package app.crypto;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES streams for the files the app keeps encrypted: the key is derived from a password and a
 * salt (PBKDF2), and the caller stores the 16-byte IV ahead of the data.
 */
public final class CipherStreams {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /**
     * Fixed iteration count; changing it or the key length makes existing files undecryptable.
     */
    private static final int KEY_ITERATIONS = 1000;
    /**
     * 128 bits gives a 16-byte AES key.
     */
    private static final int KEY_LENGTH_BITS = 128;
    private static final SecureRandom random = new SecureRandom();

    private CipherStreams() {
    }

    /**
     * 16 bytes, matching the AES block size that CBC needs for its IV.
     */
    public static byte[] generateIv() {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        return iv;
    }

    public static CipherOutputStream createEncryptStream(String password, String salt, byte[] iv, OutputStream out)
            throws GeneralSecurityException {
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, password, salt, iv));
    }

    public static CipherInputStream createDecryptStream(String password, String salt, byte[] iv, InputStream in)
            throws GeneralSecurityException {
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, password, salt, iv));
    }

    /**
     * The salt string is turned into bytes as UTF-8 before derivation; the PBKDF2 output bytes
     * become the raw AES key.
     */
    private static Cipher cipher(int mode, String password, String salt, byte[] iv) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), KEY_ITERATIONS, KEY_LENGTH_BITS);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
