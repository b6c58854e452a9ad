/*
 * Tests the remote control between the app and a TV box over MQTT. setUp signs in, initialises the
 * DCP service, fetches the bootstrap and the device list, and starts a broker at the presigned
 * URL. It then creates a TvBox listening on the command and query topics, with {device} replaced
 * by the first device's physical id. The app's asyncExecutor is connected with that bootstrap and
 * the device is stored in Settings. The tests send commands and read them off the box in order,
 * and tearDown disconnects and closes everything in reverse.
 */
package de.meldalio.entertaintv.services.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import app.services.AsyncExecutor;
import backends.MqttBroker;
import backends.TvBox;
import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.services.model.dcp.DcpDevice;
import de.meldalio.entertaintv.smartphone.model.ActiveRemoteDevice;
import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.utils.Settings;

/**
 * The remote control: the DCP bootstrap and device list, then MqttDcpService (ServiceLocator's
 * asyncExecutor) over the broker to the TV box stand-in, as the device chooser connects it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class)
public class RemoteControlTest {

    private MqttBroker broker;
    private TvBox box;
    /**
     * The app's executor that sends keys, channel changes and status queries.
     */
    private AsyncExecutor remote;

    @Before
    public void setUp() throws Exception {
        StandInServices.servers();
        StandInServices.signIn();
        // as the splash's initiateServices, then the chooser's authorize, device list and connect
        ControlMetadata meta = ServiceLocator.serviceRegistry.getControlMetadata();
        // The DCP service must be initialised before the authorize and device calls that follow.
        ServiceLocator.dcpService.init(meta.getDcpBaseUrl(), "3.15.0", ServiceLocator.authManager.getCachedToken("dcp"), meta.getRemoteDcpCheckInterval(), null);
        // StandInServices.await turns the pair of callbacks into a blocking call that returns the
        // result.
        DcpBootstrap bootstrap = StandInServices.await((ok, fail) -> ServiceLocator.dcpService.async().authorizeMqtt(meta.getDcpApiKey(), ok, fail));
        List<DcpDevice> devices = StandInServices.await((ok, fail) -> ServiceLocator.dcpService.async().getDevices(ok, fail));
        // Only the first device is used for the topics and for Settings.
        String device = devices.get(0).getPhysicalDeviceId();
        broker = MqttBroker.start(URI.create(bootstrap.getPresignedBrokerUrl()));
        // The bootstrap's topic templates are filled in with this device's id.
        box = new TvBox(broker, bootstrap.getCommand().getTopic().replace("{device}", device),
                bootstrap.getQuery().getTopic().replace("{device}", device));
        remote = ServiceLocator.asyncExecutor;
        // A successful connect delivers null.
        assertEquals(null, StandInServices.await((ok, fail) -> remote.async().connect(bootstrap, ok, fail)));
        // Stored only after the connection succeeded, and cleared again in tearDown.
        Settings.setRemoteDevice(new ActiveRemoteDevice(devices.get(0)));
    }

    @After
    public void tearDown() {
        // Passes null callbacks, so the result is ignored; it runs even when the test has already
        // disconnected.
        remote.async().disconnect(null, null);
        Settings.setRemoteDevice(null);
        // The box is closed before the broker it is subscribed to.
        box.close();
        broker.close();
    }

    @Test
    public void aKeyAndAChannelChangeReachTheBox() throws Exception {
        StandInServices.await((ok, fail) -> remote.async().sendKey(RemoteKeyCode.GUIDE_KEY, ok, fail));
        StandInServices.await((ok, fail) -> remote.async().startLiveTv("101", null, ok, fail));

        // Commands come out in the order they arrived, each waited for up to 5 s.
        JsonObject key = box.nextCommand(5, TimeUnit.SECONDS);
        JsonObject channel = box.nextCommand(5, TimeUnit.SECONDS);
        assertEquals("GUIDE_KEY", key.get("virtualKey").getAsString());
        // A channel change arrives as a play-content command carrying the channel as its content
        // id.
        assertEquals("services.livetv.playcontent", channel.get("$type").getAsString());
        assertEquals("101", channel.get("contentId").getAsString());
    }

    @Test
    public void afterDisconnectingAKeyIsRefusedAndNothingIsSent() throws Exception {
        StandInServices.await((ok, fail) -> remote.async().disconnect(ok, fail));

        // After disconnecting, the key is refused and surfaces through await as an
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> StandInServices.await((ok, fail) -> remote.async().sendKey(RemoteKeyCode.GUIDE_KEY, ok, fail)));
        // nextCommand returns null when nothing arrives within the wait.
        assertEquals(null, box.nextCommand(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void theBoxAnswersAStatusQueryAndSilenceTimesOut() throws Exception {
        // The box answers the query, so the check reports true.
        assertEquals(true, StandInServices.await((ok, fail) -> remote.async().checkStatus(ok, fail)));

        // With the box closed, the query goes unanswered.
        box.close();
        long start = System.currentTimeMillis();
        assertEquals(false, StandInServices.await((ok, fail) -> remote.async().checkStatus(ok, fail)));
        // false comes only after at least 2 s of waiting, so it comes from the timeout and not
        // from an immediate failure.
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }
}
