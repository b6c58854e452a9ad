/*
 * Static helpers for the service layer's cryptography: hex and base64 encoding, random nonces, an
 * OAuth code verifier and its challenge, SHA-256 and HMAC-SHA256 digests, PBKDF2 key derivation
 * and AES-CBC decryption. generateSecureKey joins four strings and hashes them into an uppercase
 * 64-digit hex key. generateChecksum uses that key text as an HMAC key, and the five-argument
 * decryptAes decodes it to 32 AES key bytes. The key, checksum, challenge, PBKDF2 and decryption
 * methods catch their exceptions and return null, while hmacSha256 and sha256 pass their checked
 * exceptions to the caller.
 */
package de.meldalio.entertaintv.services.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import com.google.common.io.BaseEncoding;

import logging.Logger;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helper.
 */
public class CryptoUtil {

    /**
     * URL-safe alphabet, no '=' padding and no line breaks, so the output can go straight into a
     * URL parameter.
     */
    private static final int OAUTH_CODE_VERIFIER_ENCODING = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    /**
     * Shared by generateNonce and generateOauthCodeVerifier; generateCnonce creates its own
     * generator.
     */
    private static final SecureRandom secureRandom = new SecureRandom();
    private static final int PBKDF2_ITERATION_COUNT = 256;
    /**
     * Used by both PBKDF2 paths. The length is in bits, so 64 gives 8 derived bytes, which is 16
     * hex characters.
     */
    private static final int PBKDF2_KEY_LENGTH = 64;

    private CryptoUtil() {
    }

    /**
     * Guava base16 writes two uppercase digits per byte, e.g. {0x0a, (byte) 0xff} becomes "0AFF".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        return BaseEncoding.base16().encode(bytes);
    }

    /**
     * Derives the key with generateSecureKey and decrypts with it. Any exception, including one
     * from a null key, is logged and turned into null.
     */
    public static String decryptAes(String value, String uid, String et, String cnonce, String encrypted) {
        try {
            return decryptAes(generateSecureKey(value, uid, et, cnonce), encrypted);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Result is 64 lowercase hex characters, or null on any exception, which here is not logged.
     * The debug line writes all inputs and the checksum.
     */
    public static String generateChecksum(String deviceSecret, String uid, String et, String cnonce, String data) {
        try {
            String securityKey = CryptoUtil.generateSecureKey(deviceSecret, uid, et, cnonce);
            String checksum = CryptoUtil.hmacSha256(data, securityKey);

            Logger.debug("CHECKSUM", String.format("Generating checksum for: [UID=%s, ET=%s, CNONCE=%s, message=%s]. Checksum=%s", uid, et, cnonce, data, checksum));

            return checksum;
        } catch (Exception e) {
            return null;
        }
    }

    public static String generateCnonce() {
        // 16 random bytes formatted with %02x give exactly 32 lowercase hex characters, leading
        // zeros kept, e.g. (byte) -1 becomes "ff".
        byte[] randomBytes = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(randomBytes);
        StringBuilder hexStringBuilder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            hexStringBuilder.append(String.format("%02x", randomBytes[i]));
        }
        return hexStringBuilder.toString();
    }

    public static String generateNonce() {
        // The value is uniform in 0 to 2^128-1 and never negative. toString(16) drops leading
        // zeros, so the result has at most 32 digits and may be shorter.
        return new BigInteger(128, secureRandom).abs().toString(16);
    }

    public static String generateOauthCodeChallenge(String codeVerifier) {
        // Hashes the verifier's UTF-8 bytes. The 32-byte SHA-256 digest encodes to 43 characters
        // with these flags. Null is returned only when SHA-256 is unavailable.
        byte[] bytes = codeVerifier.getBytes(StandardCharsets.UTF_8);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes);
            return Base64.encodeToString(messageDigest.digest(), OAUTH_CODE_VERIFIER_ENCODING);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
            return null;
        }
    }

    public static String generateOauthCodeVerifier() {
        // 64 random bytes encode to 86 characters with the URL-safe, unpadded flags.
        byte[] randomBytes = new byte[64];
        secureRandom.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, OAUTH_CODE_VERIFIER_ENCODING);
    }

    public static String generateSecureKey(String value, String uid, String et, String cnonce) {
        try {
            // The parts are joined in this order, and a null part becomes the text "null" through
            // string concatenation.
            String key = value + uid + et + cnonce;
            // sha256 returns lowercase hex; uppercasing lets hexStringToByteArray, whose Guava
            // decoder takes only uppercase digits, decode the key in decryptAes.
            return sha256(key).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
            return null;
        }
    }

    public static byte[] hexStringToByteArray(String s) {
        // Guava base16 accepts only uppercase digits of even length and throws
        // IllegalArgumentException otherwise, which is why decryptAes uppercases its ciphertext.
        return BaseEncoding.base16().decode(s);
    }

    public static String hmacSha256(String message, String secretKey) throws InvalidKeyException, NoSuchAlgorithmException {
        // The key is the UTF-8 bytes of the key text itself, not a hex-decoded value.
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(keySpec);
        byte[] result = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : result) {
            // toHexString drops a leading zero, e.g. 0x0a gives "a", so the check pads it back to
            // "0a" and every byte takes two digits.
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Pbkdf2 key derivation.
     *
     * @param value password
     * @param salt salt
     * @return derived key as lower case hex string, or null
     */
    public static String pbkdf2(String value, String salt) {
        // Returns null before any work if either input is null.
        if (value == null || salt == null) {
            return null;
        }
        // API 26 and later use the platform PBKDF2WithHmacSHA256 factory, and older versions use
        // BouncyCastle's PKCS5S2 generator with SHA-256. Both use the same iteration count and bit
        // length, so each yields 16 hex characters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return pbkdf2Post26(value, salt);
        }
        return pbkdf2Pre26(value, salt);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static String pbkdf2Post26(String value, String derivationKey) {
        try {
            // create password key material
            PBEKeySpec pbeKeySpec = new PBEKeySpec(
                    value.toCharArray(),
                    derivationKey.getBytes(StandardCharsets.UTF_8),
                    PBKDF2_ITERATION_COUNT,
                    PBKDF2_KEY_LENGTH
            );
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            SecretKey secretKey = secretKeyFactory.generateSecret(pbeKeySpec);
            byte[] keyspace = secretKey.getEncoded();
            // byteArrayToHexString writes uppercase, so the result is lowered to match the
            // documented lowercase output.
            return byteArrayToHexString(keyspace).toLowerCase();
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    private static String pbkdf2Pre26(String password, String derivationKey) {
        try {
            PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
            // The password and salt are encoded with the platform default charset here, while
            // pbkdf2Post26 passes a char array and a UTF-8 salt.
            generator.init(password.getBytes(), derivationKey.getBytes(), PBKDF2_ITERATION_COUNT);
            // The argument is in bits, as with PBEKeySpec, so both paths derive 8 bytes.
            KeyParameter key = (KeyParameter) generator.generateDerivedParameters(PBKDF2_KEY_LENGTH);
            byte[] keyspace = key.getKey();
            return byteArrayToHexString(keyspace).toLowerCase();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public static String sha256(String base) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(base.getBytes());
        StringBuilder hexString = new StringBuilder();
        for (byte b : hash) {
            // Adding 0x100 forces three hex digits and substring(1) drops the first, e.g. 0x0a
            // gives 0x10a, "10a", then "0a".
            hexString.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

    public static String decryptAes(String keyspace, String encrypted) {
        try {
            // The key hex must decode to 16, 24 or 32 bytes for AES. A 64-digit key from
            // generateSecureKey gives 32 bytes.
            byte[] keyFromHex = hexStringToByteArray(keyspace);
            // The IV is a fixed constant, so only the key and ciphertext differ between calls.
            byte[] iv = hexStringToByteArray("00000000000000000000000000000000");
            // Uppercased because the Guava decoder rejects lowercase digits.
            byte[] bytes = hexStringToByteArray(encrypted.toUpperCase());

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyFromHex, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

            // A wrong key or damaged data usually fails the padding check here, which ends in the
            // catch and a null result.
            byte[] decrypted = cipher.doFinal(bytes);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
