/*
 * One program entry of a channel schedule, whose fields Gson binds from JSON, exposed to the rest
 * of the app through the LiveItem interface. Start and end arrive as strings and are converted to
 * epoch millis on first use, then cached in startMillis and endMillis. Every time query (duration,
 * progress, on-air, past, future, time-frame overlap) goes through those caching getters.
 * Pictures, external ids and content rights are lists searched one by one to pick image URLs, EIT
 * event ids and recording availability. Two playbills are equal, and hash alike, when their id
 * strings match.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import time.Clock;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.model.LiveItem;
import de.meldalio.entertaintv.services.model.huawei.pvr.SeriesType;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import app.core3.SafeParser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class HuaweiPlayBill implements Serializable, LiveItem {

    /**
     * Image type codes compared with HuaweiPicture.getImageType(); the first selects the
     * background image, the second the channel logo.
     */
    public static final String LIVE_BACKGROUND_IMAGE_FORMAT = "17";
    public static final String CHANNEL_LOGO_IMAGE_FORMAT = "15";
    /**
     * Business type codes passed to getContentRight to find the rights that isCpvrAvailable and
     * isNpvrAvailable check.
     */
    private static final String CPVR_BUSINESS_TYPE = "14";
    private static final String NPVR_BUSINESS_TYPE = "15";
    private static final long serialVersionUID = 1810594566306678346L;
    /**
     * Derived from {@link #starttime} but in Millis which should be preferred for comparisons
     */
    private long startMillis;
    /**
     * Derived from {@link #endtime} but in Millis which should be preferred for comparisons
     */
    private long endMillis;
    private String id;
    private String name;
    private String introduce;
    private String lifetimeId;
    private String starttime;
    private String endtime;
    private String channelid;
    // Parental rating field.
    private String ratingid;
    // Parental rating string
    private String ratingForeignsn;
    private List<HuaweiPicture> pictures;
    private HuaweiVideoAttribute videoAttribute;
    private List<HuaweiAudioAttribute> audioAttribute;
    private String issubscribed;
    private String isppv;
    private List<HuaweiContentRight> contentRight;
    private HuaweiCast cast;
    private List<HuaweiCastsItem> casts;
    private HuaweiEpisodeInformation episodeInformation;
    private String isnpvr;
    private String type;
    private String externalContentCode;
    private List<HuaweiExternalId> externalIds;
    @SerializedName("seriesID")
    private String seriesId;
    // Holds the {@link #ratingid} as Integer
    private Integer ratingIdInt;
    private String subNum;
    private String subName;
    private String country;
    private String foreignsn;
    private String genres;
    private String seasonNum;
    private List<String> relatedVodIds;
    /**
     * Use {@link #getProduceDate()} to parse the {@link #producedate} into a Date object.
     */
    private String producedate;
    /**
     * Parses producedate strings in year-month-day form, for example 2019-05-01.
     */
    private final SimpleDateFormat PRODUCE_YEAR_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);

    /**
     * Scans every picture and overwrites url on each match, so when several pictures share the
     * requested type the last one wins. Returns null when pictures is empty or nothing matches.
     */
    public String getImageUrl(String format) {
        String url = null;
        if (!ServiceTools.isEmpty(pictures)) {
            for (HuaweiPicture p : getPictures()) {
                if (format.equals(p.getImageType())) {
                    url = p.getHref();
                }
            }
        }
        return url;
    }

    public String getBackgroundImageUrl() {
        return getImageUrl(LIVE_BACKGROUND_IMAGE_FORMAT);
    }

    public List<HuaweiAudioAttribute> getAudioAttribute() {
        return this.audioAttribute;
    }

    public HuaweiCast getCast() {
        return this.cast;
    }

    public List<HuaweiCastsItem> getCasts() {
        return this.casts;
    }

    /**
     * Finds the channel whose content id equals channelid and starts from the href of that
     * channel's first picture. It then switches to the first picture of the logo type if one
     * exists. Returns null when the list is empty, no channel matches, or the matching channel has
     * no pictures.
     */
    public String getChannelLogoUrl(final List<HuaweiChannel> all_channels) {
        String result = null;
        if (ServiceTools.isEmpty(all_channels)) {
            return null;
        }
        for (HuaweiChannel c : all_channels) {
            if (channelid.equals(c.getContentId())) {

                if (ServiceTools.isEmpty(c.getPictures())) {
                    break;
                }

                result = c.getPictures().get(0).getHref();

                // Prefer the channel logo format over the first picture
                final String businessFormat = CHANNEL_LOGO_IMAGE_FORMAT;
                for (HuaweiPicture p : c.getPictures()) {
                    if (businessFormat.equals(p.getImageType())) {
                        result = p.getHref();
                        break;
                    }
                }
                // Stops at the first matching channel, so later channels with the same content id
                // are ignored.
                break;
            }
        }
        return result;
    }

    public String getChannelid() {
        return channelid;
    }

    public List<HuaweiContentRight> getContentRight() {
        return contentRight;
    }

    public String getCountry() {
        return country;
    }

    /**
     *
     * @return Duration of the program in milliseconds
     */
    public long getDuration() {
        return getEndMillis() - getStartMillis();
    }

    /**
     * Returns the first non-empty EIT event id among externalIds, or the empty string when there
     * is none, never null.
     */
    public String getEitEventId() {
        if (!ServiceTools.isEmpty(externalIds)) {
            for (HuaweiExternalId id : externalIds) {
                if (!TextUtils.isEmpty(id.getEitEventId())) {
                    return id.getEitEventId();
                }
            }
        }
        return "";
    }

    @Override
    public long getEndMillis() {
        // Zero doubles as the not-yet-parsed marker, so if the parsed value itself is 0 the string
        // is parsed again on every call.
        endMillis = endMillis == 0 ? Utils.getPlayBillDateFromString(endtime) : endMillis;
        return endMillis;
    }

    public String getEndTime() {
        return endtime;
    }

    public String getExternalContentCode() {
        return externalContentCode;
    }

    public List<HuaweiExternalId> getExternalIds() {
        return externalIds;
    }

    public String getFirstGenre() {
        // Takes the text before the first comma, so "Drama, Comedy" yields "Drama"; empty or null
        // genres give "".
        if (!TextUtils.isEmpty(genres)) {
            return genres.split(",")[0].trim();
        }
        return "";
    }

    public String getForeignsn() {
        return foreignsn;
    }

    public String getGenres() {
        return genres;
    }

    @Override
    public float getImageAspect() {
        // Fixed at 16:9 whatever the actual pictures are.
        return 16f / 9f;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getIsnpvr() {
        return isnpvr;
    }

    public String getIsppv() {
        return isppv;
    }

    public String getIssubscribed() {
        return issubscribed;
    }

    public String getLifetimeId() {
        return lifetimeId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    public String getId() {
        return id;
    }

    public List<HuaweiPicture> getPictures() {
        return pictures;
    }

    public void setPictures(List<HuaweiPicture> pictures) {
        this.pictures = pictures;
    }

    public Date getProduceDate() {
        // Any parse failure, including a null producedate, is caught and reported as null, which
        // getProduceYear passes on.
        try {
            return PRODUCE_YEAR_FORMAT.parse(producedate);
        } catch (Exception e) {
            return null;
        }
    }

    public String getProduceYear() {
        final Date produceDate = getProduceDate();
        if (produceDate != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(produceDate);
            // Reads the year in the default calendar, so "2019-05-01" gives "2019".
            return calendar.get(Calendar.YEAR) + "";
        }
        return null;
    }

    /**
     * Percentage of the program already elapsed, from 0 to 100, or -1 when the program has not
     * started or has zero length.
     */
    public int getProgress() {
        long now = Clock.getInstance().now();

        long start = getStartMillis();
        long end = getEndMillis();
        // A zero-length program would divide by zero below, so -1 is returned instead.
        if (start == end) {
            return -1;
        }

        // Multiplies before dividing to keep integer precision: start 1000, end 3000 and now 2000
        // give 1000*100/2000 = 50.
        int result = (int) ((now - start) * 100 / (end - start));
        // Before the start the value is negative and becomes -1; after the end it exceeds 100 and
        // is clamped to 100.
        if (result < 0 || result > 100) {
            if (result >= 100) {
                result = 100;
            } else {
                result = -1;
            }
        }
        return result;
    }

    public String getRatingForeignsn() {
        return ratingForeignsn;
    }

    public String getRatingId() {
        return ratingid;
    }

    public int getRatingIdInt() {
        if (ratingIdInt == null) {
            // Parsed only once, with 0 passed as the default for a ratingid that is not a number,
            // and the result is kept in ratingIdInt.
            ratingIdInt = SafeParser.parseIntOrDefault(ratingid, 0);
        }
        return ratingIdInt;
    }

    public List<String> getRelatedVodIds() {
        return relatedVodIds;
    }

    public String getSeasonNum() {
        return seasonNum;
    }

    /**
     * Appends the first genre to the given text with a spaced pipe, so "45 min" with Drama gives
     * "45 min  |  Drama"; without a genre the text comes back unchanged.
     */
    public String getSecondLineForEpg(String duration) {
        final String firstGenre = getFirstGenre();
        if (!TextUtils.isEmpty(firstGenre)) {
            duration = duration + ("  |  " + firstGenre);
        }
        return duration;
    }

    public String getSeriesId() {
        return seriesId;
    }

    /**
     * An empty series id means NO_SERIES. Otherwise episode information decides: a series without
     * seasons, or by default, including when episodeInformation is null, a series with seasons.
     */
    public SeriesType getSeriesType() {
        if (TextUtils.isEmpty(seriesId)) {
            return SeriesType.NO_SERIES;
        } else if (episodeInformation != null && episodeInformation.seriesHasNoSeasons()) {
            return SeriesType.SERIES_WITH_NO_SEASONS;
        }
        return SeriesType.SERIES_WITH_SEASONS;
    }

    @Override
    public long getStartMillis() {
        // Same lazy parse-and-cache scheme as getEndMillis, with 0 as the unparsed marker.
        startMillis = startMillis == 0 ? Utils.getPlayBillDateFromString(starttime) : startMillis;
        return startMillis;
    }

    public String getStartTime() {
        return starttime;
    }

    public String getSubName() {
        return subName;
    }

    public String getSubNum() {
        return subNum;
    }

    public String getType() {
        return type;
    }

    public HuaweiVideoAttribute getVideoAttribute() {
        return videoAttribute;
    }

    /**
     * Skips external ids whose EIT event id is empty, so an empty eventId never matches.
     */
    public boolean hasEitEventId(String eventId) {
        if (!ServiceTools.isEmpty(externalIds)) {
            for (HuaweiExternalId id : externalIds) {
                if (!TextUtils.isEmpty(id.getEitEventId()) && id.getEitEventId().equals(eventId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * True only when a content right exists for this business type and mediaID and reports itself
     * enabled; isNpvrAvailable works the same way with the other code.
     */
    public boolean isCpvrAvailable(final String mediaID) {
        final HuaweiContentRight cpvrAvailable = getContentRight(CPVR_BUSINESS_TYPE, mediaID);
        return cpvrAvailable != null && cpvrAvailable.isEnable();
    }

    public boolean isNpvrAvailable(final String mediaID) {
        final HuaweiContentRight npvrAvailable = getContentRight(NPVR_BUSINESS_TYPE, mediaID);
        return npvrAvailable != null && npvrAvailable.isEnable();
    }

    public boolean isInFuture() {
        return getStartMillis() > Clock.getInstance().now();
    }

    public boolean isInPast() {
        return getEndMillis() < Clock.getInstance().now();
    }

    /**
     * Returns whether this program happens (completely or partially) in the timeframe given by the start and end times.
     *
     * @param startMills Start of timeframe in millis
     * @param endMills   end of timeframe in millis
     * @return Whether this program happens (completely or partially) in the timeframe
     */
    public boolean isInTimeFrame(long startMills, long endMills) {
        // Strict comparisons: a program from 10 to 20 overlaps the frame 15 to 30 but not the
        // frame 20 to 30, because touching ends do not count.
        return getEndMillis() > startMills && getStartMillis() < endMills;
    }

    public boolean isOnAir() {
        final long now = Clock.getInstance().now();
        // Both bounds are inclusive, so the exact start and end instants count as on air;
        // isPlayingByTime uses the same rule for a given time.
        return now >= getStartMillis() && now <= getEndMillis();
    }

    public boolean isPlayingByEventIdAndChannel(String eitEventId, String channelId) {
        // The emptiness check matters because getEitEventId returns "" when no id exists; without
        // it an empty argument would match every playbill that lacks an EIT id.
        return !TextUtils.isEmpty(eitEventId)
                && getEitEventId().equals(eitEventId)
                && channelid.equals(channelId);
    }

    public boolean isPlayingByTime(long timeMillis) {
        return timeMillis >= getStartMillis() && timeMillis <= getEndMillis();
    }

    public boolean isPlayingByTimeAndChannel(long timeMillis, String channelId) {
        return timeMillis >= getStartMillis() && timeMillis <= getEndMillis() && channelid.equals(channelId);
    }

    /**
     * Checks whether a playbill is unrated, i.e. whether its rating id is one of the unrated values.
     *
     * @return true, if this playbill has unrated rating.
     */
    public boolean isRatingUnrated() {
        // Compares ratingid case-insensitively with the shared placeholder values in
        // ServiceConstants.
        return ServiceTools.equalsAnyIgnoreCase(ratingid, ServiceConstants.PLACEHOLDER_VALUES);
    }

    /**
     * Returns the first content right whose business type and media id both match, or null when
     * none does or the list is empty.
     */
    private HuaweiContentRight getContentRight(final String businessType, final String mediaID) {
        if (!ServiceTools.isEmpty(contentRight)) {
            for (HuaweiContentRight c : contentRight) {
                if (businessType.equals(c.getBusinessType())
                        && mediaID.equals(c.getMediaId())) {
                    return c;
                }
            }
        }

        return null;
    }

    @Override
    public String getImageUrl() {
        return getBackgroundImageUrl();
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on id alone, which matches hashCode, so copies of the same program from
        // different responses compare equal.
        if (!(o instanceof HuaweiPlayBill)) {
            return false;
        }
        HuaweiPlayBill that = (HuaweiPlayBill) o;
        return this.id.equals(that.id);
    }
}
