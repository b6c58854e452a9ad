/*
 * Extends the Cast SDK mini controller so it tracks the remote media client of the current
 * session. On resume it looks up the client, registers a status callback and loads the cast image
 * into the icon view; on pause it unregisters that callback. Status updates are throttled to one
 * every four seconds. Each handled update refreshes the CastPlaybackTracker and then enables or
 * dims the play/pause toggle for live playback. When the view is created, the first child of the
 * inherited layout is removed and the icon view is widened.
 */
package de.meldalio.entertaintv.smartphone.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import de.meldalio.entertaintv.smartphone.R;
import cast.CastPlaybackTracker;
import cast.CastUtils;
import cast.PlaybackType;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import time.Clock;

import java.util.concurrent.TimeUnit;

public class MiniControllerFragment extends com.google.android.gms.cast.framework.media.widget.MiniControllerFragment {

    /**
     * Minimum gap between two handled status updates, 4000 ms.
     */
    private static final long MIN_UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(4);

    private CastPlaybackTracker castController;
    private RemoteMediaClient remoteMediaClient;
    /**
     * Clock time of the last handled status update; it starts at 0, so the first update normally
     * passes the throttle.
     */
    private long lastUpdateTime;

    private ImageView iconView;


    private void updatePlayPauseButton() {

        // The toggle is only adjusted for live content and once the view exists; otherwise it
        // keeps whatever state the SDK gave it.
        if (getView() == null || !castController.isLive()) {
            return;
        }

        View playPauseToggle = getView().findViewById(R.id.cast_button_type_play_pause_toggle);

        if (playPauseToggle != null) {
            // For example, live content without timeshift and without pause gives false, so the
            // toggle is disabled and drawn at 40% opacity.
            boolean isEnabled = (castController.getPlaybackType() == PlaybackType.LIVE && castController.isTimeShiftAvailable()) ||
                    castController.isPauseAvailable();

            playPauseToggle.setEnabled(isEnabled);
            playPauseToggle.setAlpha(isEnabled ? 1f : 0.4f);
        }
    }

    private RemoteMediaClient.Callback remoteMediaClientCallback = new RemoteMediaClient.Callback() {

        @Override
        public void onStatusUpdated() {
            long curTime = Clock.getInstance().currentTimeMillis();

            // Refresh the cast state at most once per interval
            if (curTime - lastUpdateTime > MIN_UPDATE_INTERVAL_MS) {

                // The check is strictly greater, so an update exactly 4000 ms after the last one
                // is skipped.
                lastUpdateTime = curTime;
                // The refresh must come before the button update, because the button reads the
                // tracker's fresh state.
                castController.refreshMediaState();
                updatePlayPauseButton();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracker is built here, before onResume can register the callback, so the callback
        // never sees a null tracker.
        castController = new CastPlaybackTracker(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) rootView;
            // Only a LinearLayout root loses its first child; any other root type is left
            // unchanged.
            linearLayout.removeView(linearLayout.getChildAt(0));
        }

        iconView = rootView.findViewById(R.id.icon_view);

        if (iconView != null) {
            // The icon is fixed at 114 dp, converted to pixels for the current display.
            AppUtils.setViewWidth(iconView, (int) AppUtils.dpToPx(114));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(remoteMediaClientCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The client is looked up again on every resume so the current session is used.
        remoteMediaClient = CastUtils.getRemoteMediaClient(this.getContext());

        if (remoteMediaClient != null) {
            // Unregistering first keeps the callback from being registered twice when a later
            // resume returns the same client.
            remoteMediaClient.unregisterCallback(remoteMediaClientCallback);
            remoteMediaClient.registerCallback(remoteMediaClientCallback);
            Uri imageUri = CastUtils.getCastImageUri(remoteMediaClient);

            if (imageUri != null) {
                ImageLoader.load(imageUri).into(iconView);
            }
        }
    }
}
