package de.meldalio.entertaintv.services.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Key derivation and checksums match the standard algorithms (reference values from Python's hashlib). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoUtilTest {

    @Test
    public void derivesKeysAndChecksums() throws Exception {
        // PBKDF2-HMAC-SHA256, 256 rounds, 64-bit key, as lower-case hex
        assertEquals("212471dcced22f0f", CryptoUtil.pbkdf2("secret", "salt"));
        assertEquals("6e9ef29b75fffc5b7abae527d58fdadb2fe42e7219011976917343065f58ed4a", CryptoUtil.hmacSha256("message", "key"));
        // the secure key is the upper-case SHA-256 of value + uid + et + cnonce
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", CryptoUtil.generateSecureKey("a", "b", "c", ""));
        assertEquals("0A1BFF", CryptoUtil.byteArrayToHexString(CryptoUtil.hexStringToByteArray("0A1BFF")));
    }
}
