package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.resources.ViewIds;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import start.AppStart;

/**
 * The player's gestures and its watch over the user: a film left alone for long asks whether anyone still
 * watches, the Home press moves it to picture-in-picture, touches on the picture zoom it and set the volume.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerGesturesJobsTest
{
    /** After the inactivity limit (200 minutes by default) the player asks, and quitting closes it. */
    @Test
    public void anIdlePlayerAsksWhetherTheUserIsStillWatching() throws Exception
    {
        AppStart app = PlayerScreenJobsTest.playTheLongRoad();
        // paused, the short stand-in film doesn't end while the user is away
        app.current().findViewById(ViewIds.imageViewPause).performClick();
        assertFalse(app.visibleTexts().contains("Still watching overlay title"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(200));
        assertTrue(app.visibleTexts().toString(), app.waitForText("Still watching overlay title", 10000));
        app.click("Still watching overlay button quit");
        assertTrue(app.runUntil(a -> !(a.current() instanceof PlayerActivity), 10000));
    }

    /** The film in the player, playing past its first-time tutorial (shown once a process) if that shows. */
    private static AppStart playingPastTheTutorial() throws Exception
    {
        AppStart app = PlayerScreenJobsTest.playTheLongRoad();
        if (app.waitForText("Firsttime usage tutorial button done", 2000))
        {
            app.click("Firsttime usage tutorial button done");
        }
        assertTrue(app.runUntil(a -> PlayerScreenJobsTest.player(a).isPlaying(), 10000));
        return app;
    }

    /** On the Home press a playing film goes to picture-in-picture without its controls; its action pauses, closing the window ends the player. */
    @Test
    public void theHomePressMovesAPlayingFilmToPictureInPicture() throws Exception
    {
        // a phone that offers picture-in-picture
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        AppStart app = playingPastTheTutorial();
        PlayerActivity screen = (PlayerActivity) app.current();
        ActivityController<?> system = app.activities.get(screen);
        system.userLeaving();
        assertTrue(screen.isInPictureInPictureMode());
        screen.onPictureInPictureModeChanged(true, screen.getResources().getConfiguration());
        system.pause();
        assertEquals(View.GONE, PlayerScreenJobsTest.controller(app).getVisibility());
        // the window's pause action, as the system sends it
        screen.sendBroadcast(new Intent("media_control").setPackage(screen.getPackageName()).putExtra("control_type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlayerScreenJobsTest.player(app).getPlayWhenReady());
        // the user closes the window
        screen.onPictureInPictureModeChanged(false, screen.getResources().getConfiguration());
        system.stop();
        assertTrue(screen.isFinishing());
    }

    /** A touch of the given action at (x, y) on the screen. */
    private static void touch(View screen, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A double tap on the picture zooms it to fill the screen, a drag upwards raises the volume a step. */
    @Test
    public void aDoubleTapZoomsThePictureAndADragUpRaisesTheVolume() throws Exception
    {
        AppStart app = playingPastTheTutorial();
        View screen = app.current().getWindow().getDecorView();
        PlayerView picture = app.current().findViewById(ViewIds.magentaPlayerView);
        float x = screen.getWidth() / 2f, y = screen.getHeight() * 0.75f;
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, picture.getResizeMode());
        for (int tap = 0; tap < 2; tap++)
        {
            touch(screen, MotionEvent.ACTION_DOWN, x, y);
            touch(screen, MotionEvent.ACTION_UP, x, y);
        }
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, picture.getResizeMode());
        AudioManager audio = (AudioManager) app.current().getSystemService(Context.AUDIO_SERVICE);
        // the phone's media volume, halfway
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_MOVE, x, y - screen.getHeight() * 0.15f);
        touch(screen, MotionEvent.ACTION_UP, x, y - screen.getHeight() * 0.15f);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** After a touch that the system cancels, the next single tap is a tap again and leaves the picture's size alone. */
    @Test
    public void aTapAfterACancelledTouchDoesNotZoomThePicture() throws Exception
    {
        AppStart app = playingPastTheTutorial();
        View screen = app.current().getWindow().getDecorView();
        PlayerView picture = app.current().findViewById(ViewIds.magentaPlayerView);
        float x = screen.getWidth() / 2f, y = screen.getHeight() * 0.75f;
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_CANCEL, x, y);
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_UP, x, y);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, picture.getResizeMode());
    }
}
