/*
 * Adds playback bookmark data to an asset: the last playback timestamp, a resume position, a
 * player resume link, and a delete-bookmark link with its method. The timestamp string is
 * converted to epoch milliseconds only when requested.
 */
package de.meldalio.entertaintv.services.model.vodas.asset;

import logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jsonpath.JsonPaths;

public class VodasLastPlayedAsset extends VodasAsset {
    private static final long serialVersionUID = -2978421304852159941L;

    protected String lastPlaybackTimestamp;
    /**
     * Each instance gets its own parser, not shared across assets. The pattern expects three
     * fraction digits before the Z; extra fraction digits are dropped before parsing.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMAN);
    @JsonPaths.Path("deleteBookmark/href")
    protected String deleteBookmarkUrl;
    @JsonPaths.Path("deleteBookmark/method")
    protected String deleteBookmarkMethod;
    @JsonPaths.Path("playerResume/href")
    protected String playerResume;
    protected int position;

    public String getDeleteBookmarkMethod() {
        return deleteBookmarkMethod;
    }

    public String getDeleteBookmarkUrl() {
        return deleteBookmarkUrl;
    }

    public String getLastPlaybackTimestamp() {
        return lastPlaybackTimestamp;
    }

    /**
     * The zone is set to UTC on every call, because the pattern treats 'Z' as a literal and not as
     * a zone. The regex keeps only the first three fraction digits, so ".123456Z" becomes ".123Z".
     * Any failure, including a null timestamp, is logged and returns 0.
     */
    public long getLastPlaybackTimestampInMillis() {
        try {
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = DATE_FORMAT.parse(lastPlaybackTimestamp.replaceFirst("(\\.\\d{3})\\d*", "$1"));
            return date.getTime();
        } catch (Exception e) {
            Logger.error(e);
        }

        return 0;
    }

    public String getPlayerResume() {
        return playerResume;
    }

    public int getPosition() {
        return position;
    }
}
