/*
 * Serves a generated two-second WAV from a MockWebServer, has the application send a media card's
 * play command, and starts MediaService from the intent that command queued. Media events on the
 * RxBus are recorded from test construction onward. The helpers keep advancing the main looper
 * until the expected event shows up or ten seconds pass. The second test drives the pause path
 * with a ringing-call broadcast and a headset-unplug broadcast, then feeds the resulting pause
 * intent back into the same service.
 */
package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.Manifest
import android.app.Application
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.telephony.TelephonyManager
import com.welvotra.sdks.smartvoicekitcommons.rx.MediaEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.RxBus
import com.welvotra.sdks.smartvoicekitcore.SmartVoiceKitCore
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ServiceController
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * A voice answer's track played by the media service, from the command a media card sends; the
 * stream comes from a server on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaServiceTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server, and stopServer
     * shuts it down afterwards.
     */
    private val server = MockWebServer()

    @After
    fun stopServer() {
        server.shutdown()
    }

    /** Two seconds of silence as 8 kHz mono 16-bit PCM in a WAV file. */
    private fun silence(): Buffer {
        // 8000 samples per second × 2 bytes per sample × 2 seconds = 32000 bytes of audio. The
        // first test expects this to be reported as a duration of 2000 ms.
        val data = 8000 * 2 * 2
        // This is the standard 44-byte WAV header in little-endian order. The RIFF size is 36 plus
        // the data length, the fmt chunk is 16 bytes, and format 1 means PCM. It describes one
        // channel at 8000 Hz, a byte rate of 16000 (8000 × 2), block align 2 and 16 bits per
        // sample.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        // The data section is all zero bytes, which in 16-bit PCM is silence.
        return Buffer().write(header.array()).write(ByteArray(data))
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Subscribing when the test instance is built, before any command is sent, means the PlayEvent
     * and the earliest progress events are recorded too.
     */
    private val events = RxBus.listen(MediaEvent::class.java).test()

    private fun idleUntil(done: () -> Boolean) {
        // There is a ten-second wall-clock limit. On timeout the loop just ends, and the
        // assertions that follow report what never arrived.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // idleFor advances the paused main looper's clock by 100 ms and runs the delayed posts
            // that fall due. The short sleep gives work on other threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The command a media card sends, carried out by the service until the track plays. */
    private fun playTrack(): ServiceController<MediaService> {
        server.enqueue(MockResponse().setHeader("Content-Type", "audio/wav").setBody(silence()))
        app.sendCommand(
            "com.simplemobiletools.musicplayer.action.PLAY_TRACK",
            Song("Song", "Artist", server.url("/song.wav").toString(), "")
        )
        // Robolectric records startService calls instead of running them. nextStartedService
        // removes the recorded intent, which must target MediaService.
        val command = shadowOf(app).nextStartedService
        assertEquals(MediaService::class.java.name, command.component?.className)
        // The captured intent is delivered as the system would: onCreate runs first, then
        // onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(MediaService::class.java, command).create().startCommand(0, 1)
        // The helper returns once a progress event reports that playback is running, or after the
        // timeout.
        idleUntil { events.values().any { it is MediaEvent.ProgressEvent && it.isPlaying } }
        return service
    }

    @Test
    fun playsTheTrackOfACardAndReportsItsProgress() {
        playTrack()

        assertTrue(events.values().toString(), events.values().contains(MediaEvent.PlayEvent))
        assertTrue(events.values().toString(), events.values().any {
            it is MediaEvent.ProgressEvent && it.isPlaying && it.duration == 2000
        })
        // This confirms the player fetched the track from the URL carried in the Song.
        assertEquals("/song.wav", server.takeRequest().path)
    }

    @Test
    fun aCallOrUnpluggingTheHeadsetPausesTheTrack() {
        SmartVoiceKitCore.withContext(app)
        val service = playTrack()

        // The permission is granted and the call state set to ringing before the broadcast, so a
        // receiver that checks either one sees a ringing call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_RINGING)
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING))
        shadowOf(Looper.getMainLooper()).idle()
        // The call is expected to be answered by starting the service with the pause action.
        // nextStartedService removes that intent, so the check below sees only the one queued
        // after unplugging.
        assertEquals("com.simplemobiletools.musicplayer.action.PAUSE", shadowOf(app).nextStartedService?.action)

        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        shadowOf(Looper.getMainLooper()).idle()
        val pause = shadowOf(app).nextStartedService
        assertEquals("com.simplemobiletools.musicplayer.action.PAUSE", pause.action)
        // Recorded start requests never reach the running service, so the pause intent is
        // delivered to it by hand with start id 2.
        service.withIntent(pause).startCommand(0, 2)
        idleUntil { events.values().contains(MediaEvent.PauseEvent) }

        assertTrue(events.values().toString(), events.values().contains(MediaEvent.PauseEvent))
        // isPlaying is read from the class itself, not from an instance. The test expects it to be
        // false after the pause.
        assertFalse(MediaService.isPlaying)
    }
}
