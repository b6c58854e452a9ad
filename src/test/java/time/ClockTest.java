/*
 * Checks that Clock reports the system time until an NTP server replies, and the server's time
 * after that. The server is a one-shot NTP responder on a loopback UDP socket whose time runs a
 * fixed hour ahead. The test thread passes the socket's port through the time.ntpPort property and
 * polls while the server thread answers the single request.
 */
package time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** The clock is the system time until an NTP server answers, then the server's time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClockTest {

    /**
     * The offset is one hour, so a clock that follows the server lands far outside the 1000 ms
     * tolerance of the system-time check.
     */
    private static final long SERVER_AHEAD_MS = 3_600_000;

    @Test
    public void followsTheNtpServerOnceItHasAnswered() throws Exception {
        Clock clock = new Clock();
        assertFalse(clock.isSynchronized());
        assertEquals(System.currentTimeMillis(), clock.now(), 1000);

        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> answerOnce(socket));
            server.start();
            // The property is cleared in finally, so later tests in this process do not inherit
            // this port.
            System.setProperty("time.ntpPort", String.valueOf(socket.getLocalPort()));

            clock.setNtpServer("ntp.example");
            assertTrue(clock.isInitialized());
            // Waits at most 500 × 10 ms, about 5 s, for the answer.
            for (int i = 0; i < 500 && !clock.isSynchronized(); i++) {
                Thread.sleep(10);
            }
            server.join(5000);
        } finally {
            System.clearProperty("time.ntpPort");
        }

        assertTrue(clock.isSynchronized());
        assertEquals(System.currentTimeMillis() + SERVER_AHEAD_MS, clock.currentTimeMillis(), 1000);
        assertEquals(clock.now(), clock.getCurrentTime(), 1000);
    }

    private static void answerOnce(DatagramSocket socket) {
        try {
            // 48 bytes is the size of an NTP header without extension fields.
            DatagramPacket request = new DatagramPacket(new byte[48], 48);
            socket.receive(request);
            NtpV3Impl query = new NtpV3Impl();
            query.setDatagramPacket(request);

            TimeStamp serverTime = TimeStamp.getNtpTime(System.currentTimeMillis() + SERVER_AHEAD_MS);
            NtpV3Impl answer = new NtpV3Impl();
            answer.setMode(NtpV3Packet.MODE_SERVER);
            answer.setVersion(NtpV3Packet.VERSION_3);
            answer.setStratum(1);
            // Echoing the client's transmit time as the originate time, as an NTP server does,
            // pairs the reply with its request.
            answer.setOriginateTimeStamp(query.getTransmitTimeStamp());
            answer.setReferenceTime(serverTime);
            answer.setReceiveTimeStamp(serverTime);
            answer.setTransmitTime(serverTime);
            DatagramPacket reply = answer.getDatagramPacket();
            reply.setAddress(request.getAddress());
            reply.setPort(request.getPort());
            socket.send(reply);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
