package chromecast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/, not the product's code) for a Chromecast on the phone's network and the receiver
 * app that it runs: a media route of the cast category that the route chooser lists, and a receiver
 * that plays what it is asked to load, keeps its player state and position (moving while it plays),
 * reports them as the receiver's media status (with the capabilities of the kind of stream in its
 * custom data), and keeps the messages that the sender sends on the app's namespace.
 */
public class Chromecast extends MediaRouteProvider
{
    public static final String ROUTE_ID = "chromecast-living-room";
    public static final String NAME = "Living Room TV";

    /** The messages that reached the receiver: namespace, then the message. */
    public final List<String[]> messages = new ArrayList<>();

    /** The session of the sender that the receiver talks to. */
    StandInCastSession session;
    private MediaInfo media;
    private JSONObject loadData;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long playingSince;
    private int mediaSessionId;

    Chromecast(Context context, MediaRouteSelector selector)
    {
        super(context);
        IntentFilter filter = new IntentFilter();
        for (String category : selector.getControlCategories())
        {
            filter.addCategory(category);
        }
        setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder(ROUTE_ID, NAME)
                        .addControlFilter(filter)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                        .setEnabled(true)
                        .build())
                .build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId)
    {
        return new RouteController()
        {
        };
    }

    public MediaInfo getMedia()
    {
        return media;
    }

    /** The custom data of the last load request. */
    public JSONObject getLoadData()
    {
        return loadData;
    }

    void load(MediaInfo media, long position, boolean autoplay, JSONObject customData)
    {
        this.media = media;
        this.loadData = customData;
        this.position = position;
        mediaSessionId++;
        setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
    }

    void setState(int state)
    {
        position = getPosition();
        playerState = state;
        playingSince = SystemClock.uptimeMillis();
    }

    void seek(long position)
    {
        this.position = position;
        playingSince = SystemClock.uptimeMillis();
    }

    void stop()
    {
        media = null;
        setState(MediaStatus.PLAYER_STATE_IDLE);
    }

    /** What the receiver app tells its senders on its own namespace along with each media status. */
    String appStatus()
    {
        return media == null ? "{\"status\":\"idle\"}" : "{\"status\":\"playback\"}";
    }

    int getPlayerState()
    {
        return playerState;
    }

    long getPosition()
    {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING ? position + SystemClock.uptimeMillis() - playingSince : position;
    }

    /** The media as the receiver describes it in its status (Cast media protocol's MediaInformation). */
    private JSONObject mediaJson() throws JSONException
    {
        JSONObject metadata = new JSONObject().put("metadataType", media.getMetadata().getMediaType())
                .put("title", media.getMetadata().getString(MediaMetadata.KEY_TITLE))
                .put("subtitle", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        JSONArray images = new JSONArray();
        for (WebImage image : media.getMetadata().getImages())
        {
            images.put(new JSONObject().put("url", image.getUrl().toString()));
        }
        return new JSONObject().put("contentId", media.getContentId())
                .put("streamType", media.getStreamType() == MediaInfo.STREAM_TYPE_LIVE ? "LIVE" : "BUFFERED")
                .put("contentType", media.getContentType())
                .put("metadata", metadata.put("images", images))
                .put("customData", media.getCustomData());
    }

    /** The receiver's media status, null while it has no media. */
    MediaStatus getStatus()
    {
        if (media == null)
        {
            return null;
        }
        try
        {
            String type = media.getCustomData() != null ? media.getCustomData().optString("type") : "";
            boolean live = "LIVE".equals(type);
            JSONObject capabilities = new JSONObject()
                    .put("isPauseAvailable", !live).put("isRwdAvailable", !live).put("isFFwdAvailable", !live)
                    .put("isTimeShiftAvailable", live).put("isInstantRestartAvailable", live);
            String[] states = {"UNKNOWN", "IDLE", "PLAYING", "PAUSED", "BUFFERING", "LOADING"};
            return new MediaStatus(new JSONObject()
                    .put("mediaSessionId", mediaSessionId)
                    .put("playerState", states[playerState])
                    .put("playbackRate", 1)
                    .put("currentTime", getPosition() / 1000.0)
                    .put("supportedMediaCommands", 15)
                    .put("volume", new JSONObject().put("level", 1).put("muted", false))
                    .put("customData", capabilities)
                    .put("media", mediaJson()));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
