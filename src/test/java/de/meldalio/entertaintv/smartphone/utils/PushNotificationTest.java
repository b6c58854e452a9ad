package de.meldalio.entertaintv.smartphone.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.moengage.core.DataCenter;
import com.moengage.core.MoEngage;
import com.moengage.core.model.SdkState;
import com.moengage.firebase.MoEFireBaseMessagingService;
import com.moengage.pushbase.MoEPushHelper;
import com.moengage.pushbase.activities.PushTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.core3.SessionApplication;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import start.AppStart;

/**
 * A marketing push through Firebase messaging to the app's push listener: the notification shows
 * and tapping it opens the screen its link names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class)
public class PushNotificationTest {

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheLinkedScreen() throws Exception {
        AppStart.startServers(); // before the tap's deep link reads ServiceLocator
        Application app = RuntimeEnvironment.getApplication();
        // the application's start for a user with marketing pushes on (MoEngage stand-in enabled)
        MoEngage.initialiseDefaultInstance(new MoEngage.Builder(app, "app-id", DataCenter.DATA_CENTER_2).build(), SdkState.ENABLED);
        MoEPushHelper.getInstance().registerMessageListener(new MoEngageHelper.MoEngagePushListener());

        RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("push_from", "moengage").addData("gcm_title", "Tonight").addData("gcm_alert", "A new episode")
                .addData("gcm_webUrl", "magentatv://tv/live/detail/42").build();
        Robolectric.setupService(MoEFireBaseMessagingService.class).onMessageReceived(push);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Tonight", shadowOf(shown.get(0)).getContentTitle().toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(PushTracker.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(PushTracker.class, tap).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("EXTRA_TV_SHOW"));
    }
}
