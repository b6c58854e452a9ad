/*
 * Holds app-wide window state in a lazily created singleton. This state is the main and player
 * ActivityState, written by the lifecycle tracker, plus tablet, landscape and multi-window flags.
 * Static fields keep the bottom and top system insets, which the listeners built by
 * createInsetsListenerForActivity overwrite on each inset dispatch and which other code reads
 * through static getters. Each listener also forwards insets to WindowInsetsHolder, pads the main
 * content and the view, and repositions a visible Snackbar in the player.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.core3.SessionApplication;
import app.resources.DimenResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;

public class WindowInsetsManager {

    private static WindowInsetsManager instance;

    /**
     * Starts as the bottom navigation dimension from app resources; on API 27 and above, an inset
     * dispatch replaces it with the bottom system inset.
     */
    private static int bottomNavHeight = (int) SessionApplication.getAppContext().getResources().getDimension(DimenResources.bottom_navigation_height);

    /**
     * Stays 0 until an inset dispatch on API 27 or above.
     */
    private static int topInset = 0;

    private ActivityState activityState = ActivityState.NOT_EXIST;
    private ActivityState playerState = ActivityState.NOT_EXIST;

    private boolean isTablet;
    private boolean landscape;
    private boolean multiWindow;

    public static int getBottomNavigationHeight() {
        return bottomNavHeight;
    }

    public static WindowInsetsManager getInstance() {
        if (instance == null) {
            synchronized (WindowInsetsManager.class) {
                instance = new WindowInsetsManager();
            }
        }
        return instance;
    }

    public static int getTopInset() {
        return topInset;
    }

    public static OnApplyWindowInsetsListener createInsetsListener(Window window, boolean tablet, String activityName) {
        // With a null activity the Snackbar step never runs, since instanceof is false for null.
        return createInsetsListenerForActivity(window, tablet, activityName, null);
    }

    public static OnApplyWindowInsetsListener createInsetsListenerForActivity(Window window, boolean tablet, String activityName, Activity activity) {
        return new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                // Runs on every API level; the boolean tells the holder whether the listener
                // belongs to the splash screen.
                WindowInsetsHolder.getInstance().updateInsets(insets, SplashActivity.class.getSimpleName().equals(activityName));
                if (Build.VERSION.SDK_INT > 26) {
                    // One Insets value covering status bars, navigation bars and display cutout.
                    Insets i = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout());
                    bottomNavHeight = i.bottom;
                    topInset = i.top;

                    applyContentPadding(view);

                    adjustSnackbar(activity);

                    if (WebviewActivity.class.getSimpleName().equals(activityName)) {
                        view.setPadding(i.left, i.top, i.right, i.bottom);
                    } else {
                        // Example on a phone with insets left 0, top 63, right 0 and bottom 126:
                        // the root gets no padding and the content holder gets 126 at the bottom.
                        // Tablets also ignore side insets.
                        view.setPadding(tablet ? 0 : i.left, 0, tablet ? 0 : i.right, 0);
                    }

                    // Child views then receive consumed insets, so the padding applied here is
                    // what positions the content.
                    return WindowInsetsCompat.CONSUMED;
                } else {
                    // On older versions the insets are handed back to the default view handling.
                    ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), null);
                    return ViewCompat.onApplyWindowInsets(view, insets);
                }
            }

            private void applyContentPadding(View view) {
                View viewById = view.findViewById(ViewIds.mainContentHolder);
                if (viewById != null) {
                    viewById.setPadding(0, 0, 0, getBottomNavigationHeight());
                }
            }

            private void adjustSnackbar(Activity activity) {
                if (activity instanceof PlayerActivity &&
                    AppUtils.isActivityAlive(activity)) {
                    Snackbar snackbar = Snackbar.getInstance(activity);
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.adjustPosition(getBottomNavigationHeight());
                    }
                }
            }
        };
    }

    public ActivityState getActivityState() {
        return activityState;
    }

    public ActivityState getPlayerState() {
        return playerState;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isMultiWindow() {
        return multiWindow;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setActivityState(ActivityState state) {
        this.activityState = state;
    }

    public void setMultiWindow(boolean multiWindow) {
        this.multiWindow = multiWindow;
    }

    public void setPlayerState(ActivityState state) {
        this.playerState = state;
    }

    public void setTablet(boolean tablet) {
        isTablet = tablet;
    }

}
