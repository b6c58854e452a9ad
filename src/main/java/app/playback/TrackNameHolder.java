package app.playback;

/**
 * The name of the video track found in a downloaded stream's files, kept for matching it against
 * the manifest's representations.
 */
public final class TrackNameHolder {

    public static String videoTrackName;

    private TrackNameHolder() {
    }
}
