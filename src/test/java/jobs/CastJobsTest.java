package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ViewIds;
import cast.CastControllerDialog;
import cast.CastUtils;
import chromecast.Chromecast;
import chromecast.ShadowCastButtonFactory;
import chromecast.ShadowCastContext;
import chromecast.ShadowNotificationOptionsBuilder;
import chromecast.ShadowRemoteMediaClient;
import chromecast.ShadowSessionManager;
import de.meldalio.entertaintv.smartphone.activities.CastExpandedControlsActivity;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.cast.CastActionIntentReceiver;
import start.AppStart;

import java.util.ArrayList;
import java.util.List;

/**
 * The cast jobs from the start, with the stand-in Chromecast (stubs/cast) in place of
 * the cast module of Google Play services and the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCastContext.class, ShadowSessionManager.class, ShadowRemoteMediaClient.class, ShadowCastButtonFactory.class, ShadowNotificationOptionsBuilder.class})
public class CastJobsTest
{
    /**
     * Opens the film's details, plays it, taps the player's cast button and picks the Chromecast in
     * the route chooser.
     */
    static AppStart castTheFilm() throws Exception
    {
        AppStart app = BrowseJobsTest.mainScreen();
        app.waitForText("The Long Road", 20000);
        app.click("The Long Road");
        assertTrue(app.waitForText("Details watch now", 10000));
        app.click("Details watch now");
        assertTrue(app.waitFor(PlayerActivity.class, 10000));
        Toolbar toolbar = app.current().findViewById(ViewIds.toolbar);
        assertTrue(toolbar.getMenu().findItem(ViewIds.menuCast).getActionView().performClick());
        assertTrue(app.runUntil(a -> ShadowDialog.getLatestDialog() != null && AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Chromecast.NAME) != null, 5000));
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list)).clickFirstItemContainingText(Chromecast.NAME);
        assertTrue(app.current().toString(), app.waitFor(CastExpandedControlsActivity.class, 10000));
        return app;
    }

    /** The cast framework takes its options from the provider that the manifest names. */
    @Test
    public void castOptionsComeFromTheManifestsProvider() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        CastOptions options = CastContext.getSharedInstance(app.current()).getCastOptions();
        assertEquals(CastUtils.getCastReceiverAppId(), options.getReceiverApplicationId());
        assertEquals(CastExpandedControlsActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());
        assertEquals(CastActionIntentReceiver.class.getName(), options.getCastMediaOptions().getMediaIntentReceiverClassName());
    }

    /**
     * A session started from the player loads the film on the receiver and closes the local player;
     * the cast button, now connected, opens the app's controller dialog.
     */
    @Test
    public void castingFromThePlayerLoadsTheFilmOnTheReceiver() throws Exception
    {
        AppStart app = castTheFilm();
        assertEquals("VOD", ShadowCastContext.chromecast().getMedia().getCustomData().getString("type"));
        assertTrue(app.runUntil(a -> a.activities.keySet().stream().noneMatch(s -> s instanceof PlayerActivity && !s.isFinishing()), 5000));
        Toolbar toolbar = app.current().findViewById(ViewIds.toolbar);
        assertTrue(toolbar.getMenu().findItem(ViewIds.menuCast).getActionView().performClick());
        assertTrue(app.runUntil(a -> ShadowDialog.getLatestDialog() instanceof CastControllerDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    /** The expanded controls show the cast film, and their play/pause button pauses it on the receiver. */
    @Test
    public void expandedControlsShowTheFilmAndPauseIt() throws Exception
    {
        AppStart app = castTheFilm();
        assertTrue(app.visibleTexts().toString(), app.waitForText("The Long Road", 5000));
        app.current().findViewById(ViewIds.imageViewPlay).performClick();
        assertTrue(app.runUntil(a -> CastContext.getSharedInstance().getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPaused(), 5000));
    }

    /** The cast notification shows the film with the VOD buttons; its stop button ends casting. */
    @Test
    public void notificationShowsTheFilmAndStopsCasting() throws Exception
    {
        AppStart app = castTheFilm();
        NotificationManager manager = app.current().getSystemService(NotificationManager.class);
        assertTrue(app.runUntil(a -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> "The Long Road".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))), 5000));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        List<String> buttons = new ArrayList<>();
        for (Notification.Action action : notification.actions)
        {
            buttons.add(action.title.toString());
        }
        assertEquals(List.of("Rewind", "Toggle", "Forward", "StopCast"), buttons);
        notification.actions[3].actionIntent.send();
        assertTrue(app.runUntil(a -> CastContext.getSharedInstance().getSessionManager().getCurrentCastSession() == null, 5000));
    }
}
