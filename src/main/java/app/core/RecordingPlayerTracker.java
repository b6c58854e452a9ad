/*
 * Supplies ATI hit parameters for playback of network recordings on top of AtiPlayerTracker.
 * setPlayerData reads channel code, physical channel code and PVR content from the stream's
 * RecordingWrapper source and fixes the action to watching a recording. The page parameters are
 * built from these fields on each request, while the rich media parameters are built once in the
 * constructor.
 */
package app.core;

import app.player.PlayerStream;

import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.PlaybackAction;
import de.meldalio.entertaintv.services.model.analytics.ati.RecordingHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.RecordingRichMediaParameters;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.util.AtiPlayerTracker;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;

import java.util.concurrent.TimeUnit;

public class RecordingPlayerTracker extends AtiPlayerTracker<PlayerStream> {

    private String channelCode;
    private String physicalChannelCode;
    private HuaweiPvrContent pvrContent;
    private HitParameters richMediaParameters;

    public RecordingPlayerTracker(AtiTracker analytics, PlayerStream playerStream) {
        super(analytics, playerStream);
        // Built once from the field values as they stand after the superclass constructor;
        // pvrContent must already be set here or getDuration throws, and setPlayerData never
        // rebuilds this object.
        this.richMediaParameters = new RecordingRichMediaParameters(channelCode, physicalChannelCode, pvrContent.getDuration(TimeUnit.SECONDS));
    }

    @Override
    public void setPlayerData(PlayerStream playerStream) {
        // The stream source must be a RecordingWrapper; the action is always WATCH_RECORDING
        // regardless of any earlier value.
        RecordingWrapper recording = (RecordingWrapper) playerStream.getSource();
        playbackAction = PlaybackAction.WATCH_RECORDING;
        channelCode = recording.huaweiChannel.getExternalCode();
        pvrContent = recording.huaweiPvrContent;
        physicalChannelCode = recording.getPhysicalChannelCode();
        super.setPlayerData(playerStream);
    }

    @Override
    protected EventHit getPageHit() {
        return EventHit.OPEN_TV_PLAYER;
    }

    /**
     * Program code, master copy, PVR id and periodic flag all come from pvrContent, so it must be
     * set before a page hit; the program start time is taken from the player data's duration.
     */
    @Override
    protected HitParameters getPageHitParameters() {
        return (new RecordingHitParameters()
                .setChannelCode(channelCode)
                .setPhysicalChannelCode(physicalChannelCode)
                .setProgramCode(pvrContent.getProgramCode())
                .setMasterCopy(pvrContent.isMasterCopy())
                .setPlaybackAction(playbackAction)
                .setRecordingId(pvrContent.getPvrId())
                .setPeriodicRecording(pvrContent.isPeriodic()))
                .setProgramStartTime(playerData.getDuration())
                .setErrorParameters(errorParameters);
    }

    @Override
    protected HitParameters getRichMediaParameters() {
        return richMediaParameters;
    }
}
