/*
 * Holds server-supplied settings as private strings, read through one getter per field and printed
 * by toString for inspection. Its field names and getters match HuaweiParameters one for one.
 * Here, though, the fields are private, so only reflection, such as a deserializer uses, can fill
 * them. Every value stays a String and is null when absent, whether it names a url, a limit, a
 * delay or a switch. Callers must parse and null-check each value themselves.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

public class Parameters implements Serializable
{
	/**
	 * Fixed version id so Java-serialized instances keep deserializing; changing it makes streams
	 * written earlier fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8294662734117693757L;

	private String bitband;
	private String tvmsheartbiturl;
	private String sqmurl;
	private String repeatTVLength;
	private String giftLoyaltyByReceiveAdWithEmail;
	private String giftLoyaltyByReceiveAdWithSMS;
	private String tvmsdelaylength;
	private String mashupaddress;
	private String pltvDelay;
	private String adplayovernotifyurl;
	private String restartTVOffset;
	private String favoCatalogLimit;
	private String profilelimit;
	private String adplatformurl;
	private String favouritelimit;
	private String tvmsvodheartbiturl;
	/**
	 * The name must stay spelled as it is, because name-based mapping fills a field only when the
	 * incoming key matches it exactly.
	 */
	private String DVBEanble;
	private String bookmarklimit;
	private String tvmsheartbitinterval;
	private String locklimit;
	private String giftLoyaltyByBrowseAd;
	private String issupportpublicad;
	private String adpublicstrategyurl;

	/**
	 * Getters return the stored reference directly, with no parsing or default values.
	 */
	public String getAdplatformurl() {
		return adplatformurl;
	}

	public String getAdplayovernotifyurl() {
		return adplayovernotifyurl;
	}

	public String getAdpublicstrategyurl() {
		return adpublicstrategyurl;
	}

	public String getBitband() {
		return bitband;
	}

	public String getBookmarklimit() {
		return bookmarklimit;
	}

	public String getDVBEanble() {
		return DVBEanble;
	}

	public String getFavoCatalogLimit() {
		return favoCatalogLimit;
	}

	public String getFavouritelimit() {
		return favouritelimit;
	}

	public String getGiftLoyaltyByBrowseAd() {
		return giftLoyaltyByBrowseAd;
	}

	public String getGiftLoyaltyByReceiveAdWithEmail() {
		return giftLoyaltyByReceiveAdWithEmail;
	}

	public String getGiftLoyaltyByReceiveAdWithSMS() {
		return giftLoyaltyByReceiveAdWithSMS;
	}

	public String getIssupportpublicad() {
		return issupportpublicad;
	}

	public String getLocklimit() {
		return locklimit;
	}

	public String getMashupaddress() {
		return mashupaddress;
	}

	public String getPltvDelay() {
		return pltvDelay;
	}

	public String getProfilelimit() {
		return profilelimit;
	}

	public String getRepeatTVLength() {
		return repeatTVLength;
	}

	public String getRestartTVOffset() {
		return restartTVOffset;
	}

	public String getSqmurl() {
		return sqmurl;
	}

	public String getTvmsdelaylength() {
		return tvmsdelaylength;
	}

	public String getTvmsheartbitinterval() {
		return tvmsheartbitinterval;
	}

	public String getTvmsheartbiturl() {
		return tvmsheartbiturl;
	}

	public String getTvmsvodheartbiturl() {
		return tvmsvodheartbiturl;
	}

	@Override
	public String toString() {

		// One StringBuilder collects every piece, so no new String is created for each of the many
		// appends.
		StringBuilder builder = new StringBuilder();

		// Field names are written here as literals, so renaming a field does not change this
		// output unless the literal is edited as well.
		builder
			.append("bitband")
			.append(" = ")
			.append(this.bitband)
			.append(" \n");

		// A null field is appended as the text "null", so unset settings still show in the output
		// instead of being skipped.
		builder
			.append("tvmsheartbiturl")
			.append(" = ")
			.append(this.tvmsheartbiturl)
			.append(" \n");

		builder
			.append("sqmurl")
			.append(" = ")
			.append(this.sqmurl)
			.append(" \n");

		builder
			.append("repeatTVLength")
			.append(" = ")
			.append(this.repeatTVLength)
			.append(" \n");

		builder
			.append("giftLoyaltyByReceiveAdWithEmail")
			.append(" = ")
			.append(this.giftLoyaltyByReceiveAdWithEmail)
			.append(" \n");

		builder
			.append("giftLoyaltyByReceiveAdWithSMS")
			.append(" = ")
			.append(this.giftLoyaltyByReceiveAdWithSMS)
			.append(" \n");

		builder
			.append("tvmsdelaylength")
			.append(" = ")
			.append(this.tvmsdelaylength)
			.append(" \n");

		builder
			.append("mashupaddress")
			.append(" = ")
			.append(this.mashupaddress)
			.append(" \n");

		builder
			.append("pltvDelay")
			.append(" = ")
			.append(this.pltvDelay)
			.append(" \n");

		builder
			.append("adplayovernotifyurl")
			.append(" = ")
			.append(this.adplayovernotifyurl)
			.append(" \n");

		builder
			.append("restartTVOffset")
			.append(" = ")
			.append(this.restartTVOffset)
			.append(" \n");

		builder
			.append("favoCatalogLimit")
			.append(" = ")
			.append(this.favoCatalogLimit)
			.append(" \n");

		builder
			.append("profilelimit")
			.append(" = ")
			.append(this.profilelimit)
			.append(" \n");

		builder
			.append("adplatformurl")
			.append(" = ")
			.append(this.adplatformurl)
			.append(" \n");

		builder
			.append("favouritelimit")
			.append(" = ")
			.append(this.favouritelimit)
			.append(" \n");

		builder
			.append("tvmsvodheartbiturl")
			.append(" = ")
			.append(this.tvmsvodheartbiturl)
			.append(" \n");

		builder
			.append("DVBEanble")
			.append(" = ")
			.append(this.DVBEanble)
			.append(" \n");

		builder
			.append("bookmarklimit")
			.append(" = ")
			.append(this.bookmarklimit)
			.append(" \n");

		builder
			.append("tvmsheartbitinterval")
			.append(" = ")
			.append(this.tvmsheartbitinterval)
			.append(" \n");

		builder
			.append("locklimit")
			.append(" = ")
			.append(this.locklimit)
			.append(" \n");

		builder
			.append("giftLoyaltyByBrowseAd")
			.append(" = ")
			.append(this.giftLoyaltyByBrowseAd)
			.append(" \n");

		builder
			.append("issupportpublicad")
			.append(" = ")
			.append(this.issupportpublicad)
			.append(" \n");

		// The last entry ends with "]" instead of " \n", so the result has no trailing line break.
		builder
			.append("adpublicstrategyurl")
			.append(" = ")
			.append(this.adpublicstrategyurl)
			.append("]");

		// Returns the built text; nothing is cached, so each call walks all the fields again.
		return builder.toString();
	}
}
