/*
 * Each test first calls StandInServices.servers(), which sets the device name, re-initialises
 * connectivity and goes online, and then reads the static ServiceLocator.authManager, so every
 * test talks to the same service objects. Tests that sign in go through StandInServices.signIn().
 * It clears the kept refresh token, boots, runs the PKCE authorization over HTTP and logs in, so
 * the services hold a fresh session whatever an earlier test left. The tests then check what
 * authManager and the session and registry services report, and ask servers.signIn() whether the
 * tokens they cached are still valid.
 */
package de.meldalio.entertaintv.services.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import backends.StandInServers;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.exception.OfflineException;

/** Guest boot, sign-in and the sign-in's error paths, through ServiceLocator's services against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class)
public class SignInTest {

    private StandInServers servers;
    private AuthService auth;

    @Before
    public void setUp() throws Exception {
        // Also resets the device state, so a test that goes offline or clears the device name does
        // not leak into the next one.
        servers = StandInServices.servers();
        auth = ServiceLocator.authManager;
    }

    @Test
    public void guestBootLearnsTheMiddlewareSignInAndVodHosts() throws Exception {
        StandInServices.boot();

        assertEquals(servers.getBaseUrl(), auth.getInit().getEpgHttpsUrl());
        // The authorization endpoint is the servers' base URL with the path appended, so both must
        // come from the same servers object.
        assertEquals(servers.getBaseUrl() + "/sam3/oauth2/auth", auth.getEndpointAuthorization());
        assertNotNull(ServiceLocator.serviceRegistry.getBootstrap().getSettings().getHomeUrl());
    }

    @Test
    public void signInGetsTheTokensAndTheUsersSession() throws Exception {
        // The user ID comes from the middleware authentication that login returns, after the full
        // boot and PKCE exchange.
        assertEquals("test-user-1", StandInServices.signIn().getHuaweiDTAuthenticate().getUserID());
        assertTrue(auth.isLoggedIn());
        // the user's group falls in the metadata's OTT subgroup: TV, not VOD only, no live TV over the box line
        assertEquals("D2", ServiceLocator.serviceRegistry.getUserGroup());
        assertFalse(auth.isVodOnly());
        assertTrue(ServiceLocator.sessionManager.canManageRecordings());
        assertFalse(ServiceLocator.sessionManager.hasLiveStbAccess());
        for (String scope : new String[]{"ngtvepg", "ngtvvod", "stream-mgr", "dcp"}) {
            // The scope name is the assertion message, so a failure names the scope whose cached
            // token the server rejected.
            assertTrue(scope, servers.signIn().isValidAccessToken(auth.getCachedToken(scope).getAccessToken()));
        }
    }

    @Test
    public void aPhoneWithoutADeviceNameSignsIn() throws Exception {
        // This overrides the "Test phone" name that servers() set, so sign-in has to cope with the
        // setting being absent.
        android.provider.Settings.Global.putString(SessionApplication.getAppContext().getContentResolver(), "device_name", null);
        assertEquals("test-user-1", StandInServices.signIn().getHuaweiDTAuthenticate().getUserID());
    }

    @Test
    public void expiredTokensAreRenewed() throws Exception {
        servers.signIn().tokenLifetimeSeconds = 1;
        try {
            StandInServices.signIn();
        } finally {
            servers.signIn().tokenLifetimeSeconds = 3600;
        }
        String expired = auth.getCachedToken("ngtvepg").getAccessToken();
        // This is 100 ms past the 1 s lifetime, a margin so the server sees the token as expired.
        Thread.sleep(1100);
        assertFalse(servers.signIn().isValidAccessToken(expired));

        auth.silentLogin(); // as a warm start does

        String fresh = auth.getCachedToken("ngtvepg").getAccessToken();
        // A different token shows that silentLogin fetched a new one rather than returning the
        // expired cache entry.
        assertNotEquals(expired, fresh);
        assertTrue(servers.signIn().isValidAccessToken(fresh));
    }

    @Test
    public void aLogoutAfterARestartDeletesTheTokensOfScopesNotYetLoaded() throws Exception {
        StandInServices.signIn();
        // a restarted app's token service holds no scope in memory, only the ones the sign-in stored
        Sam3ServiceImpl restarted = new Sam3ServiceImpl(auth, ServiceLocator.settingsProvider, null);

        // The new instance was never asked for "ngtvvod", yet after clearing, no stored token for
        // that scope may remain.
        restarted.clearRefreshToken();

        assertNull(restarted.loadToken("ngtvvod"));
    }

    @Test
    public void aLostMiddlewareSessionIsRenewedAndTheCallRepeated() throws Exception {
        String session = StandInServices.signIn().getHuaweiDTAuthenticate().getjSessionId();
        // The logout goes over raw HTTP, past the services, so authManager still holds the now
        // dead session ID.
        HttpURLConnection logout = (HttpURLConnection) new URL(servers.getBaseUrl() + "/EPG/JSON/Logout").openConnection();
        logout.setRequestProperty("Cookie", "JSESSIONID=" + session);
        assertEquals(200, logout.getResponseCode()); // the middleware drops the session: retcode 85983406 from now on

        // The channel list only arrives, with its 4 channels, if the dead session is detected,
        // renewed and the call repeated.
        assertEquals(4, ServiceLocator.huaweiService.channel().all().getAllChannels(true).size());
        assertNotEquals(session, auth.getAuthentication().getHuaweiDTAuthenticate().getjSessionId());
    }

    @Test
    public void offlineTheBootStopsWithOfflineException() {
        // This removes the internet capability and the active network info that servers() had set.
        StandInServices.setOnline(false);

        // await rethrows the exception that the failing callback reported, so the OfflineException
        // surfaces here.
        assertThrows(OfflineException.class, StandInServices::boot);
    }
}
