/*
 * Names the stream kinds used for casting. fromName matches names case-insensitively, and it logs
 * and returns null for unknown or null names. isLive groups the three LIVE variants.
 */
package de.meldalio.entertaintv.smartphone.cast;

import java.util.Locale;

import logging.Logger;

public enum CastStreamType {
    VOD,
    LIVE,
    LIVE_TS,
    LIVE_IR,
    NPVR;

    public static CastStreamType fromName(String name) {
        try {
            return CastStreamType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static boolean isLive(CastStreamType type) {
        return type == LIVE || type == LIVE_IR || type == LIVE_TS;
    }
}
