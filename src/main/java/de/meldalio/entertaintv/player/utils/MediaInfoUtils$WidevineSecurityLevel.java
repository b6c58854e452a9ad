/*
 * Names the Widevine security levels L1 and L3 alongside a NONE constant.
 */
package de.meldalio.entertaintv.player.utils;

public enum MediaInfoUtils$WidevineSecurityLevel {
    NONE,
    L1,
    L3
}
