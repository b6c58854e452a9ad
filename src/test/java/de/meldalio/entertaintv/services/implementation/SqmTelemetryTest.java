package de.meldalio.entertaintv.services.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.core.ServiceLocator;
import app.core2.ContentMappings;
import app.core3.SessionApplication;
import app.model.CrashInfo;
import de.meldalio.entertaintv.smartphone.service.implementation.ChannelConfigImpl;

/**
 * SQM: the configuration exchange of the splash's initSqm (digest-authenticated), then a heartbeat
 * of the scheduler, a crash report and an error event, as the application sends them, reach their
 * upload servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class)
public class SqmTelemetryTest {

    private StandInServices services;

    @Before
    public void setUp() throws Exception {
        services = new StandInServices();
    }

    @After
    public void tearDown() {
        services.stop();
    }

    @Test
    public void heartbeatCrashReportAndErrorEventReachTheirUploadServers() throws Exception {
        services.boot();
        Object initialised = StandInServices.await((ok, fail) ->
                new ChannelConfigImpl(null, services.authManager, services.vodasService, null, null).async().initSqm(ok, fail));
        assertNull(initialised);
        assertTrue(ServiceLocator.storage.isInitialised());

        ServiceLocator.sessionStore.start(); // as the application does when it comes to the foreground
        for (long end = System.currentTimeMillis() + 10_000; services.servers.sqm().uploads("heartbeat").isEmpty() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        long now = System.currentTimeMillis();
        boolean sent = ServiceLocator.storage.getEventChannel().sendCrashReport(new CrashInfo(new IllegalStateException("boom"), now, now - 60_000));
        // an error event, as the network change receiver reports one
        StandInServices.await((ok, fail) -> ServiceLocator.storage.getErrorEventReporter().async().sendErrorAsync(ContentMappings.ErrorCategory.NETWORK_CHANGE,
                ContentMappings.SessionType.UNKNOWN, ContentMappings.VideoQuality.UNKNOWN, "Network has changed to WIFI", null, null, ok, fail));

        JsonObject heartbeat = JsonParser.parseString(services.servers.sqm().uploads("heartbeat").get(0)).getAsJsonObject();
        assertEquals(900, heartbeat.get("ReportDuration").getAsInt());
        assertTrue(sent);
        assertTrue(services.servers.sqm().uploads("crash").get(0).contains("java.lang.IllegalStateException: boom"));
        assertTrue(services.servers.sqm().uploads("error").get(0).contains("Network has changed to WIFI"));
    }
}
