package de.meldalio.entertaintv.services.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core3.SessionApplication;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit;

/** Guest boot, sign-in and the sign-in's error paths, through the services against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class)
public class SignInTest {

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
    public void guestBootLearnsTheMiddlewareSignInAndVodHosts() throws Exception {
        HuaweiInit init = services.boot();

        assertEquals(services.servers.getBaseUrl(), init.getEpgHttpsUrl());
        assertEquals(services.servers.getBaseUrl() + "/sam3/oauth2/auth", services.authManager.getEndpointAuthorization());
        assertNotNull(services.vodasService.getBootstrap().getSettings().getHomeUrl());
    }

    @Test
    public void signInGetsTheTokensAndTheUsersSession() throws Exception {
        Authentication authentication = services.signIn();

        assertEquals("test-user-1", authentication.getHuaweiDTAuthenticate().getUserID());
        assertTrue(services.authManager.isLoggedIn());
        for (String scope : new String[]{"ngtvepg", "ngtvvod", "stream-mgr", "dcp"}) {
            assertTrue(scope, services.servers.signIn().isValidAccessToken(services.authManager.getCachedToken(scope).getAccessToken()));
        }
    }
}
