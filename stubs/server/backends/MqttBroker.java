package backends;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

/**
 * The MQTT broker of the remote control (stubs/, not the product's code): Debian's mosquitto on
 * loopback, with MQTT over secure WebSocket on the port of the broker URL that the DCP bootstrap
 * hands out (data/dcp.json, presignedBrokerURL) and plain MQTT on a free port for the TV box
 * stand-in ({@link TvBox}). The TLS certificate, for 127.0.0.1, is made with openssl at start; the
 * JVM's trust store (javax.net.ssl.trustStore) is pointed at one holding it, so that the app's
 * default TLS configuration accepts the broker.
 *
 * Start: {@link #start(URI)} from a test; {@link #close()} stops it.
 */
public class MqttBroker implements Closeable
{
    public final int plainPort;
    public final int securePort;
    private final Process process;
    private final File dir;

    private MqttBroker(URI brokerUrl) throws IOException, InterruptedException, GeneralSecurityException
    {
        securePort = brokerUrl.getPort();
        try (ServerSocket free = new ServerSocket(0))
        {
            plainPort = free.getLocalPort();
        }
        dir = Files.createTempDirectory("mqtt-broker").toFile();
        // mosquitto started as root drops to its own user, which must still read these files
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
        // one certificate a JVM (a system property, as each test sandbox loads this class anew): the
        // JVM's default TLS context reads the trust store only once
        if (System.getProperty("mqtt.broker.certs") == null)
        {
            System.setProperty("mqtt.broker.certs", dir.getPath());
            File cert = new File(dir, "cert.pem");
            File key = new File(dir, "key.pem");
            run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=127.0.0.1",
                    "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost", "-keyout", key.getPath(), "-out", cert.getPath());
            key.setReadable(true, false);
            trust(cert);
        }
        File cert = new File(System.getProperty("mqtt.broker.certs"), "cert.pem");
        File key = new File(System.getProperty("mqtt.broker.certs"), "key.pem");
        File conf = new File(dir, "mosquitto.conf");
        Files.write(conf.toPath(), ("per_listener_settings false\nallow_anonymous true\n"
                + "listener " + plainPort + " 127.0.0.1\n"
                + "listener " + securePort + " 127.0.0.1\nprotocol websockets\n"
                + "certfile " + cert.getPath() + "\nkeyfile " + key.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        conf.setReadable(true, false);
        process = new ProcessBuilder(System.getProperty("mosquitto", "/usr/sbin/mosquitto"), "-c", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "mosquitto.log")).start();
        awaitPort(plainPort);
        awaitPort(securePort);
    }

    public static MqttBroker start(URI brokerUrl) throws IOException, InterruptedException, GeneralSecurityException
    {
        return new MqttBroker(brokerUrl);
    }

    private void trust(File cert) throws IOException, GeneralSecurityException
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        try (InputStream in = new FileInputStream(cert))
        {
            store.setCertificateEntry("mqtt-broker", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        File trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore))
        {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static void run(String... command) throws IOException, InterruptedException
    {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
        {
            throw new IOException(String.join(" ", command) + " failed: " + output);
        }
    }

    private void awaitPort(int port) throws IOException, InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            if (!process.isAlive())
            {
                throw new IOException("mosquitto stopped: " + new String(Files.readAllBytes(new File(dir, "mosquitto.log").toPath()),
                        StandardCharsets.UTF_8));
            }
            try (Socket s = new Socket())
            {
                s.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            }
            catch (IOException notYet)
            {
                Thread.sleep(50);
            }
        }
        throw new IOException("mosquitto is not listening on " + port);
    }

    @Override
    public void close()
    {
        process.destroy();
        try
        {
            process.waitFor();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
