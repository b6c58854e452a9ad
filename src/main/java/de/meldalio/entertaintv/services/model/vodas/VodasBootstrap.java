/*
 * Holds the startup configuration parsed from a JSON document. A few values come from nested
 * paths, and most service URLs are looked up by key in the settings' parameter map. Nearly every
 * URL getter goes through getParameter, which returns null when the settings block is missing, so
 * callers must handle null. The promo channel is the one derived value: it is parsed from a
 * parameter string on first request and kept in a transient field.
 */
package de.meldalio.entertaintv.services.model.vodas;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;

import logging.Logger;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class VodasBootstrap implements Serializable {

    private static final long serialVersionUID = 6732822977085732827L;

    /**
     * Read from the nested path diagnostics/traceLevel rather than a top-level key; the tracking
     * URL and both time zone fields are mapped the same way.
     */
    @JsonPaths.Path("diagnostics/traceLevel")
    private String traceLevel;

    @JsonPaths.Path("tracking/atiTrackingUrl")
    private String atiTrackingUrl;

    private VodasBootstrapSettings settings;

    @JsonPaths.Path("localization/timeZone/name")
    private String timeZoneName;

    /**
     * A primitive, so it reads 0 when the offset is never set, which cannot be told apart from a
     * real offset of zero.
     */
    @JsonPaths.Path("localization/timeZone/utcOffset")
    private int timeZoneUtcOffset;

    private VodasBootstrapSts sts;

    /**
     * Transient, so the parsed channel is not kept through Java serialization; after
     * deserialization it is null and the next getPromoChannel call parses it again.
     */
    private transient VodasPromoChannel promoChannel;

    /**
     * Filled from the JSON key "$type", which cannot be written as a Java field name.
     */
    @SerializedName("$type")
    private String type;

    /**
     * Delegates to the settings lookup, returning null instead of throwing when no settings block
     * was parsed.
     */
    private String getParameter(final String key) {
        return settings != null ? settings.getParameter(key) : null;
    }

    public String getAtiTrackingUrl() {
        return atiTrackingUrl;
    }

    public String getBookingInfoArticleUrl() {
        final String url = getParameter("bookingInfoArticleURL");
        return url != null ? url.replace("http://", "https://") : null;
    }

    public String getCountryNetworksUrl() {
        return getParameter("countryNetworksUrl");
    }

    public String getDeepLinkUrl() {
        return getParameter("deeplink");
    }

    public String getDeleteDownloadUrl() {
        return getParameter("deleteDownloadUrl");
    }

    public String getGlobalStartDateFTU() {
        return getParameter("globalStartDateFTU");
    }

    public String getImageScalingUrl() {
        return getParameter("imageScalingURL");
    }

    public String getInstantUsagePartnersUrl() {
        return getParameter("InstantUsagePartners");
    }

    public String getLoginUrl() {
        return getParameter("loginURL");
    }

    public String getMyBookmarkIdsUrl() {
        return getParameter("myBookmarkIDs");
    }

    public String getMyContentUrl() {
        return getParameter("myContentURL");
    }

    public String getMyMoviesIDsUrl() {
        return getParameter("myMoviesIDs");
    }

    public String getMyMoviesUrl() {
        return getParameter("myMoviesURL");
    }

    public String getMyWatchListIdsUrl() {
        return getParameter("myWatchlistIDs");
    }

    public String getMyWatchListUrl() {
        return getParameter("myWatchlistURL");
    }

    public String getPlaybackInfoTextUrl() {
        return getParameter("playbackInfoTextURL");
    }

    public VodasPromoChannel getPromoChannel() {
        if (promoChannel == null) {
            // Parsing happens only while nothing is cached, so a successful result is reused; when
            // the parameter is absent or parsing fails the field stays null and each later call
            // tries again.
            final String sChannel = getParameter("promoChannel");

            // The promo channel parameter may lack its surrounding braces, which are added before Gson maps it.
            if (sChannel != null) {
                final String json = checkPromoChannelFormat(sChannel);
                try {
                    promoChannel = new Gson().fromJson(json, VodasPromoChannel.class);
                } catch (Exception e) {
                    // A malformed string is logged and swallowed, so the getter returns null
                    // rather than propagating the parse error.
                    Logger.error(e);
                }
            }
        }
        return promoChannel;
    }

    /**
     * Adds the opening and closing braces if the promo channel json lacks them.
     *
     * @param sChannel promo channel json, possibly without its enclosing braces
     * @return the json enclosed in braces
     */
    private static String checkPromoChannelFormat(String sChannel) {

        // The two checks are independent: "id":"x" gains both braces, while {"id":"x" gains only
        // the closing one. The argument must not be null; getPromoChannel checks that before
        // calling.
        if (!sChannel.startsWith("{")) {
            sChannel = "{" + sChannel;
        }
        if (!sChannel.endsWith("}")) {
            sChannel = sChannel + "}";
        }
        return sChannel;
    }

    public String getRemoveBookmarkUrl() {
        return getParameter("removeBookmarks");
    }

    public VodasBootstrapSettings getSettings() {
        return settings;
    }

    public String getStartMenuEntry() {
        return getParameter("startMenuEntry");
    }

    public String getStreamManagementUrl() {
        // Keys are passed exactly as written, including mixed capitalisation such as StreamMgmtURL
        // and InstantUsagePartners next to loginURL.
        return getParameter("StreamMgmtURL");
    }

    public VodasBootstrapSts getSts() {
        return sts;
    }

    public String getSynchronizeDownloadsUrl() {
        return getParameter("synchronizeDownloadsURL");
    }

    public String getThemeChannelSelectionUrl() {
        return getParameter("ThemeChannelSelectionURL");
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public int getTimeZoneUtcOffset() {
        return timeZoneUtcOffset;
    }

    public String getTraceLevel() {
        return traceLevel;
    }

    public String getType() {
        return type;
    }

    public String getUrlMappingUrl() {
        return getParameter("urlMapping");
    }

    public String getWideVineLicenseAcquisitionUrl() {
        return getParameter("widevineLicenseAcquisitionURL");
    }
}
