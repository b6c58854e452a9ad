package cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import app.callback.PlayerCallback;
import app.core.ServiceLocator;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import app.model.CastingInfo;
import app.player.PinOverlay;
import app.player.PlayerStream;
import app.resources.MenuIds;

import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.service.model.CastMessage;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.service.model.ati.CastHitParameters;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.tutorial.TutorialManager;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * The cast sender's helpers: the cast button, the current session, device and remote client, the
 * media and custom data loaded on the receiver, and the messages sent to it on the app namespace.
 */
public final class CastUtils {

    /** The namespace of the app's messages to and from the receiver. */
    public static final String NAMESPACE = "urn:x-cast:de.meldalio.entertaintv.cast";
    private static final String TAG = "Chromecast";

    private CastUtils() {
    }

    /** The receiver app of the control metadata; the default media receiver while none is known. */
    public static String getCastReceiverAppId() {
        ControlMetadata metadata = ServiceLocator.serviceRegistry.getControlMetadata();
        String appId = metadata != null ? metadata.getCastReceiverAppId() : null;
        return TextUtils.isEmpty(appId) ? CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID : appId;
    }

    /** Null when the device has no cast framework or no session runs. */
    private static CastSession currentSession(Context context) {
        try {
            return CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        } catch (RuntimeException e) {
            Logger.warn(TAG, e);
            return null;
        }
    }

    /** The remote client of the connected session, or null. */
    public static RemoteMediaClient getRemoteMediaClient(Context context) {
        CastSession session = currentSession(context);
        return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
    }

    /** The first image of the media playing on the receiver, or null. */
    public static Uri getCastImageUri(RemoteMediaClient remoteMediaClient) {
        MediaInfo mediaInfo = remoteMediaClient != null ? remoteMediaClient.getMediaInfo() : null;
        MediaMetadata metadata = mediaInfo != null ? mediaInfo.getMetadata() : null;
        return metadata != null && metadata.hasImages() ? metadata.getImages().get(0).getUrl() : null;
    }

    /** The id of the cast device of the current session, or null. */
    public static String fetchCastDeviceId() {
        CastSession session = currentSession(SessionApplication.getAppContext());
        CastDevice device = session != null ? session.getCastDevice() : null;
        return device != null ? device.getDeviceId() : null;
    }

    /** The device casting runs on, for the error and heartbeat reports. */
    public static CastingInfo buildCastConnectionInfo() {
        CastSession session = currentSession(SessionApplication.getAppContext());
        CastDevice device = session != null && session.isConnected() ? session.getCastDevice() : null;
        if (device == null) {
            return new CastingInfo(null);
        }
        RemoteMediaClient client = session.getRemoteMediaClient();
        return new CastingInfo(device.getModelName(), client != null && client.hasMediaSession(),
                device.getModelName(), device.getFriendlyName(), device.getDeviceVersion());
    }

    /**
     * Turns the menu's cast item into the cast button, adding the item from the cast menu (in the
     * menu's own themed context, as the context handed in may be the application's) when the menu
     * has none. Returns the item, or null when the device cannot cast.
     */
    public static MenuItem addCastMenuItem(Context context, Menu menu, int itemId) {
        if (menu.findItem(itemId) == null) {
            new SupportMenuInflater(((MenuBuilder) menu).getContext()).inflate(MenuIds.cast, menu);
        }
        try {
            MenuItem item = CastButtonFactory.setUpMediaRouteButton(context, menu, itemId);
            ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).setDialogFactory(new CastDialogFragment());
            return item;
        } catch (RuntimeException e) {
            Logger.warn(TAG, e);
            menu.findItem(itemId).setVisible(false);
            return null;
        }
    }

    /** The cast button of a toolbar, handed to the activity's cast delegate. */
    public static void addCastMenuItemForActivity(Context context, Menu menu, int itemId, BaseCastActivity activity) {
        MenuItem item = addCastMenuItem(context, menu, itemId);
        if (item != null && activity != null) {
            activity.handleCastMenuItem(item);
        }
    }

    /** Whether the channel's rights allow casting the playback type; VOD needs no channel. */
    public static boolean isCastAllowed(HuaweiChannel channel, PlaybackType type) {
        if (type == PlaybackType.VOD) {
            return true;
        }
        if (channel == null || type == null) {
            return false;
        }
        OttChannelService channels = ServiceLocator.huaweiService.channel().ott();
        switch (type) {
            case LIVE:
                return channels.isCastLiveAllowed(channel);
            case LIVE_TS:
                return channels.isCastTimeShiftAllowed(channel);
            case LIVE_IR:
                return channels.isCastInstantRestartAllowed(channel);
            default:
                return channels.isCastRecordingAllowed(channel);
        }
    }

    private static PlaybackType playbackTypeOf(PlayerStream stream) {
        if (stream.isVod()) {
            return PlaybackType.VOD;
        }
        if (stream.isRecording()) {
            return PlaybackType.NPVR;
        }
        return stream.isInstantRestart() ? PlaybackType.LIVE_IR : PlaybackType.LIVE;
    }

    private static JSONObject customData(PlayerStream stream, PlaybackType type) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type.name());
            data.put("contentId", stream.getContentId());
            data.put("url", stream.getUrl());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return data;
    }

    /** What the receiver plays: the stream's kind, content and URL. */
    public static JSONObject buildCustomData(PlayerStream stream) {
        return customData(stream, playbackTypeOf(stream));
    }

    /** A live channel in time shift, from startTime (epoch ms; 0 is the oldest point). */
    public static JSONObject buildTimeShiftData(PlayerStream stream, long startTime) {
        JSONObject data = customData(stream, PlaybackType.LIVE_TS);
        try {
            data.put("startTime", startTime);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return data;
    }

    /** The running programme of a live channel, restarted from its beginning. */
    public static JSONObject buildOngoingInstantRestartData(PlayerStream stream) {
        return customData(stream, PlaybackType.LIVE_IR);
    }

    /** The load request's data: who asks the receiver to play. */
    public static JSONObject buildLoadCustomData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", ServiceLocator.authManager.getUserId());
            data.put("senderDeviceId", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return data;
    }

    /**
     * The media the receiver loads: a live channel goes by its content id, which the sender reads
     * back as the channel id.
     */
    public static MediaInfo buildMediaInfo(PlayerStream stream, JSONObject customData) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, TextUtils.isEmpty(stream.getTitle()) ? "" : stream.getTitle());
        if (!TextUtils.isEmpty(stream.getSubtitle())) {
            metadata.putString(MediaMetadata.KEY_SUBTITLE, stream.getSubtitle());
        }
        if (!TextUtils.isEmpty(stream.getImageUrl())) {
            metadata.addImage(new WebImage(Uri.parse(stream.getImageUrl())));
        }
        boolean live = PlaybackType.isLive(playbackTypeOf(stream));
        return new MediaInfo.Builder(stream.getContentId() != null ? stream.getContentId() : stream.getUrl())
                .setStreamType(live ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/dash+xml")
                .setMetadata(metadata)
                .setCustomData(customData != null ? customData : buildCustomData(stream))
                .build();
    }

    private static void send(CastSession session, String command) {
        if (session == null || !session.isConnected()) {
            return;
        }
        JSONObject message = buildLoadCustomData();
        try {
            message.put("command", command);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        session.sendMessage(NAMESPACE, message.toString());
    }

    /** Introduces this sender to the receiver after connecting or replacing a device. */
    public static void sendSetupMessage(CastSession session) {
        send(session, "setup");
    }

    /** Tells the receiver to reload the parental settings. */
    public static void notifyParentalSettingsChanged(Activity activity) {
        send(currentSession(activity), "parentalSettingsChanged");
    }

    /** Shows the error a receiver message carries; other messages are left alone. */
    public static void handleErrorMessage(Activity activity, CastMessage message) {
        if (activity == null || message == null || TextUtils.isEmpty(message.getStatus())
                || !message.getStatus().toLowerCase().contains("error")) {
            return;
        }
        String text = !TextUtils.isEmpty(message.getCode()) ? LocalizedText.getError(message.getCode()).getBody() : message.getMessage();
        Snackbar.error(activity, text);
    }

    /** The ATI hit for connecting or disconnecting a cast device. */
    public static void sendPairingHit(CastHitParameters.Type type) {
        ServiceLocator.analyticsService.ati().handleEvent(EventHit.PAIRING, new CastHitParameters(type));
    }

    /** The receiver asks for the parental PIN: the sender checks it and lets the receiver play on. */
    public static void handlePinChallenge(final CastDelegate castManager) {
        if (castManager == null || castManager.getActivity() == null) {
            return;
        }
        new PinOverlay(castManager.getActivity()).checkPin(castManager.getActivity(), new PlayerCallback() {
            @Override
            public void pass() {
                send(castManager.getCurrentSession(), "pinVerified");
            }

            @Override
            public void fail(Object destination) {
                Logger.info(TAG, "PIN challenge not passed: " + destination);
            }
        });
    }

    /** Shows the cast tutorial once cast devices are around. */
    public static void scheduleTutorial(BaseCastActivity activity, boolean hasActionBar) {
        if (hasActionBar && activity.getCastMenuItem() != null) {
            TutorialManager.getInstance().showTutorial(activity, "chromecast", null);
        }
    }

    /**
     * The receiver keeps the bookmarks while casting: the sender reloads them once the receiver
     * has reported its last position.
     */
    public static void scheduleBookmarkUpdate() {
        ControlMetadata metadata = ServiceLocator.serviceRegistry.getControlMetadata();
        long delay = metadata != null && metadata.getCastReceiverConfig() != null
                ? TimeUnit.SECONDS.toMillis(metadata.getCastReceiverConfig().getBookmarkReportingInterval()) : 0;
        final Context context = SessionApplication.getAppContext();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast.npvr.bookmark.updated"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast.ngtv.bookmark"));
        }, delay);
    }
}
