// Stand-in for the NPAW (Youbora) Media3 player adapter, which no registry serves: reads the playhead and
// rendition from the ExoPlayer it wraps; errors are reported nowhere.
package com.npaw.media3.exoplayer;

import android.content.Context;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

public class Media3ExoPlayerAdapter {

    private final Context context;
    private final ExoPlayer player;
    private boolean legacyBufferBehaviour;

    public Media3ExoPlayerAdapter(Context context, ExoPlayer player) {
        this.context = context;
        this.player = player;
    }

    public void enableLegacyBufferBehaviour(boolean enable) {
        legacyBufferBehaviour = enable;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void fireError(String code, String msg, String errorMetadata, Exception throwable) {
    }

    public void fireFatalError(String code, String msg, String errorMetadata, Exception exception) {
    }

    public Double getPlayhead() {
        return player != null ? player.getCurrentPosition() / 1000D : null;
    }

    public String getRendition() {
        Format format = player != null ? player.getVideoFormat() : null;
        return format != null ? format.width + "x" + format.height + "@" + format.bitrate : null;
    }
}
