/*
 * Builds the rich-media parameter map for VOD playback, naming the page from movie-or-series, the
 * title and the id, and sending the length in m1. The length is the only mutable field, so
 * setLengthSeconds changes what later getParams calls report.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;

import app.text.TextBuilder;

import java.util.HashMap;
import java.util.Map;

public class VodRichMediaParameters implements HitParameters {
    private final String title;
    private final String id;
    private final boolean isMovie;

    /**
     * Not final, so setLengthSeconds can update it after construction.
     */
    private int lengthSeconds;

    public VodRichMediaParameters(String title,
                                  String id,
                                  boolean isMovie,
                                  int lengthSeconds) {
        this.title = title;
        this.id = id;
        this.isMovie = isMovie;
        this.lengthSeconds = lengthSeconds;
    }

    /**
     * Joins VOD, Movie or Series, and the divider-replaced title and id with :: separators, then
     * truncates; a movie titled T with id 5 gives VOD::Movie::T::5 when all parts are present.
     */
    private String getPage() {
        String page = new TextBuilder()
                .addText("VOD")
                .addOptionalText("::")
                .addText(isMovie ? "Movie" : "Series")
                .addOptionalText("::")
                .addText(AtiParameters.replaceDivider(title))
                .addOptionalText("::")
                .addText(AtiParameters.replaceDivider(id))
                .toString();
        return AtiParameters.truncateStringIfNeeded(page);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();

        params.put("prich", AtiParameters.getEventHitString(EventHit.OPEN_VOD_PLAYER));
        params.put("p", getPage());
        params.put("m1", lengthSeconds);
        params.put("m6", "clip");
        AtiParameters.Level2SiteId siteId = AtiParameters.Level2SiteId.USAGE_EVENT;
        params.put("s2", siteId.id);
        params.put("s2rich", siteId.id);

        return params;
    }

    public void setLengthSeconds(int lengthSeconds) {
        this.lengthSeconds = lengthSeconds;
    }
}
