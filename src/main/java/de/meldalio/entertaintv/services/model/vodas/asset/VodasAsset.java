/*
 * Base model for catalogue entries: identity, type strings, titles, rating, season and duration,
 * the details link with its parameters, images, buttons and partner information. Type checks
 * compare against the TYPE_ constants and ignore case. getFirstImage pairs an image URL with an
 * aspect ratio, and subclasses override it to add fallbacks. Partner lookups scan partnerInfos in
 * list order and return the first match; getOverlay also uses a VodasTheme to find the overlay
 * logo.
 */
package de.meldalio.entertaintv.services.model.vodas.asset;

import android.text.TextUtils;
import android.util.Pair;

import de.meldalio.entertaintv.services.model.vodas.VodasButton;
import de.meldalio.entertaintv.services.model.vodas.VodasTheme;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsParameters;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasImage;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasAsset implements Serializable {
    private static final long serialVersionUID = 4389472249591907766L;

    /**
     * Where this class uses these constants, it matches them with equalsIgnoreCase, so "AUDIO"
     * also counts as audio. TYPE_EXTERNAL_LINK is compared against detailsRel, not against type.
     */
    public static final String TYPE_MOVIE = "movie";
    public static final String TYPE_SERIES = "series";
    public static final String TYPE_SEASON = "season";
    public static final String TYPE_EPISODE = "episode";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_TEASER_LINK = "TeaserLink";
    public static final String TYPE_EXTERNAL_LINK = "external";

    /**
     * Width-to-height ratios that are paired with image URLs. ASPECT_IMAGE is 16:9, about 1.78.
     */
    public static final float ASPECT_CHANNEL = 2.1f;
    public static final float ASPECT_IMAGE = 16f / 9f;

    protected String id;
    protected String type;
    protected String vodType;
    protected String title;
    protected String seriesTitle;
    protected int assetOrdinal;
    protected String childProtectionRating;

    protected int seasonNumber;
    protected int duration;

    @JsonPaths.Path("details/rel")
    protected String detailsRel;
    @JsonPaths.Path("details/href")
    protected String detailsHref;

    @JsonPaths.Path("details/parameters")
    protected VodasAssetDetailsParameters detailsParameters;
    @JsonPaths.Path("image/href")
    protected String image;
    @JsonPaths.Path("assetImages")
    protected List<VodasImage> assetImages;
    private List<VodasButton> buttons;
    protected List<VodasPartnerInformation> partnerInfos;

    public int getAssetOrdinal() {
        return assetOrdinal;
    }

    public List<VodasButton> getButtons() {
        return buttons;
    }

    public String getChildProtectionRating() {
        return childProtectionRating;
    }

    public String getDetailsHref() {
        return detailsHref;
    }

    public VodasAssetDetailsParameters getDetailsParameters() {
        return detailsParameters;
    }

    public String getDetailsRel() {
        return detailsRel;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Always returns a pair with the 16:9 aspect, even when image is null. Subclasses test
     * pair.first for emptiness to choose a fallback.
     */
    public Pair<String, Float> getFirstImage() {
        return Pair.create(image, ASPECT_IMAGE);
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the href of the first asset image whose type equals posterWideNoTitle, ignoring
     * case. Returns null when the list is null or has no such entry.
     */
    public String getImagePosterWideNoTitle() {
        if (assetImages != null) {
            for (VodasImage img : assetImages) {
                if ("posterWideNoTitle".equalsIgnoreCase(img.getImageType())) {
                    return img.getHref();
                }
            }
        }

        return null;
    }

    /**
     * Returns the theme's logo href when any partner's id matches the theme's partner id, ignoring
     * case; for example, partner "ABC" matches theme "abc". A null theme, an empty partner list or
     * no match gives null.
     */
    public String getOverlay(VodasTheme theme) {
        if (!ServiceTools.isEmpty(partnerInfos) && theme != null) {
            String wlOverlayPartnerId = theme.getPartnerId();

            for (VodasPartnerInformation info : partnerInfos) {
                if (info.getPartnerId().equalsIgnoreCase(wlOverlayPartnerId)) {
                    return theme.getLogoHref();
                }
            }
        }

        return null;
    }

    public List<VodasPartnerInformation> getPartnerInfos() {
        return partnerInfos;
    }

    /**
     * Scans partners in list order and returns the first one whose launch URL is non-null and
     * non-empty. hasLaunchUrl relies on this returning null when no partner qualifies.
     */
    public VodasPartnerInformation getPartnerWithLaunchUrl() {
        if (ServiceTools.isEmpty(partnerInfos)) {
            return null;
        }

        for (VodasPartnerInformation info : partnerInfos) {
            if (!TextUtils.isEmpty(info.getLaunchUrl())) {
                return info;
            }
        }

        return null;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVodType() {
        return vodType;
    }

    public boolean hasExternalDetails() {
        return TYPE_EXTERNAL_LINK.equalsIgnoreCase(detailsRel);
    }

    public boolean hasLaunchUrl() {
        return getPartnerWithLaunchUrl() != null;
    }

    public boolean isAudio() {
        return TYPE_AUDIO.equalsIgnoreCase(type);
    }

    public boolean isTeaserLink() {
        return TYPE_TEASER_LINK.equalsIgnoreCase(type);
    }
}
