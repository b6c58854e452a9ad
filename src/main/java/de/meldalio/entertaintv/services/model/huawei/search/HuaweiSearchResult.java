/*
 * One search hit, possibly grouping further hits in items, as deserialized from JSON. Most getters
 * return fields unchanged. getChannelLogo and getHeaderImageUrl fall back to the first nested
 * item. getStartDate and getEndDate parse the start and end strings on first use with a
 * per-instance formatter and cache the resulting Date.
 */
package de.meldalio.entertaintv.services.model.huawei.search;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HuaweiSearchResult implements Serializable {
	private static final long serialVersionUID = -2579182191795200770L;

	private HuaweiSearchItemType type;
	private HuaweiSearchItemVodType vodType;
	private String id;
	private String cluster;
	private String poster;
	private String posterNoTitle;
	private String posterWide;
	private String posterWideNoTitle;
	private String title;
	private String subtitle;
	/**
	 * Gson fills this flag from the JSON key pcon, not from the field name.
	 */
	@SerializedName("pcon")
	private boolean pinProtected;
	private String channelId;
	private String channelLogo;
	private String ageRatingName;
	private String ageRatingId;
	private int year;
	private int yearFrom;
	private String category;
	private String start;
	private String end;
	private int duration;
	private String sourceType;
	private String seasonNumber;
	private String episodeNumber;
	private String seriesTitle;
	private List<String> countries;
	private List<String> genres;
	private String mainGenre;
	private List<String> tags;
	private List<String> qualities;
	/**
	 * Nested results; only the first one is consulted, as the fallback source for logo and header
	 * image.
	 */
	private List<HuaweiSearchResult> items;
	private int seasonCount;
	private int episodeCount;
	private int size;
	private String availableSince;
	private List<String> roles;
	private List<String> scenes;
	private List<HuaweiPartner> partners;
	private List<HuaweiFilmography> filmography;
	private List<String> movieIds;

	/**
	 * Pattern Z expects numeric offsets without a colon, such as +0100. A string with a colon
	 * offset like +01:00 fails to parse and ends up as a null Date. One formatter per instance
	 * keeps parsing state local to this object.
	 */
	private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMAN);
	/**
	 * Null until a parse succeeds, so null means either not yet requested or unparseable.
	 */
	private Date startDate;
	private Date endDate;

	public String getAgeRatingId() {
		return ageRatingId;
	}

	public String getAgeRatingName() {
		return ageRatingName;
	}

	public String getAvailableSince() {
		return availableSince;
	}

	public String getCategory() {
		return category;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * Prefers this item's own non-empty logo. Otherwise it returns the first nested item's logo,
	 * which may itself be null or empty. With no nested items it returns null.
	 */
	public String getChannelLogo() {
		if (!TextUtils.isEmpty(channelLogo)) {
			return channelLogo;
		} else if (!ServiceTools.isEmpty(items)) {
			return items.get(0).channelLogo;
		} else {
			return null;
		}
	}

	public String getCluster() {
		return cluster;
	}

	public List<String> getCountries() {
		return countries;
	}

	public int getDuration() {
		return duration;
	}

	public String getEnd() {
		return end;
	}

	/**
	 * An empty or null end string returns null. A parse failure is logged and also returns null.
	 * Because nothing is cached in either case, the parse is attempted again on every call.
	 */
	public Date getEndDate() {

		if (this.endDate != null) {
			return endDate;
		}

		if (TextUtils.isEmpty(end)) {
			return null;
		}

		try {
			this.endDate = DATE_FORMAT.parse(this.end);
		} catch (ParseException e) {
			Logger.logException(e);
		}

		return this.endDate;
	}

	public int getEpisodeCount() {
		return episodeCount;
	}

	public String getEpisodeNumber() {
		return episodeNumber;
	}

	public List<HuaweiFilmography> getFilmography() {
		return filmography;
	}

	public List<String> getGenres() {
		return genres;
	}

	/**
	 * Tries the wide poster, then the poster, then the first nested item's plain poster (never its
	 * wide one), else null. Empty strings count as missing at the first two steps only.
	 */
	public String getHeaderImageUrl() {
		if (!TextUtils.isEmpty(posterWide)) {
			return posterWide;
		} else if (!TextUtils.isEmpty(poster)) {
			return poster;
		} else if (!ServiceTools.isEmpty(items)) {
			return items.get(0).poster;
		} else {
			return null;
		}
	}

	public String getId() {
		return id;
	}

	public List<HuaweiSearchResult> getItems() {
		return items;
	}

	public String getMainGenre() {
		return mainGenre;
	}

	public List<String> getMovieIds() {
		return movieIds;
	}

	public List<HuaweiPartner> getPartners() {
		return partners;
	}

	public String getPoster() {
		return poster;
	}

	public String getPosterNoTitle() {
		return posterNoTitle;
	}

	public String getPosterWide() {
		return posterWide;
	}

	public String getPosterWideNoTitle() {
		return posterWideNoTitle;
	}

	public List<String> getQualities() {
		return qualities;
	}

	public List<String> getRoles() {
		return roles;
	}

	public List<String> getScenes() {
		return scenes;
	}

	public int getSeasonCount() {
		return seasonCount;
	}

	public String getSeasonNumber() {
		return seasonNumber;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

	public int getSize() {
		return size;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getStart() {
		return start;
	}

	/**
	 * Works like getEndDate, but on the start string and its own cache field.
	 */
	public Date getStartDate() {

		if (this.startDate != null) {
			return startDate;
		}

		if (TextUtils.isEmpty(start)) {
			return null;
		}

		try {
			this.startDate = DATE_FORMAT.parse(this.start);
		} catch (ParseException e) {
			Logger.logException(e);
		}

		return this.startDate;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getTitle() {
		return title;
	}

	public HuaweiSearchItemType getType() {
		return type;
	}

	public HuaweiSearchItemVodType getVodType() {
		return vodType;
	}

	public int getYear() {
		return year;
	}

	public int getYearFrom() {
		return yearFrom;
	}

	public boolean isPinProtected() {
		return pinProtected;
	}
}
