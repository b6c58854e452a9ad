package de.meldalio.entertaintv.services.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import backends.StandInServers;
import de.meldalio.entertaintv.services.definition.AnalyticsService;
import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiConfiguration;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiHitStorage;
import de.meldalio.entertaintv.smartphone.service.model.ati.AppVisibilityStatusHitParameters;
import rest.HttpResponse;

/** ATI hits, set up as the splash's initAti does, against the stand-ins' hit counter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class)
public class AtiTrackingTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StandInServices.servers();
    }

    @After
    public void tearDown() {
        servers.setOnline(true);
    }

    @Test
    public void aHitThatFailsWhileOfflineIsKeptAndSentAfterTheNextStart() throws Exception {
        Authentication auth = StandInServices.signIn();
        AnalyticsService analytics = ServiceLocator.analyticsService;
        WindowManager windows = SessionApplication.getAppContext().getSystemService(WindowManager.class);
        analytics.ati().init(AtiConfiguration.create(auth.getHuaweiDTAuthenticate(), windows, "3.15.0", "agent"));
        analytics.ati().start();
        analytics.setIdToken(auth.getIdToken());
        CountDownLatch failed = new CountDownLatch(1);
        analytics.ati().setOnFailedListener(new AtiTracker.AtiFailureListener() {
            @Override public void onHitFailed(AtiHitStorage.Item item, HttpResponse response, Throwable t) { failed.countDown(); }
            @Override public void onFailed() { }
        });

        int sent = servers.getAtiHitCount();
        servers.setOnline(false);
        analytics.ati().handleEvent(EventHit.APP_VISIBILITY_CHANGE,
                new AppVisibilityStatusHitParameters(AppVisibilityStatusHitParameters.Type.APP_IN_FOREGROUND));
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        assertEquals(sent, servers.getAtiHitCount());

        // back online, the app comes to the foreground again
        servers.setOnline(true);
        analytics.stop();
        analytics.start();
        for (long end = System.currentTimeMillis() + 10_000; servers.getAtiHitCount() == sent && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(sent + 1, servers.getAtiHitCount());
    }
}
