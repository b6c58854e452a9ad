/*
 * Tracks the state of the media playing on the cast receiver: capabilities, custom status and
 * media-info JSON, live progress, the current content id, and whether that channel can be
 * recorded. refreshMediaState() is the entry point. It fetches the remote client lazily, refreshes
 * the capabilities, updates live progress for live or NPVR content, and stores the JSON. It then
 * calls refreshState(), which compares the old and new content id and playback type and notifies
 * the listener. Most getters read cached values, so they reflect the last refresh.
 */
package cast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;

import java.util.Objects;

import org.json.JSONObject;

public class CastPlaybackTracker {

    private Context context;
    private JSONObject statusJson;
    private JSONObject mediaInfoJson;
    private LiveProgress liveProgress;
    private CastCapabilities capabilities;
    private PlaybackStateListener listener;
    private PlaybackType playbackType;
    private String channelId;
    private boolean recordingAvailable;
    private boolean recordingChecked;
    /**
     * Fetched lazily by isLive() and refreshMediaState(). It stays null until one of them finds a
     * client, and is not fetched again after that.
     */
    private RemoteMediaClient remoteMediaClient;

    public CastPlaybackTracker(Context context) {
        this(context, null);
    }

    public CastPlaybackTracker(Context context, PlaybackStateListener listener) {
        // The application context is stored, while CastCapabilities receives the context exactly
        // as passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.capabilities = new CastCapabilities(context);
        this.liveProgress = new LiveProgress();
    }

    public String getChannelId() {
        return channelId;
    }

    public JSONObject getMediaInfoJson() {
        return mediaInfoJson;
    }

    public LiveProgress getLiveProgress() {
        return liveProgress;
    }

    public JSONObject getStatusJson() {
        return statusJson;
    }

    public PlaybackType getPlaybackType() {
        return playbackType;
    }

    /**
     * Requires remoteMediaClient to be non-null, so it is meant to run after refreshMediaState()
     * has found a client. The playback type comes from the capabilities as last refreshed.
     */
    public void refreshState() {
        PlaybackType oldValue = playbackType;
        playbackType = capabilities.getPlaybackType();

        String oldId = channelId;
        if (remoteMediaClient.getMediaInfo() != null) {
            channelId = remoteMediaClient.getMediaInfo().getContentId();
            // If the id changes, recordingChecked becomes false and isRecordingAvailable looks it
            // up again. For example, old id A and new id B clear the check, while the same id
            // keeps the earlier result.
            recordingChecked = recordingChecked && Objects.equals(channelId, oldId);
            if (!Objects.equals(channelId, oldId) && listener != null) {
                listener.onChannelChanged();
            }
        }

        // Compares enum identity, so a change from null to VOD or from VOD to null also notifies
        // the listener.
        if (oldValue != playbackType && listener != null) {
            listener.onPlaybackTypeChanged(oldValue, playbackType);
        }
    }

    public boolean isForwardAvailable() {
        return capabilities.isForwardAvailable();
    }

    public boolean isInstantRestartAvailable() {
        // Only live content can offer instant restart, whatever the receiver reports.
        if (!isLive()) {
            return false;
        }

        return capabilities.isInstantRestartAvailable();
    }

    /**
     * Prefers the type from the last refresh, under which VOD and NPVR are not live. With no type,
     * it falls back to the stream type of the media info, and it gives false when there is no
     * client or no media info.
     */
    public boolean isLive() {
        if (playbackType != null) {
            return PlaybackType.isLive(playbackType);
        }

        if (remoteMediaClient == null) {
            remoteMediaClient = CastUtils.getRemoteMediaClient(context);
        }

        if (remoteMediaClient != null) {
            MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
            if (mediaInfo != null) {
                return mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
            }
        }

        return false;
    }

    public boolean isPauseAvailable() {
        return capabilities.isPauseAvailable();
    }

    public boolean isNpvr() {
        return playbackType == PlaybackType.NPVR;
    }

    /**
     * The result is cached per content id. The service lookup runs only on the first call or after
     * the id changes. A channel missing from the service cache counts as not recordable.
     */
    public boolean isRecordingAvailable() {
        if (!isLive()) {
            return false;
        }

        if (remoteMediaClient == null || remoteMediaClient.getMediaInfo() == null) {
            return false;
        }

        String newChannelId = remoteMediaClient.getMediaInfo().getContentId();
        if (recordingChecked && Objects.equals(newChannelId, channelId)) {
            return recordingAvailable;
        }

        channelId = newChannelId;
        recordingChecked = true;
        EntertainTvServices services = ServiceLocator.huaweiService;
        HuaweiChannel channel = services.channel().ott().getCachedChannelById(channelId);

        if (channel != null) {
            // The assignment both caches the answer and returns it.
            return recordingAvailable = services.channel().ott().isRecordingAvailable(channel);
        }

        return recordingAvailable = false;
    }

    public boolean isRewindAvailable() {
        return capabilities.isRewindAvailable();
    }

    public boolean isTimeShiftAvailable() {
        if (!isLive()) {
            return false;
        }
        return capabilities.isTimeShiftAvailable();
    }

    public boolean isVod() {
        return playbackType == PlaybackType.VOD;
    }

    /**
     * Does nothing while no client is available, leaving all cached state as it was.
     */
    public void refreshMediaState() {
        if (remoteMediaClient == null) {
            remoteMediaClient = CastUtils.getRemoteMediaClient(context);
        }

        if (remoteMediaClient == null) {
            return;
        }

        capabilities.refresh();

        MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
        if (mediaStatus != null) {
            statusJson = mediaStatus.getCustomData();

            PlaybackType newType = capabilities.getPlaybackType();
            // Liveness uses the type just refreshed and falls back to the stream type of the media
            // info when the type is unknown.
            boolean live = newType != null ? PlaybackType.isLive(newType)
                    : remoteMediaClient.getMediaInfo() != null
                            && remoteMediaClient.getMediaInfo().getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
            // PlaybackType.isLive counts NPVR as not live, but NPVR still needs the progress
            // ranges.
            if (live || newType == PlaybackType.NPVR) {
                liveProgress.updateFromStatus(remoteMediaClient.getMediaStatus(), capabilities.getPlaybackType());
            }
        } else {
            statusJson = null;
        }

        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        if (mediaInfo != null) {
            mediaInfoJson = mediaInfo.getCustomData();
        } else {
            mediaInfoJson = null;
        }

        // Runs last, so the listener callbacks see the new JSON and progress values.
        refreshState();
    }
}
