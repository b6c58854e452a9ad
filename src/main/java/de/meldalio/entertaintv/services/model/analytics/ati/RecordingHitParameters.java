/*
 * Extends the live hit parameters for recordings by presetting f10 to 2 and adding master-copy,
 * periodic and recording-id fields. Each inherited setter is overridden only to return
 * RecordingHitParameters, so a chain can still reach the recording-specific setters afterwards.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

public class RecordingHitParameters extends LiveHitParameters {

    public RecordingHitParameters() {
        params.put("f10", 2);
    }

    /**
     * Writes 2 for a master copy and 1 otherwise.
     */
    public RecordingHitParameters setMasterCopy(boolean isMasterCopy) {
        int masterCopyValue = isMasterCopy ? 2 : 1;
        params.put("f11", masterCopyValue);
        return this;
    }

    /**
     * Writes 1 for periodic recordings and 0 otherwise.
     */
    public RecordingHitParameters setPeriodicRecording(boolean isPeriodic) {
        params.put("f17", isPeriodic ? 1 : 0);
        return this;
    }

    public RecordingHitParameters setRecordingId(String recordingId) {
        params.put("f8", AtiParameters.encloseString(recordingId));
        return this;
    }

    /**
     * Lets the parent write f1, then returns this with the narrower type; the other overrides
     * below work the same way.
     */
    @Override
    public RecordingHitParameters setChannelCode(String channelCode) {
        super.setChannelCode(channelCode);
        return this;
    }

    @Override
    public RecordingHitParameters setPhysicalChannelCode(String physicalChannelCode) {
        super.setPhysicalChannelCode(physicalChannelCode);
        return this;
    }

    @Override
    public RecordingHitParameters setPlaybackAction(PlaybackAction action) {
        super.setPlaybackAction(action);
        return this;
    }

    @Override
    public RecordingHitParameters setProgramCode(String programCode) {
        super.setProgramCode(programCode);
        return this;
    }

    @Override
    public RecordingHitParameters setProgramStartTime(long epgStartTime) {
        super.setProgramStartTime(epgStartTime);
        return this;
    }
}
