/*
 * Builds VOD player hit parameters in the inherited params map through chained setters, each of
 * which writes one f-key, mostly as enclosed strings.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import android.text.TextUtils;

public class VodHitParameters extends PlayerHitParameters {

    public VodHitParameters setBookmarkPositionSeconds(long bookmarkPositionSeconds) {
        params.put("f5", bookmarkPositionSeconds);
        return this;
    }

    public VodHitParameters setContentId(String contentId) {
        params.put("f1", AtiParameters.encloseString(contentId));
        return this;
    }

    public VodHitParameters setMovieNumber(String movieNumber) {
        params.put("f10", AtiParameters.encloseString(movieNumber));
        return this;
    }

    /**
     * Unlike the live variant, the action goes under f6; a null action leaves that key unset.
     */
    public VodHitParameters setPlaybackAction(PlaybackAction action) {
        if (action != null) {
            params.put("f6", AtiParameters.encloseString(action.getActionName()));
        }
        return this;
    }

    public VodHitParameters setProductId(String productId) {
        params.put("f2", AtiParameters.encloseString(productId));
        return this;
    }

    /**
     * Keeps only the part before the first question mark, so a/v.mpd?t=1 becomes a/v.mpd, then
     * truncates and encloses the result under f4.
     */
    public VodHitParameters setStreamUrl(String streamUrl) {
        // Query parameters are not reported
        if (!TextUtils.isEmpty(streamUrl) && streamUrl.contains("?")) {
            streamUrl = streamUrl.split("\\?")[0];
        }
        String truncatedString = AtiParameters.truncateStringIfNeeded(streamUrl);
        params.put("f4", AtiParameters.encloseString(truncatedString));
        return this;
    }

}
