/*
 * Supplies ATI hit parameters for live TV, instant restart and time-shift playback on top of
 * AtiPlayerTracker. setPlayerData resolves the channel and physical channel codes from the stream
 * and picks the initial playback action. For plain live TV it may also fill the program from the
 * EPG cache, then rebuilds the rich media parameters. setPlaybackAction sends a stop event before
 * some action changes and can immediately send page and play hits for the new one. The page
 * parameters hide program code and start time depending on the current action.
 */
package app.core;

import app.player.PlayerStream;

import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.StreamingQuality;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.LiveHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.LiveRichMediaParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.PlaybackAction;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.AtiPlayerTracker;
import de.meldalio.entertaintv.services.util.EpgCache;

import java.util.concurrent.TimeUnit;

public class LivePlayerTracker extends AtiPlayerTracker<PlayerStream> {

    private String channelCode;
    private String physicalChannelCode;
    private String programCode;
    /**
     * -1 marks "no program start known"; setBill restores it when given null.
     */
    private long programStartTime = -1L;
    private HitParameters richMediaParameters;

    public LivePlayerTracker(AtiTracker analytics, PlayerStream playerStream) {
        super(analytics, playerStream);
    }

    /**
     * Label sent in the rich media parameters: "IR" for instant restart, "TSTV" for time-shift,
     * "LiveTV" for anything else including a null action.
     */
    private String playbackTypeName() {
        if (playbackAction == PlaybackAction.WATCH_IR) {
            return "IR";
        } else if (playbackAction == PlaybackAction.WATCH_TS) {
            return "TSTV";
        } else {
            return "LiveTV";
        }
    }

    public void setBill(HuaweiPlayBill bill) {
        if (bill != null) {
            this.programCode = bill.getExternalContentCode();
            // Stored in seconds, truncated; a bill starting at 1500999 ms gives 1500.
            this.programStartTime = TimeUnit.MILLISECONDS.toSeconds(bill.getStartMillis());
        } else {
            this.programCode = null;
            this.programStartTime = -1L;
        }
    }

    /**
     * The source may be a channel or a play bill; for a bill the channel comes from the cached
     * channel list by its channel id. When neither yields a channel, the previous channelCode is
     * kept.
     */
    @Override
    public void setPlayerData(PlayerStream playerStream) {
        HuaweiChannel channel = null;
        Object streamSource = playerStream.getSource();
        if (streamSource instanceof HuaweiChannel) {
            channel = (HuaweiChannel) streamSource;
        } else if (streamSource instanceof HuaweiPlayBill) {
            HuaweiPlayBill bill = (HuaweiPlayBill) streamSource;
            channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(bill.getChannelid());
        }
        if (channel != null) {
            channelCode = channel.getExternalCode();
        }
        // Only the first call chooses the action; later calls keep whatever action is set,
        // including one from setPlaybackAction.
        if (playbackAction == null) {
            playbackAction = playerStream.isInstantRestart() ? PlaybackAction.WATCH_IR : PlaybackAction.WATCH_LIVE_TV;
            // Only live TV with a known channel and no program yet asks the EPG cache for the
            // ongoing program, so an explicitly set bill is not overwritten.
            if (playbackAction == PlaybackAction.WATCH_LIVE_TV && channel != null && programCode == null) {
                setBill(EpgCache.getInstance().getOngoingProgram(channel.getContentId()));
            }
        }
        String channelDefinition = StreamingQuality.fromName(playerStream.getQuality()).toChannelDefinition();
        // The stream's quality name is mapped to a channel definition to choose which physical
        // channel's code is reported; a null result keeps the previous code.
        HuaweiPhysicalChannel physicalChannel = ServiceLocator.huaweiService.channel().ott().getPlayablePhysicalChannel(channel, channelDefinition);
        if (physicalChannel != null) {
            physicalChannelCode = physicalChannel.getExternalCode();
        }
        // Rebuilt before the superclass call so it carries the codes and label just resolved.
        richMediaParameters = new LiveRichMediaParameters(channelCode, physicalChannelCode, playbackTypeName());
        super.setPlayerData(playerStream);
    }

    public void setProgramStartTime(long programStartTime) {
        this.programStartTime = programStartTime;
    }

    @Override
    protected EventHit getPageHit() {
        return EventHit.OPEN_TV_PLAYER;
    }

    /**
     * Live TV and time-shift send no program code, and live TV sends -1 as the start time; instant
     * restart sends both.
     */
    @Override
    protected HitParameters getPageHitParameters() {
        return new LiveHitParameters()
                .setChannelCode(channelCode)
                .setPhysicalChannelCode(physicalChannelCode)
                .setProgramCode(playbackAction == PlaybackAction.WATCH_LIVE_TV || playbackAction == PlaybackAction.WATCH_TS ? null : programCode)
                .setPlaybackAction(playbackAction)
                .setProgramStartTime(playbackAction == PlaybackAction.WATCH_LIVE_TV ? -1L : programStartTime)
                .setErrorParameters(errorParameters);
    }

    @Override
    protected HitParameters getRichMediaParameters() {
        return richMediaParameters;
    }

    @Override
    public void setPlaybackAction(PlaybackAction playbackAction, boolean clear, boolean skipHit) {
        PlaybackAction previousAction = this.playbackAction;
        // A stop event closes the current session when moving from live TV to instant restart, or
        // whenever the new action is live TV.
        if ((previousAction == PlaybackAction.WATCH_LIVE_TV && playbackAction == PlaybackAction.WATCH_IR) ||
                playbackAction == PlaybackAction.WATCH_LIVE_TV) {
            sendStopEvent();
        }
        super.setPlaybackAction(playbackAction, clear, skipHit);
        // Rebuilt after the superclass call so the label matches the new action.
        this.richMediaParameters = new LiveRichMediaParameters(channelCode, physicalChannelCode, playbackTypeName());
        // For the live-to-IR switch or when skipHit is set, page and play hits plus a refresh are
        // sent right away, but only if tracking is enabled and clear is false.
        if ((previousAction == PlaybackAction.WATCH_LIVE_TV && playbackAction == PlaybackAction.WATCH_IR) || skipHit) {
            if (isEnabled() && !clear) {
                sendPageAndPlayHit(getRichMediaParameters());
                refresh();
            }
        }
    }
}
