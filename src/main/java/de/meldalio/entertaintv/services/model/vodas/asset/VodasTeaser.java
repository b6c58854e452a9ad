/*
 * Extends an asset with teaser texts, several images (stage, phone stage, icon, partner logo), a
 * channel logo and colored headline parts. getFirstImage walks a fixed fallback order of images,
 * each paired with its own aspect ratio. getFormattedSubtitle builds the subtitle once, from the
 * colored headlines when there are any or from the plain subtitle otherwise, and keeps it for
 * later calls.
 */
package de.meldalio.entertaintv.services.model.vodas.asset;

import android.text.TextUtils;
import android.util.Pair;

import de.meldalio.entertaintv.services.model.ColoredText;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasTeaser extends VodasAsset implements Serializable {
    private static final long serialVersionUID = 1125588043527766138L;

    private static final float ASPECT_STAGE = 2.3529413f;
    private static final float ASPECT_ICON = 1f;

    @JsonPaths.Path("channelLogo/href")
    protected String channelLogo;
    protected String stageTitle;

    protected String subtitle;
    protected String description;

    @JsonPaths.Path("stageImage/href")
    protected String stageImage;
    @JsonPaths.Path("phoneStageImage/href")
    protected String phoneStageImage;
    @JsonPaths.Path("iconImage/href")
    protected String iconImage;
    @JsonPaths.Path("stagePartnerLogoImage/href")
    protected String stagePartnerLogoImage;

    protected String position;

    protected List<ColoredHeadline> coloredHeadlines;

    protected CharSequence spannableHeadline;

    public String getChannelLogo() {
        return channelLogo;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The order is asset image (16:9), then stage image, then icon image (1:1), then channel logo
     * (2.1). The logo is returned even when it is also empty, so the pair is never null but its
     * URL may be.
     */
    @Override
    public Pair<String, Float> getFirstImage() {
        Pair<String, Float> pair = super.getFirstImage();
        if (TextUtils.isEmpty(pair.first)) {
            if (!TextUtils.isEmpty(stageImage)) {
                return Pair.create(stageImage, ASPECT_STAGE);
            } else if (!TextUtils.isEmpty(iconImage)) {
                return Pair.create(iconImage, ASPECT_ICON);
            } else {
                return Pair.create(channelLogo, ASPECT_CHANNEL);
            }
        }

        return pair;
    }

    /**
     * The first non-null result is cached, so addFocusColor only takes effect on that first call;
     * a later call with a different flag gets the same text. When there are no colored headlines
     * and the subtitle is null, nothing is cached and the next call computes again.
     */
    public CharSequence getFormattedSubtitle(boolean addFocusColor) {
        if (spannableHeadline != null) {
            return spannableHeadline;
        }

        if (ServiceTools.isEmpty(coloredHeadlines)) {
            spannableHeadline = subtitle;
            return spannableHeadline;
        }

        spannableHeadline = ColoredText.getFormattedText(coloredHeadlines, addFocusColor);
        return spannableHeadline;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getPhoneStageImage() {
        return phoneStageImage;
    }

    public String getPosition() {
        return position;
    }

    public String getStageImage() {
        return stageImage;
    }

    public String getStagePartnerLogoImage() {
        return stagePartnerLogoImage;
    }

    public String getStageTitle() {
        return stageTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * One headline fragment; getText returns the headline field in place of the parent's text.
     */
    public static class ColoredHeadline extends ColoredText {
        private static final long serialVersionUID = 7618195096995271587L;

        private String headline;

        @Override
        public String getText() {
            return headline;
        }
    }

}
