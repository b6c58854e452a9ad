/*
 * Process-wide singleton that holds the last playback status parsed from a receiver message.
 */
package cast;

public class CastStateHolder {

    private static final CastStateHolder instance = new CastStateHolder();

    public static CastStateHolder getInstance() {
        return instance;
    }

    public PlaybackStatus status;

    private CastStateHolder() {
    }

}
