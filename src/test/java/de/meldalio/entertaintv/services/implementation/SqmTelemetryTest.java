package de.meldalio.entertaintv.services.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.ServiceLocator;
import app.core2.ContentMappings;
import app.core3.SessionApplication;
import app.model.CrashInfo;
import app.telemetry.SqmServiceImpl;
import backends.Sqm;
import de.meldalio.entertaintv.sqm.SqmServiceException;

/**
 * SQM: the configuration exchange of the splash's initSqm (digest-authenticated), then a heartbeat
 * of the scheduler, a crash report and an error event, as the application sends them, reach their
 * upload servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class)
public class SqmTelemetryTest {

    private Sqm sqm;

    @Before
    public void setUp() throws Exception {
        sqm = StandInServices.servers().sqm();
    }

    @Test
    public void heartbeatCrashReportAndErrorEventReachTheirUploadServers() throws Exception {
        StandInServices.boot();
        StandInServices.await((ok, fail) -> ServiceLocator.serviceRegistry.async().initSqm(ok, fail));
        assertTrue(ServiceLocator.storage.isInitialised());
        int heartbeats = sqm.uploads("heartbeat").size();

        ServiceLocator.sessionStore.start(); // as the application does when it comes to the foreground
        for (long end = System.currentTimeMillis() + 10_000; sqm.uploads("heartbeat").size() == heartbeats && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        long now = System.currentTimeMillis();
        boolean sent = ServiceLocator.storage.getCrashReporter().sendCrashReport(new CrashInfo(new IllegalStateException("boom"), now, now - 60_000));
        // an error event, as the network change receiver reports one
        StandInServices.await((ok, fail) -> ServiceLocator.storage.getErrorEventReporter().async().sendErrorAsync(ContentMappings.ErrorCategory.NETWORK_CHANGE,
                ContentMappings.SessionType.UNKNOWN, ContentMappings.VideoQuality.UNKNOWN, "Network has changed to WIFI", null, null, ok, fail));

        assertTrue(sqm.uploads("heartbeat").size() > heartbeats);
        JsonObject heartbeat = JsonParser.parseString(last(sqm.uploads("heartbeat"))).getAsJsonObject();
        assertEquals(900, heartbeat.get("ReportDuration").getAsInt());
        assertTrue(sent);
        assertTrue(last(sqm.uploads("crash")).contains("java.lang.IllegalStateException: boom"));
        assertTrue(last(sqm.uploads("error")).contains("Network has changed to WIFI"));
    }

    /** An SQM configuration server that cannot be reached: the setup fails, and its caller hears of it. */
    @Test
    public void anUnreachableConfigurationServerFailsTheSetup() {
        assertThrows(SqmServiceException.class, () -> StandInServices.await((ok, fail) ->
                new SqmServiceImpl().async().startSending("http://127.0.0.1:1/sqm/acs", "d1", "d1", "", "d1", ok, fail)));
    }

    private static String last(List<String> uploads) {
        return uploads.get(uploads.size() - 1);
    }
}
