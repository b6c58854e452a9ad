/*
 * Maps each Android activity lifecycle callback to an ActivityState and writes it into the
 * WindowInsetsManager singleton, once registered as application lifecycle callbacks. Every
 * callback first refreshes the shared tablet, landscape and multi-window flags from the calling
 * activity. Only MainActivity and PlayerActivity also record a state, each in its own field.
 * Destroying MainActivity also sends a local "broadcast.app.killed" broadcast, and every resume
 * sends a fullscreen-return broadcast.
 */
package de.meldalio.entertaintv.smartphone.utils;

import hu.sydator.commons.widgets.BoolResources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.resources.BoolIds;

import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;

public class ActivityVisibilityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The flags are rewritten on every callback from any activity, so the singleton reflects
     * whichever activity reported last.
     */
    private void updateState(Activity activity, ActivityState state) {
        WindowInsetsManager.getInstance().setTablet(activity.getResources().getBoolean(BoolResources.isTablet));
        WindowInsetsManager.getInstance().setLandscape(activity.getResources().getBoolean(BoolIds.landscape));
        WindowInsetsManager.getInstance().setMultiWindow(activity.isInMultiWindowMode());
        if (activity instanceof MainActivity) {
            applyMainState(state);
            // Sent after the state is stored, so receivers that read getActivityState already see
            // NOT_EXIST.
            if (state == ActivityState.NOT_EXIST) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("broadcast.app.killed"));
            }
        } else if (activity instanceof PlayerActivity) {
            applyPlayerState(state);
        }
    }

    private void applyMainState(ActivityState state) {
        WindowInsetsManager.getInstance().setActivityState(state);
    }

    private void applyPlayerState(ActivityState state) {
        WindowInsetsManager.getInstance().setPlayerState(state);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        updateState(activity, ActivityState.INVISIBLE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        updateState(activity, ActivityState.VISIBLE);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        updateState(activity, ActivityState.VISIBLE);
        // Sent on every resume, whatever the activity type.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("broadcast.player.should.return.fullscreen"));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing already counts as INVISIBLE, before onStop runs.
        updateState(activity, ActivityState.INVISIBLE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        updateState(activity, ActivityState.INVISIBLE);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        updateState(activity, ActivityState.NOT_EXIST);
    }
}
