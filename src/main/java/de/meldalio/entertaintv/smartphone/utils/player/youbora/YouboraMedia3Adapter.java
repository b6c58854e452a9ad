/*
 * Media3 ExoPlayer analytics adapter that enables legacy buffer behaviour on construction. It
 * wraps error metadata into the JSON payload built by YouboraOptionsFactory before both error
 * reports. It can report the playhead straight from the player position when asked.
 */
package de.meldalio.entertaintv.smartphone.utils.player.youbora;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import com.npaw.media3.exoplayer.Media3ExoPlayerAdapter;

public class YouboraMedia3Adapter extends Media3ExoPlayerAdapter {
    private boolean usePlayerPosition;

    public YouboraMedia3Adapter(Context context, ExoPlayer player) {
        super(context, player);
        enableLegacyBufferBehaviour(true);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public YouboraMedia3Adapter setUsePlayerPosition(boolean usePlayerPosition) {
        this.usePlayerPosition = usePlayerPosition;
        return this;
    }

    @Override
    public void fireError(String code, String msg, String errorMetadata, Exception throwable) { //Non Fatal Errors
        super.fireError(code, msg, YouboraOptionsFactory.buildErrorPayload(errorMetadata), throwable);
    }

    @Override
    public void fireFatalError(String code, String msg, String errorMetadata, Exception exception) {
        super.fireFatalError(code, msg, YouboraOptionsFactory.buildErrorPayload(errorMetadata), exception);
    }

    @Override
    public Double getPlayhead() {
        if (getPlayer() == null) {
            return super.getPlayhead();
        }
        if (usePlayerPosition) {
            // ExoPlayer reports milliseconds, and this converts them to seconds; for example,
            // 90500 becomes 90.5.
            return getPlayer().getCurrentPosition() / 1000D;
        }
        return super.getPlayhead();
    }

    @Override
    public String getRendition() {
        // Never returns null: a missing rendition is reported as "".
        return super.getRendition() != null ? super.getRendition() : "";
    }
}
