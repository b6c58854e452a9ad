package de.meldalio.entertaintv.services.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;

import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.exception.DeviceListFullException;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.exception.OfflineException;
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

    @Test
    public void expiredTokensAreRenewed() throws Exception {
        services.servers.signIn().tokenLifetimeSeconds = 1;
        services.signIn();
        String expired = services.authManager.getCachedToken("ngtvepg").getAccessToken();
        services.servers.signIn().tokenLifetimeSeconds = 3600;
        Thread.sleep(1100);
        assertFalse(services.servers.signIn().isValidAccessToken(expired));

        services.authManager.silentLogin(); // as a warm start does

        String fresh = services.authManager.getCachedToken("ngtvepg").getAccessToken();
        assertNotEquals(expired, fresh);
        assertTrue(services.servers.signIn().isValidAccessToken(fresh));
    }

    @Test
    public void aFullDeviceListIsResolvedByReplacingAnOfflineDevice() throws Exception {
        services.signIn(); // this phone takes the user's last free device slot
        String phone = DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());
        StandInServices otherPhone = new StandInServices(services.servers);

        assertThrows(DeviceListFullException.class, otherPhone::signIn);
        Object replaced = StandInServices.await((ok, fail) -> otherPhone.dcpService.deviceManagementService().async().replaceDevice(true, true, ok, fail));

        assertNull(replaced);
        assertEquals("test-user-1", otherPhone.authManager.getAuthentication().getHuaweiDTAuthenticate().getUserID());
        List<String> devices = new ArrayList<>();
        for (HuaweiDevice device : otherPhone.huaweiService.device().getDeviceList(true)) {
            devices.add(device.getPhysicalDeviceId());
        }
        // the kitchen tablet, offline, made room; the box is never replaced
        assertEquals(List.of("stb-0001", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()), phone), devices);
    }

    @Test
    public void aLostMiddlewareSessionIsRenewedAndTheCallRepeated() throws Exception {
        String session = services.signIn().getHuaweiDTAuthenticate().getjSessionId();
        HttpURLConnection logout = (HttpURLConnection) new URL(services.servers.getBaseUrl() + "/EPG/JSON/Logout").openConnection();
        logout.setRequestProperty("Cookie", "JSESSIONID=" + session);
        assertEquals(200, logout.getResponseCode()); // the middleware drops the session: retcode 85983406 from now on

        assertEquals(3, services.huaweiService.channel().all().getAllChannels(true).size());
        assertNotEquals(session, services.authManager.getAuthentication().getHuaweiDTAuthenticate().getjSessionId());
    }

    @Test
    public void offlineTheBootStopsWithOfflineException() {
        services.setOnline(false);

        assertThrows(OfflineException.class, services::boot);
    }
}
