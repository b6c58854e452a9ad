/*
 * Handles two custom cast notification actions, instant restart and time shift, and leaves
 * standard actions to MediaIntentReceiver. A request proceeds only with a current session that has
 * a remote media client. The playing media's content id is looked up as a cached channel id and
 * turned into a live stream with action-specific custom data. After an asynchronous token refresh,
 * new media is loaded on the receiver with autoplay from position zero.
 */
package de.meldalio.entertaintv.smartphone.cast;

import app.core.ServiceLocator;

import app.player.PlayerStream;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.util.ServiceTools;

import cast.CastUtils;

import java.util.Locale;

import kotlin.Unit;

import org.json.JSONObject;

public class CastActionIntentReceiver extends MediaIntentReceiver {

  /**
   * The class-name prefix keeps the action strings unique, for example
   * "...CastActionIntentReceiver.action.ACTION_TIME_SHIFT".
   */
  private static final String ACTION_PREFIX = CastActionIntentReceiver.class.getName() + ".action.";
  public static final String INSTANT_RESTART_ACTION = ACTION_PREFIX + "ACTION_INSTANT_RESTART";
  public static final String TIME_SHIFT_ACTION = ACTION_PREFIX + "ACTION_TIME_SHIFT";

  /**
   * The content id doubles as the channel id. Without media info, the empty string is used.
   */
  private static String getMediaTitle(RemoteMediaClient media) {
    return media.getMediaInfo() != null ? media.getMediaInfo().getContentId() : "";
  }

  /**
   * The tokens argument is unused; only the refresh's completion matters. Action data goes into
   * the MediaInfo, while the load request carries separately built custom data.
   */
  private void loadMediaWithTokens(RemoteMediaClient remoteMediaClient, PlayerStream playerStream, JSONObject customData, Unit tokens) {
    MediaInfo mediaInfo = CastUtils.buildMediaInfo(playerStream, customData);
    loadMediaRequest(remoteMediaClient, mediaInfo, CastUtils.buildLoadCustomData());
  }

  /**
   * When the refresh fails, nothing is loaded.
   */
  private static void ignoreError(ServiceException e) {
    // token refresh failures are ignored
  }

  private void loadMediaRequest(RemoteMediaClient remoteMediaClient, MediaInfo mediaInfo, JSONObject customData) {
    // Every load autoplays from position zero.
    MediaLoadOptions request = new MediaLoadOptions.Builder()
            .setAutoplay(true)
            .setCustomData(customData)
            .setPlayPosition(0L)
            .build();

    Logger.debug("Chromecast", String.format(Locale.GERMAN, "Load request: %n customData = %s", customData == null ? "null" : customData));
    // The analytics event is tracked before the load is issued.
    ServiceLocator.analyticsService.trackEvent(EventHit.CAST_PLAYBACK);
    remoteMediaClient.load(mediaInfo, request);
  }

  private void handleCastAction(RemoteMediaClient remoteMediaClient, String action) {
    String mediaTitle = getMediaTitle(remoteMediaClient);
    // Without a cached channel, the action is dropped silently.
    HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(mediaTitle);
    if (channel != null) {
      final PlayerStream playerStream = PlayerStream.forLiveChannel(channel);
      JSONObject customData;

      if (INSTANT_RESTART_ACTION.equals(action)) {
        customData = CastUtils.buildOngoingInstantRestartData(playerStream);
      } else if (TIME_SHIFT_ACTION.equals(action)) {
        // Time shift starts at offset zero.
        customData = CastUtils.buildTimeShiftData(playerStream, 0L);
      } else {
        // Actions not exactly equal to either constant are ignored.
        return;
      }
      ServiceLocator.authManager
              .async().refreshSam3TokensForCast(
              (tokens) -> {
                loadMediaWithTokens(remoteMediaClient, playerStream, customData, tokens);
              },
              (e) -> {
                ignoreError(e);
              }

      );
    }
  }

  @Override
  protected void onReceiveOtherAction(Context context, String action, Intent intent) {
    SessionManager castSessionMgr = CastContext.getSharedInstance(context).getSessionManager();
    if (castSessionMgr.getCurrentCastSession() != null) {
      RemoteMediaClient remoteMediaClient = castSessionMgr.getCurrentCastSession().getRemoteMediaClient();
      if (remoteMediaClient != null) {
        // Only the two custom actions reach handleCastAction; the rest are ignored here.
        if (ServiceTools.containsAny(action, INSTANT_RESTART_ACTION, TIME_SHIFT_ACTION)) {
          handleCastAction(remoteMediaClient, action);
        }
      }
    }
  }
}
