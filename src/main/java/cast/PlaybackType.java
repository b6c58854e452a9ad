/*
 * Playback kinds named by the receiver's type string, with a parse helper and a liveness test.
 */
package cast;

import logging.Logger;

public enum PlaybackType {
    VOD,
    LIVE,
    LIVE_TS,
    LIVE_IR,
    NPVR;

    /**
     * Parses without regard to case, so "live_ts" gives LIVE_TS. Null or unknown names are logged
     * and give null.
     */
    public static PlaybackType fromName(String value) {
        try {
            return PlaybackType.valueOf(value.toUpperCase(java.util.Locale.ROOT));
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Counts three kinds as live. VOD, NPVR and null are not live.
     */
    public static boolean isLive(PlaybackType playbackType) {
        return playbackType == PlaybackType.LIVE || playbackType == PlaybackType.LIVE_IR || playbackType == PlaybackType.LIVE_TS;
    }
}
