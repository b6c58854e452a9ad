/*
 * Enables MoEngage through the servers' optionalFeatures metadata before signing in, then drives
 * MoEngage's own entry points. A push in MoEngage's data keys goes through the Firebase messaging
 * service, and the notification it posts is read from the shadow NotificationManager. Its tap is
 * replayed through PushTracker. The in-app click listener the app registered is given navigation
 * and custom actions. Each expected screen start is read, in order, with one
 * getNextStartedActivity on the application's shadow. A shadow reports Google Play services as
 * available for the whole class.
 */
package de.meldalio.entertaintv.smartphone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.moengage.firebase.MoEFireBaseMessagingService;
import com.moengage.inapp.MoEInAppHelper;
import com.moengage.inapp.listeners.OnClickActionListener;
import com.moengage.inapp.model.ClickData;
import com.moengage.inapp.model.actions.CustomAction;
import com.moengage.inapp.model.actions.NavigationAction;
import com.moengage.inapp.model.enums.NavigationType;
import com.moengage.pushbase.activities.PushTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;

import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import start.AppStart;

/**
 * Marketing messages after a sign-in whose configuration allows MoEngage: a push through Firebase messaging
 * to the app's push listener shows its notification, and tapping it opens the screen its link names; an
 * in-app message's click opens its link's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationTest.ShadowGoogleApiAvailability.class)
public class PushNotificationTest {

    /** The phone has Google Play services, which Robolectric's has not. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        /**
         * Every check, for any context, reports Play services present, so MoEngage's Firebase path
         * is not skipped.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The metadata is set on the servers before toMainScreen, so the sign-in already sees MoEngage
     * enabled.
     */
    private static Application signIn() throws Exception {
        AppStart.startServers().setMetadata("optionalFeatures", JsonParser.parseString("{\"moEngageEnabled\": true}"));
        AppStart.toMainScreen();
        return RuntimeEnvironment.getApplication();
    }

    /** The app itself enables MoEngage and registers its listener. */
    @Test
    public void aPushShowsANotificationWhoseTapOpensTheLinkedScreen() throws Exception {
        Application app = signIn();
        // The push_from key marks the push as MoEngage's. gcm_title and gcm_alert become the
        // notification's title and text, and gcm_webUrl is the link it opens.
        RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("push_from", "moengage").addData("gcm_title", "Tonight").addData("gcm_alert", "A new episode")
                .addData("gcm_webUrl", "magentatv://tv/live/detail/42").build();
        // Calls onMessageReceived directly on a service Robolectric set up, the call Firebase
        // messaging would make on a phone.
        Robolectric.setupService(MoEFireBaseMessagingService.class).onMessageReceived(push);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification, so the push was neither dropped nor shown twice.
        assertEquals(1, shown.size());
        assertEquals("Tonight", shadowOf(shown.get(0)).getContentTitle().toString());
        // The notification's pending intent is unwrapped to the intent it would send on a tap.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(PushTracker.class.getName(), tap.getComponent().getClassName());
        // Creating PushTracker with that intent replays the tap; PushTracker then starts the
        // linked screen.
        Robolectric.buildActivity(PushTracker.class, tap).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The link's last segment, 42, arrives at MainActivity as the EXTRA_TV_SHOW extra.
        assertEquals("42", opened.getStringExtra("EXTRA_TV_SHOW"));
    }

    /** A navigation deep link, a custom action's "navigate" entry, and a web address. */
    @Test
    public void anInAppMessagesClickOpensTheLinkedScreen() throws Exception {
        Application app = signIn();
        // The listener the app registered with MoEngage during sign-in.
        OnClickActionListener listener = MoEInAppHelper.getInstance().getClickActionListener();
        // onClick returning true means the app handled the click itself.
        assertTrue(listener.onClick(new ClickData(new NavigationAction(NavigationType.DEEP_LINKING, "magentatv://tv/live/detail/42"))));
        assertEquals("42", shadowOf(app).getNextStartedActivity().getStringExtra("EXTRA_TV_SHOW"));
        // A custom action carries its link under the "navigate" key instead of as a navigation
        // action.
        assertTrue(listener.onClick(new ClickData(new CustomAction(Map.of("navigate", "magentatv://vod/detail/1001")))));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The extra is the assertion message, so a failure shows the deep link that actually
        // arrived.
        assertTrue(opened.getStringExtra("EXTRA_DEEP_LINK"), opened.getStringExtra("EXTRA_DEEP_LINK").endsWith("/1001"));
        // A web address in a deep-linking action opens the app's web view rather than
        // MainActivity.
        assertTrue(listener.onClick(new ClickData(new NavigationAction(NavigationType.DEEP_LINKING, "https://www.example.com/offer"))));
        assertEquals(WebviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
