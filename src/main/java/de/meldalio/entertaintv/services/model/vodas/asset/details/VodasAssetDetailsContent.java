/*
 * Holds one asset's details and derives display and playback facts from them. Type checks compare
 * the type string case-insensitively, source-type checks go through contentInformation, and music
 * detection looks only at the first partner. Episodes, seasons and clips are found among the
 * nested multiAssetInformation sub-assets, which are themselves instances of this class. Rental
 * expiry walks partners, then their features, then each feature's DASH representations, then their
 * usage rights, and returns the first date it can derive. Only isFree has a setter; every other
 * field is read-only here.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.vodas.VodasTheme;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasAssetDetailsContent implements Serializable {

    private static final long serialVersionUID = -2445221474897823236L;

    private boolean isFree;
    private String type;
    private VodasContentInformation contentInformation;
    private VodasMultiAssetInformation multiAssetInformation;
    /**
     * Ordered list: getLogoUrl, getDownloadablePartnerInformation and getRentAvailableUntilDay
     * take the first matching entry, and isMusic looks only at index 0.
     */
    private List<VodasPartnerInformation> partnerInformation;
    private VodasFormatInformation formatInformation;
    private VodasTheme theme;
    @JsonPaths.Path("login/href")
    private String loginHref;

    /**
     * Case-insensitive match against the content's source type; false when contentInformation is
     * missing or its source type is null, since equalsIgnoreCase(null) returns false.
     */
    private boolean checkSourceType(String type) {
        return contentInformation != null && type.equalsIgnoreCase(contentInformation.getSourceType());
    }

    public String getContentImageUrl() {
        if (contentInformation == null) {
            return null;
        }
        String imageUrl;
        // Movies prefer the wide poster and fall back to the scene image; every other type tries
        // the scene image first, then the wide poster.
        if (isMovie()) {
            imageUrl = contentInformation.getMovieImageUrl();
        } else {
            imageUrl = contentInformation.getSeriesImageUrl();
        }

        // Last resort is the href of the first image of any type, which is null when there is
        // none.
        if (imageUrl == null) {
            imageUrl = contentInformation.getFirstImage();
        }

        return imageUrl;
    }

    public VodasContentInformation getContentInformation() {
        return contentInformation;
    }

    /**
     * Returns the first partner in list order that has a downloadable feature, or null when none
     * does.
     */
    public VodasPartnerInformation getDownloadablePartnerInformation() {
        if (!ServiceTools.isEmpty(getPartnerInformation())) {
            for (VodasPartnerInformation partnerInformation : getPartnerInformation()) {
                if (partnerInformation.hasDownloadableFeature()) {
                    return partnerInformation;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call holding the sub-assets whose type is episode, ignoring case;
     * with no matches it returns an empty list rather than null.
     */
    public List<VodasAssetDetailsContent> getEpisodes() {
        List<VodasAssetDetailsContent> episodes = new ArrayList<>();

        if (multiAssetInformation != null && !ServiceTools.isEmpty(multiAssetInformation.getSubAssetDetails())) {
            for (VodasAssetDetailsContent subAssetDetails : multiAssetInformation.getSubAssetDetails()) {
                if ("episode".equalsIgnoreCase(subAssetDetails.getType())) {
                    episodes.add(subAssetDetails);
                }
            }
        }
        return episodes;
    }

    public VodasFormatInformation getFormatInformation() {
        return formatInformation;
    }

    public String getLoginHref() {
        return loginHref;
    }

    /**
     * The loop stops at the first partner that has either logo, so an earlier partner's plain logo
     * wins over a later partner's colorless one.
     */
    public String getLogoUrl() {
        if (!ServiceTools.isEmpty(partnerInformation)) {
            for (VodasPartnerInformation partnerInfo : partnerInformation) {
                // prefer logo url without color but with variable width
                if (!TextUtils.isEmpty(partnerInfo.getLogoUrlColorlessVariableWidth())) {
                    return partnerInfo.getLogoUrlColorlessVariableWidth();
                }
                // otherwise try to take first available logo url
                if (!TextUtils.isEmpty(partnerInfo.getLogoUrl())) {
                    return partnerInfo.getLogoUrl();
                }
            }
        }
        return null;
    }

    public VodasMultiAssetInformation getMultiAssetInformation() {
        return multiAssetInformation;
    }

    /**
     * Returns the child protection level as an int when ServiceTools reports it as numeric, e.g.
     * "16" gives 16; a non-numeric level or missing content information gives 0.
     */
    public int getParentalLevel() {
        if (getContentInformation() != null) {
            String parentalValue = getContentInformation().getChildProtectionLevel();
            if (ServiceTools.onlyContainsNumbers(parentalValue)) {
                return Integer.parseInt(parentalValue);
            }
        }
        return 0;
    }

    public List<VodasPartnerInformation> getPartnerInformation() {
        return partnerInformation;
    }

    /**
     * Exact, case-sensitive name match; returns null when the name or the partner list is empty or
     * when no partner matches.
     */
    public VodasPartnerInformation getPartnerInformationByName(String partnerInformationName) {
        if (!ServiceTools.isEmpty(partnerInformation) && !TextUtils.isEmpty(partnerInformationName)) {
            for (VodasPartnerInformation info : partnerInformation) {
                if (partnerInformationName.equals(info.getName())) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Scans partners, features, DASH representations chosen by isUsingMpegDash, and usage rights
     * in that order, and returns at the first usage right that yields a date. A non-empty
     * firstUseBefore wins. Otherwise a non-zero license duration together with a purchase time
     * gives the purchase time plus that many hours, e.g. a purchase at 20:00 with 48 hours gives
     * 20:00 two days later. Returns null when there are no partners.
     */
    public Date getRentAvailableUntilDay(boolean isUsingMpegDash) {
        if (ServiceTools.isEmpty(partnerInformation)) {
            return null;
        }

        boolean representationFound = false;
        for (VodasPartnerInformation partnerInformation : partnerInformation) {
            List<VodasFeature> vodasFeatures = partnerInformation.getFeatures();
            if (!ServiceTools.isEmpty(vodasFeatures)) {
                for (VodasFeature vodasFeature : vodasFeatures) {
                    List<VodasRepresentation> dashRepresentations = vodasFeature.getDashRepresentations(isUsingMpegDash);

                    if (!ServiceTools.isEmpty(dashRepresentations)) {
                        for (VodasRepresentation representation : dashRepresentations) {
                            List<VodasUsageRight> usageRights = representation.getUsageRights();

                            if (!ServiceTools.isEmpty(usageRights)) {
                                for (VodasUsageRight usageRight : usageRights) {
                                    if (!TextUtils.isEmpty(usageRight.getFirstUseBefore())) {
                                        return usageRight.getFirstUseBeforeDate();
                                    } else if (usageRight.getLicenseDurationInHours() != 0 && usageRight.getPurchaseTimeDate() != null) {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(usageRight.getPurchaseTimeDate());
                                        // Adding to HOUR_OF_DAY rolls over into days and months,
                                        // so durations longer than 24 hours work.
                                        calendar.add(Calendar.HOUR_OF_DAY, usageRight.getLicenseDurationInHours());
                                        return calendar.getTime();
                                    }
                                }
                            }
                        }
                    }
                }
                // Set for any partner with features even when no date was found, which makes the
                // final result null rather than the epoch.
                representationFound = true;
            }
        }

        // epoch when no partner had any features
        return representationFound ? null : new Date(0);
    }

    /**
     * Same filtering as getEpisodes, but keeps sub-assets of type season.
     */
    public List<VodasAssetDetailsContent> getSeasons() {
        List<VodasAssetDetailsContent> seasons = new ArrayList<>();

        if (multiAssetInformation != null && !ServiceTools.isEmpty(multiAssetInformation.getSubAssetDetails())) {
            for (VodasAssetDetailsContent subAssetDetails : multiAssetInformation.getSubAssetDetails()) {
                if ("season".equalsIgnoreCase(subAssetDetails.getType())) {
                    seasons.add(subAssetDetails);
                }
            }
        }
        return seasons;
    }

    public VodasTheme getTheme() {
        return theme;
    }

    public String getType() {
        return type;
    }

    /**
     * Stops at the first sub-asset whose type is clip, ignoring case; returns false when there are
     * no sub-assets.
     */
    public boolean hasClip() {
        if (multiAssetInformation != null && multiAssetInformation.getSubAssetDetails() != null) {
            for (VodasAssetDetailsContent subAsset : multiAssetInformation.getSubAssetDetails()) {
                if ("clip".equalsIgnoreCase(subAsset.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEpisode() {
        return "episode".equalsIgnoreCase(type);
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isMovie() {
        return "movie".equalsIgnoreCase(type);
    }

    public boolean isMusic() {
        // Only the first partner's partnerId is compared, case-insensitively, with a fixed id;
        // other partners are ignored.
        return partnerInformation != null && !partnerInformation.isEmpty() && "magentamusic".equalsIgnoreCase(partnerInformation.get(0).getPartnerId());
    }

    public boolean isMusicOrSport() {
        return isMusic() || isSport();
    }

    public boolean isPremiumVod() {
        return checkSourceType("vodPremium");
    }

    public boolean isSeason() {
        return "season".equalsIgnoreCase(type);
    }

    public boolean isSeries() {
        return "series".equalsIgnoreCase(type);
    }

    public boolean isSport() {
        return checkSourceType("sports");
    }

    public boolean isTvArchive() {
        return checkSourceType("tvArchive");
    }

    /**
     * The only setter in this class.
     */
    public void setFree(boolean free) {
        isFree = free;
    }

}
