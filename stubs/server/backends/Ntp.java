package backends;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for the time server that the app's clock asks (stubs/, not the product's code): an NTP
 * server on a loopback UDP port that answers each query with this machine's time. The system
 * properties time.ntpServer and time.ntpPort point the clock at it.
 */
public final class Ntp
{
    private final DatagramSocket socket;

    private Ntp() throws IOException
    {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the server and points the clock's settings at it. */
    public static Ntp start() throws IOException
    {
        Ntp ntp = new Ntp();
        System.setProperty("time.ntpServer", "127.0.0.1");
        System.setProperty("time.ntpPort", String.valueOf(ntp.socket.getLocalPort()));
        return ntp;
    }

    private void serve()
    {
        while (!socket.isClosed())
        {
            try
            {
                DatagramPacket request = new DatagramPacket(new byte[48], 48);
                socket.receive(request);
                NtpV3Impl query = new NtpV3Impl();
                query.setDatagramPacket(request);
                TimeStamp now = TimeStamp.getCurrentTime();
                NtpV3Impl answer = new NtpV3Impl();
                answer.setMode(NtpV3Packet.MODE_SERVER);
                answer.setVersion(NtpV3Packet.VERSION_3);
                answer.setStratum(1);
                answer.setOriginateTimeStamp(query.getTransmitTimeStamp());
                answer.setReferenceTime(now);
                answer.setReceiveTimeStamp(now);
                answer.setTransmitTime(now);
                DatagramPacket reply = answer.getDatagramPacket();
                reply.setAddress(request.getAddress());
                reply.setPort(request.getPort());
                socket.send(reply);
            }
            catch (IOException e)
            {
                return;
            }
        }
    }
}
