package de.meldalio.entertaintv.player.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.media3.extractor.metadata.emsg.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The live player's in-band programme events: the EIT fields it reads from a DASH event message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EitMessageTest {

    private static EitMessage event(String data) {
        return new EitMessage(5000, new EventMessage("urn:eit", "1", 0, 7, data.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsTheProgrammeFieldsAndTheBlackoutFlag() {
        EitMessage message = event("<![CDATA[EVENTID=1A,DURATION=013000,DES_BB=80,DES_BC=00]]>");

        assertEquals("26", message.getEventId());
        assertEquals(5_400_000L, message.getDurationMs());
        // DES_BC decides when present, DES_BB when DES_BC is ignored.
        assertFalse(message.hasFlag128(false));
        assertTrue(message.hasFlag128(true));
        // The same programme announced again is the same message.
        assertEquals(message, event("EVENTID=1A,DURATION=013000"));
    }
}
