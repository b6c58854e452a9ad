/*
 * Callbacks fired by CastPlaybackTracker.refreshState when the content id or playback type
 * changes.
 */
package cast;

public interface PlaybackStateListener {

    void onChannelChanged();

    void onPlaybackTypeChanged(PlaybackType previousValue, PlaybackType newValue);
}
