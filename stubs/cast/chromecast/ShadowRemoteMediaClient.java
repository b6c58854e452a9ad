package chromecast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/, not the product's code) for the remote media client of a cast session: each
 * request goes to the stand-in Chromecast's receiver, and the receiver's new media status reaches the
 * registered callbacks and listeners on the main thread afterwards, as a status message would.
 */
@Implements(RemoteMediaClient.class)
public class ShadowRemoteMediaClient
{
    Chromecast device;
    private final List<RemoteMediaClient.Callback> callbacks = new ArrayList<>();
    private final List<RemoteMediaClient.Listener> listeners = new ArrayList<>();
    private final List<RemoteMediaClient.ProgressListener> progressListeners = new ArrayList<>();

    private PendingResult<RemoteMediaClient.MediaChannelResult> sent(boolean metadata)
    {
        for (RemoteMediaClient.Callback callback : new ArrayList<>(callbacks))
        {
            callback.onSendingRemoteMediaRequest();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            device.session.receive(device.appStatus());
            ShadowCastContext.get().showNotification(device.getMedia());
            for (RemoteMediaClient.Callback callback : new ArrayList<>(callbacks))
            {
                callback.onStatusUpdated();
                if (metadata)
                {
                    callback.onMetadataUpdated();
                }
            }
            for (RemoteMediaClient.Listener listener : new ArrayList<>(listeners))
            {
                listener.onStatusUpdated();
                if (metadata)
                {
                    listener.onMetadataUpdated();
                }
            }
            for (RemoteMediaClient.ProgressListener listener : new ArrayList<>(progressListeners))
            {
                listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
            }
        });
        // The request always succeeds at once here, with no error or custom data, whereas the real
        // client's result waits for the receiver's reply and can fail.
        return new Done<>(new RemoteMediaClient.MediaChannelResult()
        {
            @Override
            public MediaError getMediaError()
            {
                return null;
            }

            @Override
            public JSONObject getCustomData()
            {
                return null;
            }

            @Override
            public Status getStatus()
            {
                return new Status(0);
            }
        });
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo media, MediaLoadOptions options)
    {
        // Only the play position, autoplay and custom data of the options reach the receiver; the
        // real client also sends others, such as playback rate and active track ids.
        device.load(media, options.getPlayPosition(), options.getAutoplay(), options.getCustomData());
        return sent(true);
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> play()
    {
        device.setState(MediaStatus.PLAYER_STATE_PLAYING);
        return sent(false);
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> pause()
    {
        device.setState(MediaStatus.PLAYER_STATE_PAUSED);
        return sent(false);
    }

    @Implementation
    protected void togglePlayback()
    {
        if (isPlaying())
        {
            pause();
        }
        else
        {
            play();
        }
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> seek(MediaSeekOptions options)
    {
        // The resume state of the options is ignored, so playing or paused stays as it was; the
        // real client sends it and the receiver applies it.
        device.seek(options.getPosition());
        return sent(false);
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> stop()
    {
        device.stop();
        return sent(true);
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> setActiveMediaTracks(long[] trackIds)
    {
        // The track ids are ignored and the receiver's status stays the same, unlike the real
        // client, which asks the receiver to switch tracks.
        return sent(false);
    }

    @Implementation
    protected MediaInfo getMediaInfo()
    {
        return device.getMedia();
    }

    @Implementation
    protected MediaStatus getMediaStatus()
    {
        return device.getStatus();
    }

    @Implementation
    protected boolean hasMediaSession()
    {
        return device.getMedia() != null;
    }

    @Implementation
    protected int getPlayerState()
    {
        return device.getPlayerState();
    }

    @Implementation
    protected boolean isPlaying()
    {
        return device.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    @Implementation
    protected boolean isPaused()
    {
        return device.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    @Implementation
    protected boolean isBuffering()
    {
        return device.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    @Implementation
    protected boolean isLiveStream()
    {
        return device.getMedia() != null && device.getMedia().getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    @Implementation
    protected long getApproximateStreamPosition()
    {
        return device.getPosition();
    }

    @Implementation
    protected long getStreamDuration()
    {
        return device.getMedia() != null ? device.getMedia().getStreamDuration() : 0;
    }

    @Implementation
    protected void registerCallback(RemoteMediaClient.Callback callback)
    {
        callbacks.add(callback);
    }

    @Implementation
    protected void unregisterCallback(RemoteMediaClient.Callback callback)
    {
        callbacks.remove(callback);
    }

    @Implementation
    protected void addListener(RemoteMediaClient.Listener listener)
    {
        listeners.add(listener);
    }

    @Implementation
    protected boolean addProgressListener(RemoteMediaClient.ProgressListener listener, long periodMs)
    {
        // The period is ignored: listeners hear progress only after each request, not every
        // periodMs while playing as with the real client.
        return progressListeners.add(listener);
    }

    @Implementation
    protected void removeProgressListener(RemoteMediaClient.ProgressListener listener)
    {
        progressListeners.remove(listener);
    }

    @Implementation
    protected void removeListener(RemoteMediaClient.Listener listener)
    {
        listeners.remove(listener);
    }
}
