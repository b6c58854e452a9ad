/*
 * Builds the rich-media parameter map for recording playback. It mirrors the live version, but
 * with a fixed Recording segment, the duration in m1 and clip as m6.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;

import app.text.TextBuilder;

import java.util.HashMap;
import java.util.Map;

public class RecordingRichMediaParameters implements HitParameters {
    private String channelCode;
    private String physicalChannelCode;
    /**
     * Written unchanged into m1; no unit or range is checked here.
     */
    private long duration;

    public RecordingRichMediaParameters(String channelCode,
                                        String physicalChannelCode,
                                        long duration) {
        this.channelCode = channelCode;
        this.physicalChannelCode = physicalChannelCode;
        this.duration = duration;
    }

    /**
     * Joins TV, Recording and both divider-replaced channel codes with :: separators, then
     * truncates; with codes c1 and p1 present the result is TV::Recording::c1::p1.
     */
    private String getPage() {
        String page = new TextBuilder()
                .addText("TV")
                .addOptionalText("::")
                .addText("Recording")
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
        params.put("m1", duration);
        params.put("m6", "clip");
        AtiParameters.Level2SiteId id = AtiParameters.Level2SiteId.USAGE_EVENT;
        params.put("s2", id.id);
        params.put("s2rich", id.id);

        return params;
    }

}
