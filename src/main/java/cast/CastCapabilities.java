/*
 * Reads what the receiver of the current cast session allows and caches it in plain fields.
 * refresh() first clears the playback type and every flag. It then fills the type from the "type"
 * key in the media info's custom data, and the five flags from the media status custom data, each
 * defaulting to false. The getters only return the cached values, so callers must call refresh()
 * before reading them to see current state.
 */
package cast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import de.meldalio.entertaintv.smartphone.utils.JsonUtils;

import org.json.JSONObject;

public class CastCapabilities {

    private PlaybackType playbackType;
    /**
     * Becomes true after any refresh() that found a remote media client, even when the media info
     * or status was missing.
     */
    private boolean loaded;
    private boolean pauseAvailable;
    private boolean instantRestartAvailable;
    private boolean forwardAvailable;
    private boolean timeShiftAvailable;
    private boolean rewindAvailable;

    private final Context context;

    public CastCapabilities(Context context) {
        this.context = context;
    }

    public PlaybackType getPlaybackType() {
        return playbackType;
    }

    public boolean isForwardAvailable() {
        return forwardAvailable;
    }

    public boolean isInstantRestartAvailable() {
        return instantRestartAvailable;
    }

    public boolean isPauseAvailable() {
        return pauseAvailable;
    }

    public boolean isRewindAvailable() {
        return rewindAvailable;
    }

    public boolean isTimeShiftAvailable() {
        return timeShiftAvailable;
    }

    public void refresh() {
        // Resetting first means an early return, or missing info or status, leaves no stale values
        // from an earlier session: the type is null and every flag is false.
        playbackType = null;
        loaded = false;
        pauseAvailable = false;
        rewindAvailable = false;
        forwardAvailable = false;
        timeShiftAvailable = false;
        instantRestartAvailable = false;

        RemoteMediaClient remoteMediaClient = CastUtils.getRemoteMediaClient(context);
        if (remoteMediaClient == null) {
            return;
        }

        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        if (mediaInfo != null) {
            // A missing key or an unrecognised name ends as null, because fromName catches the
            // failure and returns null.
            playbackType = PlaybackType.fromName(JsonUtils.getStringOrNull(mediaInfo.getCustomData(), "type"));
        }

        MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
        if (mediaStatus != null) {
            JSONObject statusJson = mediaStatus.getCustomData();
            if (statusJson != null) {
                pauseAvailable = JsonUtils.getBooleanOrDefault(statusJson, "isPauseAvailable", false);
                // The receiver uses abbreviated keys: isRwdAvailable backs rewind and
                // isFFwdAvailable backs forward.
                rewindAvailable = JsonUtils.getBooleanOrDefault(statusJson, "isRwdAvailable", false);
                forwardAvailable = JsonUtils.getBooleanOrDefault(statusJson, "isFFwdAvailable", false);
                timeShiftAvailable = JsonUtils.getBooleanOrDefault(statusJson, "isTimeShiftAvailable", false);
                instantRestartAvailable = JsonUtils.getBooleanOrDefault(statusJson, "isInstantRestartAvailable", false);
            }
        }
        loaded = true;
    }
}
