/*
 * Callbacks for starting playback: cancellable API calls, then success or failure.
 */
package app.player;

public interface PlaybackCallback {

    void onApiCall(hu.sydator.commons.threading.Cancellable cancellable);

    void onPlaybackStarted();

    void onPlaybackFailedToStart(String errorCode);
}
