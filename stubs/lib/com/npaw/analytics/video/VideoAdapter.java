// Stand-in for the NPAW (Youbora) video adapter, which no registry serves: holds the player adapter and its state.
package com.npaw.analytics.video;

import com.npaw.core.options.AnalyticsOptions;
import com.npaw.media3.exoplayer.Media3ExoPlayerAdapter;

import java.util.Map;

public class VideoAdapter {

    private final AnalyticsOptions options;
    private Media3ExoPlayerAdapter playerAdapter;
    private boolean destroyed;

    public VideoAdapter(AnalyticsOptions options) {
        this.options = options;
    }

    public void setPlayerAdapter(Media3ExoPlayerAdapter playerAdapter) {
        this.playerAdapter = playerAdapter;
    }

    public Media3ExoPlayerAdapter getPlayerAdapter() {
        return playerAdapter;
    }

    /**
     * Does nothing here, whereas the NPAW adapter reports the named event with its dimensions.
     */
    public void fireEvent(String eventName, Map<String, String> dimensions) {
    }

    public void destroy() {
        playerAdapter = null;
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isDestroying() {
        return false;
    }
}
