/*
 * Lists the kinds of content item as plain constants with no fields or behaviour of their own.
 */
package de.meldalio.entertaintv.services.model.huawei;

public enum HuaweiContentType {
    SUBJECT,
    VOD,
    AUDIO_VOD,
    VIDEO_VOD,
    TELEPLAY_VOD,
    CREDIT_VOD,
    CHANNEL,
    AUDIO_CHANNEL,
    VIDEO_CHANNEL,
    WEB_CHANNEL,
    FILECAST_CHANNEL,
    MIX,
    VAS,
    PROGRAM,
    TVOD,
    MEDIA_CHANNEL
}
