/*
 * Describes one playable feature of an asset with its representations, player links, language
 * preferences and bookmark. Its main job is choosing DASH representations. getDashRepresentations
 * filters by type, falls back to the transcoded type, and caches a non-empty choice in
 * dashRepresentations. getMpegDashRepresentation and hasPlayableRepresentation read through that
 * cache, and so does VodasAssetDetailsContent.getRentAvailableUntilDay. Other methods check all
 * representations for downloadable offers and log them.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import logging.Logger;

import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayerMetadata;
import de.meldalio.entertaintv.services.model.vodas.player.VodasUserPreferences;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasFeature implements Serializable {

    private static final long serialVersionUID = 8216156223277413377L;

    private String featureType;
    private List<VodasRepresentation> representations;
    @JsonPaths.Path("player/href")
    private String playerHref;
    @JsonPaths.Path("playerResume/href")
    private String playerResumeHref;
    @JsonPaths.Path("userPreferences/audioLanguage")
    private String audioLanguage;
    @JsonPaths.Path("userPreferences/subtitleLanguage")
    private String subtitleLanguage;
    private VodasPlayerBookmark bookmark;
    private List<String> purchasableContentNumbers;
    private VodasUserPreferences userPreferences;
    private VodasTag tag;
    private VodasPlayerMetadata metadata;

    /**
     * Cache filled by getDashRepresentations; once it is non-empty, every later call returns it
     * whatever flag is passed.
     */
    List<VodasRepresentation> dashRepresentations;

    /**
     * Filters by type in list order. A null representations list gives an empty result.
     */
    private List<VodasRepresentation> getRepresentationsByType(String type) {
        List<VodasRepresentation> representationList = new ArrayList<>();

        if (representations == null) {
            return representationList;
        }

        for (VodasRepresentation representation : representations) {
            if (representation.isTypeOf(type)) {
                representationList.add(representation);
            }
        }

        return representationList;
    }

    public String getAudioLanguage() {
        return audioLanguage;
    }

    public VodasPlayerBookmark getBookmark() {
        return bookmark;
    }

    public List<VodasRepresentation> getDashRepresentations(boolean preferMpegDash) {
        // A non-empty cached list is returned unchanged, so preferMpegDash only has an effect
        // until a non-empty list has been cached.
        if (!ServiceTools.isEmpty(dashRepresentations)) {
            return dashRepresentations;
        }

        // When the flag is true, MpegDash is tried first; when that yields nothing, or when the
        // flag is false, MpegDashTranscoded is used.
        List<VodasRepresentation> vodasRepresentations = getRepresentationsByType(preferMpegDash ? "MpegDash" : "MpegDashTranscoded");

        if (ServiceTools.isEmpty(vodasRepresentations)) {
            vodasRepresentations = getRepresentationsByType("MpegDashTranscoded");
        }

        // Stored even when empty.
        dashRepresentations = vodasRepresentations;

        return dashRepresentations;
    }

    public String getFeatureType() {
        return featureType;
    }

    public VodasPlayerMetadata getMetadata() {
        return metadata;
    }

    /**
     * Returns the first representation from the DASH selection that has content packages and whose
     * quality equals the requested one, ignoring case; otherwise returns null.
     */
    public VodasRepresentation getMpegDashRepresentation(String representationQuality, boolean isUsingMpegDash) {
        List<VodasRepresentation> representations = getDashRepresentations(isUsingMpegDash);

        for (VodasRepresentation representation : representations) {
            if (!ServiceTools.isEmpty(representation.getContentPackages()) && representation.getQuality().equalsIgnoreCase(representationQuality)) {
                return representation;
            }
        }
        return null;
    }

    public String getPlayerHref() {
        return playerHref;
    }

    public String getPlayerResumeHref() {
        return playerResumeHref;
    }

    public List<String> getPurchasableContentNumbers() {
        return purchasableContentNumbers;
    }

    public List<VodasRepresentation> getRepresentations() {
        return representations;
    }

    public String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public VodasTag getTag() {
        return tag;
    }

    public VodasUserPreferences getUserPreferences() {
        return userPreferences;
    }

    /**
     * Searches all representations, not only the DASH selection, for any with a downloadable
     * offer.
     */
    public boolean hasDownloadableRepresentation() {
        if (!ServiceTools.isEmpty(representations)) {
            for (VodasRepresentation representation : representations) {
                if (representation.hasDownloadableOffer()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Playable means at least one representation in the DASH selection has usage rights available;
     * the second getDashRepresentations call is served from the cache when the first found a
     * non-empty list.
     */
    public boolean hasPlayableRepresentation(boolean isUsingMpegDash) {
        if (!ServiceTools.isEmpty(getDashRepresentations(isUsingMpegDash))) {
            for (VodasRepresentation representation : getDashRepresentations(isUsingMpegDash)) {
                if (representation.isUsageRightsAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Logs each representation in list order: DASH types get their full toString, while the others
     * get only quality and type.
     */
    public void listAllRepresentations(String logPrefix) {
        List<VodasRepresentation> representations = getRepresentations();

        Logger.log(logPrefix, "Listing all available DASH representations -> ");
        if (!ServiceTools.isEmpty(representations)) {
            for (VodasRepresentation representation : representations) {
                if (ServiceTools.containsAny(representation.getType(), "MpegDash", "MpegDashTranscoded")) {
                    Logger.log(logPrefix, representation.toString());
                } else {
                    Logger.log(logPrefix, representation.getQuality() + " - " + representation.getType());
                }
            }
        } else {
            Logger.log(logPrefix, " --- none ---");
        }
    }

    @Override
    public String toString() {
        return featureType;
    }

}
