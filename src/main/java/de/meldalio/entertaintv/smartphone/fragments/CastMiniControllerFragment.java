/*
 * Extends the Cast mini controller so that live playback shows a horizontal progress bar and a
 * play/pause button whose enabled state follows the live capabilities. onCreate builds the
 * CastPlaybackTracker. onCreateView then removes the first child of the inflated layout, widens
 * the icon, positions the stock progress bar, adds the horizontal bar and draws progress and icon
 * once. onResume looks up the current RemoteMediaClient and registers the single listener, which
 * onPause removes. Each status update redraws progress, and at most once every four seconds also
 * refreshes the tracker and the button. The two bars alternate: the stock bar shows when playback
 * is not live, the horizontal one when it is.
 */
package de.meldalio.entertaintv.smartphone.fragments;

import time.Clock;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;

import logging.Logger;

import app.resources.DimenResources;
import app.resources.ViewIds;

import cast.CastPlaybackTracker;
import cast.CastUtils;
import cast.LiveProgress;
import cast.PlaybackType;
import com.google.android.gms.cast.framework.R;

import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import java.util.concurrent.TimeUnit;

/**
 * This class inherits from {@link MiniControllerFragment} in order to show the live progress
 * and update the play/pause button.
 */
public class CastMiniControllerFragment extends MiniControllerFragment {
    public static final String TAG = "CastMiniControllerFragment";

    /**
     * Minimum gap of 4000 ms between tracker refreshes; progress is redrawn on every status update
     * regardless.
     */
    private static final long updateIntervalMillis = TimeUnit.SECONDS.toMillis(4);

    private ImageView iconView;

    private CastPlaybackTracker castPlayer;
    private ProgressBar progressBar;
    /**
     * Starts at 0, so the first status update after creation passes the interval check and
     * refreshes at once.
     */
    private long lastUpdateMillis;
    private RemoteMediaClient remoteMediaClient;

    /**
     * One final listener instance, so every unregisterCallback and registerCallback call in onPause and onResume gets the same
     * object.
     */
    private final RemoteMediaClient.Callback progressListener = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            long nowMillis = Clock.getInstance().currentTimeMillis();
            // Strictly greater than the interval: with the last refresh at 10000 and now 13000,
            // the gap of 3000 skips the refresh and only updateProgress runs.
            if (nowMillis - lastUpdateMillis > updateIntervalMillis) {
                lastUpdateMillis = nowMillis;
                castPlayer.refreshMediaState();
                updatePlayPauseButton();
            }
            updateProgress();
        }
    };

    private ProgressBar horizontalProgressBar;

    /**
     * Gives the bar full width, a fixed height from the cast_progressbar_height dimension and
     * bottom alignment within a RelativeLayout parent, with the padding removed.
     */
    private void layoutProgressBar(ProgressBar progressBar) {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(DimenResources.cast_progressbar_height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setPadding(0, 0, 0, 0);
    }

    /**
     * Does nothing without an icon view or an image URI.
     */
    private void loadIcon() {
        if (iconView == null) return;

        Uri imageUri = CastUtils.getCastImageUri(remoteMediaClient);

        // Before onResume has stored a client, the field is null, so the client is looked up
        // through the icon's context instead.
        if (imageUri == null) {
            imageUri = CastUtils.getCastImageUri(CastUtils.getRemoteMediaClient(iconView.getContext()));
        }
        if (imageUri != null) {
            ImageLoader.load(imageUri)
                    .into(iconView);
        }
    }

    private void updatePlayPauseButton() {
        // The button is only changed during live playback; otherwise it is left as the base
        // controller sets it.
        if (getView() != null && castPlayer.isLive()) {
            final View playPauseButton = getView().findViewById(R.id.cast_button_type_play_pause_toggle);
            if (playPauseButton != null) {
                // Enabled for live playback with time shift, or whenever pause is available; a
                // disabled button is drawn at 40% opacity.
                boolean enabled = (castPlayer.getPlaybackType() == PlaybackType.LIVE && castPlayer.isTimeShiftAvailable()) || castPlayer.isPauseAvailable();
                playPauseButton.setEnabled(enabled);
                playPauseButton.setAlpha(enabled ? 1.0f : 0.4f);
            }
        }
    }

    private void updateProgress() {
        if (castPlayer.isLive()) {
            // Creates the horizontal bar lazily, because the first status update can arrive after
            // a session turned live even though the view was built while it was not.
            if (horizontalProgressBar == null && getView() != null) {
                addProgressBar(getView());
            }

            LiveProgress liveProgress = castPlayer.getLiveProgress();
            // The bar's range is the duration in seconds and its value the progress position from
            // LiveProgress.
            int pr = liveProgress.getProgressPosition();
            int max = liveProgress.getDurationSeconds();
            Logger.debug(TAG, "pr: " + pr + " max: " + max );
            if (horizontalProgressBar != null) {
                horizontalProgressBar.setProgress(pr);
                horizontalProgressBar.setMax(max);
            }
            setProgressVisibility(true);
        } else {
            setProgressVisibility(false);
        }
    }

    private void addProgressBar(View rootView) {
        // The bar is only added to a LinearLayout root during live playback; in every other case
        // the stock bar is shown instead.
        if ((rootView instanceof LinearLayout) && (castPlayer.isLive())) {
            final LinearLayout root = (LinearLayout) rootView;

            if (horizontalProgressBar == null) {
                this.horizontalProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
                layoutProgressBar(horizontalProgressBar);
                horizontalProgressBar.setPadding(0, 0, 0, 0);
                root.addView(horizontalProgressBar);
            }
            setProgressVisibility(true);
        } else {
            setProgressVisibility(false);
        }
    }

    private void setProgressVisibility(boolean visible) {
        if (progressBar != null) {
            // The flag is inverted for the stock bar: passing true hides the stock bar and shows
            // the horizontal one.
            progressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (horizontalProgressBar != null) {
            horizontalProgressBar.setVisibility(!visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        castPlayer = new CastPlaybackTracker(getContext());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view instanceof LinearLayout) {
            final LinearLayout root = (LinearLayout) view;
            // Drops the root's first child view before the icon and progress bars are set up.
            root.removeView(root.getChildAt(0));
        }

        iconView = view.findViewById(R.id.icon_view);
        if (iconView != null) {
            // Forces the icon to a width of 114 dp, converted to pixels.
            AppUtils.setViewWidth(iconView, (int) AppUtils.dpToPx(114));
        }

        progressBar = view.findViewById(ViewIds.progressBar);
        layoutProgressBar(progressBar);


        addProgressBar(view);

        updateProgress();
        loadIcon();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The client reference is kept after pausing; onResume replaces it.
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(progressListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client is looked up again on every resume so the current session is used.
        remoteMediaClient = CastUtils.getRemoteMediaClient(getContext());

        if (remoteMediaClient != null) {
            // Unregistering first means the listener is never registered twice on the same client
            // when onResume runs again without a matching onPause.
            remoteMediaClient.unregisterCallback(progressListener);
            remoteMediaClient.registerCallback(progressListener);
            loadIcon();
        }
    }
}
