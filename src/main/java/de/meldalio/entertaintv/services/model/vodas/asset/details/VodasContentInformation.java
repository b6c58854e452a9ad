/*
 * Holds the descriptive metadata of an asset, from titles and ratings to images, cast and child
 * protection. Besides its getters it computes bookmark progress as a share of runtime and tests
 * whether the protection level is a placeholder. It also picks images by type, and its movie and
 * series lookups, used by VodasAssetDetailsContent, fall back between the wide poster and the
 * scene image in opposite orders. Image lookups return the first match in list order, or null.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasContentInformation implements Serializable {

    private static final long serialVersionUID = -6652489428113079841L;

    private String id;
    private String title;
    private String originalTitle;
    private String version;
    private String sourceType;
    private String category;
    private VodasTag tag;
    private int assetOrdinal;
    private int episodesProduced;
    private String description;
    private String longDescription;
    private String copyright;
    private String childProtectionId;
    /**
     * Raw string; VodasAssetDetailsContent.getParentalLevel turns it into an int when it is
     * numeric.
     */
    private String childProtectionLevel;
    private String childProtectionDisplayName;
    /**
     * Multiplied by 60 before the bookmark position is divided by it in the progress calculation.
     */
    private int runtime;
    private String year;
    private String yearFrom;
    private String yearTo;
    private List<String> genres;
    private List<String> labels;
    private List<String> allLabels;
    private List<String> countries;
    private List<VodasCastAndCrew> castAndCrew;
    private List<String> broadcasts;
    private VodasMajorRating majorRating;
    private List<VodasReview> reviews;
    private float communityRatingStars;
    private List<VodasImage> images;
    private List<VodasTrailer> trailers;
    private String presentedBy;
    private String collection;
    private String mainGenre;
    private String availableSince;
    private VodasPreOrder preOrder;
    private int numberOfAssets;
    @JsonPaths.Path("detailPage/href")
    private String detailPageHref;

    /**
     * Divides the bookmark position by runtime times 60, e.g. position 2700 with runtime 90 gives
     * 2700 / 5400 = 0.5. Returns 0 for a null bookmark, a zero position or a zero runtime; the
     * zero-runtime check keeps the float division from producing infinity. The result is not
     * clamped, so a position past the end gives more than 1.
     */
    private float getBookmarkProgressPercentage(LocalPlayerBookmarkItem bookmarkItem) {
        float calculatedPercentage = 0f;

        if (bookmarkItem != null) {
            int position = bookmarkItem.getPosition();
            if (position != 0 && runtime != 0) {
                calculatedPercentage = position / (runtime * 60f);
            }
        }

        return calculatedPercentage;
    }

    /**
     * True when the level equals any of ServiceConstants.PLACEHOLDER_VALUES, ignoring case.
     */
    public boolean childProtectionUnrated() {
        return ServiceTools.equalsAnyIgnoreCase(childProtectionLevel, ServiceConstants.PLACEHOLDER_VALUES);
    }

    public List<String> getAllLabels() {
        return allLabels;
    }

    public int getAssetOrdinal() {
        return assetOrdinal;
    }

    public String getAvailableSince() {
        return availableSince;
    }

    /**
     * Progress as a whole percent through Math.round: 0.5 becomes 50 and 0.333 becomes 33.
     */
    public int getBookmarkProgressRounded(LocalPlayerBookmarkItem bookmarkItem) {
        return Math.round(getBookmarkProgressPercentage(bookmarkItem) * 100f);
    }

    public List<String> getBroadcasts() {
        return broadcasts;
    }

    public List<VodasCastAndCrew> getCastAndCrew() {
        return castAndCrew;
    }

    public String getCategory() {
        return category;
    }

    public String getChildProtectionDisplayName() {
        return childProtectionDisplayName;
    }

    public String getChildProtectionId() {
        return childProtectionId;
    }

    public String getChildProtectionLevel() {
        return childProtectionLevel;
    }

    public String getCollection() {
        return collection;
    }

    public float getCommunityRatingStars() {
        return communityRatingStars;
    }

    public String getCopyright() {
        return copyright;
    }

    public List<String> getCountries() {
        return countries;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailPageHref() {
        return detailPageHref;
    }

    public int getEpisodesProduced() {
        return episodesProduced;
    }

    /**
     * Returns the href of the first image regardless of its type, or null when ServiceTools
     * reports the list as empty.
     */
    public String getFirstImage() {
        return !ServiceTools.isEmpty(images) ? images.get(0).getHref() : null;
    }

    public List<String> getGenres() {
        return genres;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the href of the first image whose type equals imageType, ignoring case, or null when
     * no image matches or there are no images.
     */
    public String getImage(String imageType) {
        if (images != null) {
            for (VodasImage image : images) {
                if (imageType.equalsIgnoreCase(image.getImageType())) {
                    return image.getHref();
                }
            }
        }
        return null;
    }

    public List<VodasImage> getImages() {
        return images;
    }

    public List<String> getLabels() {
        return labels;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getMainGenre() {
        return mainGenre;
    }

    public VodasMajorRating getMajorRating() {
        return majorRating;
    }

    /**
     * Wide poster first, with the scene image as fallback; getSeriesImageUrl uses the reverse
     * order.
     */
    protected String getMovieImageUrl() {
        String imageUrl = getWideImageUrl();
        if (imageUrl == null) {
            imageUrl = getSceneImage();
        }
        return imageUrl;
    }

    public int getNumberOfAssets() {
        return numberOfAssets;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public VodasPreOrder getPreOrder() {
        return preOrder;
    }

    public String getPresentedBy() {
        return presentedBy;
    }

    public List<VodasReview> getReviews() {
        return reviews;
    }

    public int getRuntime() {
        return runtime;
    }

    protected String getSceneImage() {
        return getImage(VodasImage.TYPE_SCENE);
    }

    protected String getSeriesImageUrl() {
        String imageUrl = getSceneImage();
        if (imageUrl == null) {
            imageUrl = getWideImageUrl();
        }
        return imageUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public VodasTag getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public List<VodasTrailer> getTrailers() {
        return trailers;
    }

    public String getVersion() {
        return version;
    }

    protected String getWideImageUrl() {
        return getImage(VodasImage.TYPE_WIDE_POSTER);
    }

    public String getYear() {
        return year;
    }

    public String getYearFrom() {
        return yearFrom;
    }

    public String getYearTo() {
        return yearTo;
    }

}
