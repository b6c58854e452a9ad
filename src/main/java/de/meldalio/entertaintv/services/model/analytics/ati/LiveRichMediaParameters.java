/*
 * Builds a fresh rich-media parameter map for the live player, naming the page from the playback
 * type and the two channel codes.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;

import app.text.TextBuilder;

import java.util.HashMap;
import java.util.Map;

public class LiveRichMediaParameters implements HitParameters {
    /**
     * These strings are meant for the type argument, which becomes the second segment of the page
     * name.
     */
    public static final String TYPE_LIVE = "LiveTV";
    public static final String TYPE_TIME_SHIFT = "TSTV";
    public static final String TYPE_INSTANT_RESTART = "IR";

    private String channelCode;
    private String physicalChannelCode;
    private String type;

    public LiveRichMediaParameters(String channelCode,
                                   String physicalChannelCode,
                                   String type) {
        this.channelCode = channelCode;
        this.physicalChannelCode = physicalChannelCode;
        this.type = type;
    }

    /**
     * Joins TV, the type and both divider-replaced codes with :: separators, then truncates if
     * needed; with every part present, type LiveTV and codes c1 and p1 give TV::LiveTV::c1::p1.
     */
    private String getPage() {
        String page = new TextBuilder()
                .addText("TV")
                .addOptionalText("::")
                .addText(type)
                .addOptionalText("::")
                .addText(AtiParameters.replaceDivider(channelCode))
                .addOptionalText("::")
                .addText(AtiParameters.replaceDivider(physicalChannelCode))
                .toString();
        return AtiParameters.truncateStringIfNeeded(page);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();

        params.put("prich", AtiParameters.getEventHitString(EventHit.OPEN_TV_PLAYER));
        params.put("p", getPage());
        params.put("m1", "");
        params.put("m6", "live");
        AtiParameters.Level2SiteId id = AtiParameters.Level2SiteId.USAGE_EVENT;
        params.put("s2", id.id);
        params.put("s2rich", id.id);

        return params;
    }

}
