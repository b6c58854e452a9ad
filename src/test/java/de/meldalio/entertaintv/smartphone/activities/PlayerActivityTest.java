package de.meldalio.entertaintv.smartphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.Player;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.ServiceLocator;
import app.player.PlaybackResolver;
import app.player.PlayerStream;
import app.player.SignedInApp;
import backends.StandInServers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.smartphone.components.player.LivePlayerController;
import de.meldalio.entertaintv.smartphone.components.player.VodPlayerController;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;

/** The player as the app opens it: a live channel, a VOD asset from its bookmark, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = SignedInApp.start();
    }

    /** Opens the player the app started from the screen. */
    private PlayerActivity openPlayer(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
    }

    @Test
    public void watchLiveLoadsTheChannelsStream() throws Exception {
        Activity screen = Robolectric.setupActivity(AppCompatActivity.class);
        HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelList().get(0);

        ChannelHelper.playChannel(screen, channel, null);
        PlayerActivity player = openPlayer(screen);

        assertTrue(SignedInApp.runUntil(() -> player.player.getPlaybackState() == Player.STATE_READY, 15_000));
        assertTrue(player.playerController instanceof LivePlayerController);
        assertEquals(servers.getBaseUrl() + "/media/" + channel.getContentId() + "/index.mpd",
                player.player.getCurrentMediaItem().localConfiguration.uri.toString().replaceAll("\\?.*", ""));
    }

    @Test
    public void vodPlaysFromTheBookmark() throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(servers.getBaseUrl() + "/vod/bookmarks/1001").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("position=6".getBytes(StandardCharsets.UTF_8));
        assertEquals(204, put.getResponseCode());
        Activity screen = Robolectric.setupActivity(AppCompatActivity.class);

        new PlaybackResolver(screen, servers.getBaseUrl() + "/vod/assetdetails/1001", result -> { }).start();
        assertTrue(SignedInApp.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10_000));
        PlayerActivity player = openPlayer(screen);

        assertTrue(SignedInApp.runUntil(() -> player.player.getPlaybackState() == Player.STATE_READY
                && player.player.getCurrentPosition() >= 6000, 15_000));
        assertTrue(player.playerController instanceof VodPlayerController);
    }

    @Test
    public void aRefusedLiveStreamIsResolvedAgainOnAnotherNode() throws Exception {
        Activity screen = Robolectric.setupActivity(AppCompatActivity.class);
        HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelList().get(1);

        PlayerActivity.startPlayer(screen, PlayerStream.forLiveChannel(channel).setUrl(servers.getBaseUrl() + "/media/refused/index.mpd"));
        PlayerActivity player = openPlayer(screen);

        assertTrue(SignedInApp.runUntil(() -> player.player.getPlaybackState() == Player.STATE_READY, 15_000));
        assertTrue(player.player.getCurrentMediaItem().localConfiguration.uri.getPath().startsWith("/media/" + channel.getContentId() + "/"));
    }
}
