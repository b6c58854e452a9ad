/*
 * Describes a partner's offering of an asset: identifiers, names, logo and launch links, business
 * models, episode numbers, format information, features, product information, channels, buy and
 * rent prices, and a validity window. The validity strings are parsed only when read, through
 * tryToParseDate, which tries two date formats in turn and returns null when neither fits. The
 * feature helpers walk the features list and stop at the first feature that reports a downloadable
 * or playable representation. An empty or missing list gives false.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import logging.Logger;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jsonpath.JsonPaths;

public class VodasPartnerInformation implements Serializable
{
	private static final long                   serialVersionUID = -2096189663089996422L;
	/**
	 * Format 1 expects milliseconds and a literal 'Z'. Format 2 expects fraction digits followed
	 * by a numeric zone offset such as +0100; processUnsafeDateFormat cuts a seven-digit fraction
	 * to its milliseconds first.
	 */
	private static final SimpleDateFormat       DATE_FORMAT_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMAN);
	private static final SimpleDateFormat       DATE_FORMAT_2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ", Locale.GERMAN);

	/**
	 * Only format 1 is pinned to UTC, matching its literal Z; format 2 takes its zone from the
	 * numeric offset in the parsed string.
	 */
	static
	{
		DATE_FORMAT_1.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private String                              version;
	private String                              appId;
	private String                              reference;
	private String                              partnerId;
	private String                              partnerName;
	private String                              name;
	/**
	 * Each logo and launch link names its nested href path as its source.
	 */
	@JsonPaths.Path("partnerLogo/href")
	private String                              partnerLogoUrl;
	@JsonPaths.Path("logoUrl/href")
	private String                              logoUrl;
	@JsonPaths.Path("logoUrlColorless/href")
	private String                              logoUrlColorless;
	@JsonPaths.Path("logoUrlVariableWidth/href")
	private String                              logoUrlVariableWidth;
	@JsonPaths.Path("logoUrlColorlessVariableWidth/href")
	private String                              logoUrlColorlessVariableWidth;
	@JsonPaths.Path("launchUrl/href")
	private String                              launchUrl;
	private List<String>                        businessModels;
	private List<String>                        episodeNumbers;
	private VodasFormatInformation              formatInformation;
	private List<VodasFeature>                  features;
	private String                              validFrom;
	private String                              validTo;
	private long                                buyPrice;
	private long                                rentPrice;

	private VodasProductInformation productInformation;
	private List<String>            purchaseChannels;
	private List<String>            playbackChannels;

	public String getAppId()
	{
		return appId;
	}

	public List<String> getBusinessModels()
	{
		return businessModels;
	}

	public long getBuyPrice()
	{
		return buyPrice;
	}

	public List<String> getEpisodeNumbers()
	{
		return episodeNumbers;
	}

	public List<VodasFeature> getFeatures()
	{
		return features;
	}

	public VodasFormatInformation getFormatInformation()
	{
		return formatInformation;
	}

	public String getLaunchUrl()
	{
		return launchUrl;
	}

	public String getLogoUrl()
	{
		return logoUrl;
	}

	public String getLogoUrlColorless()
	{
		return logoUrlColorless;
	}

	public String getLogoUrlColorlessVariableWidth()
	{
		return logoUrlColorlessVariableWidth;
	}

	public String getLogoUrlVariableWidth()
	{
		return logoUrlVariableWidth;
	}

	public String getName()
	{
		return name;
	}

	public String getPartnerId()
	{
		return partnerId;
	}

	public String getPartnerLogoUrl()
	{
		return partnerLogoUrl;
	}

	public String getPartnerName()
	{
		return partnerName;
	}

	public List<String> getPlaybackChannels()
	{
		return playbackChannels;
	}

	public VodasProductInformation getProductInformation()
	{
		return productInformation;
	}

	public List<String> getPurchaseChannels()
	{
		return purchaseChannels;
	}

	public String getReference()
	{
		return reference;
	}

	public long getRentPrice()
	{
		return rentPrice;
	}

	/**
	 * Reparses on every call and may return null when the string fits neither format.
	 */
	public Date getValidFrom()
	{
		return tryToParseDate(validFrom);
	}

	public Date getValidTo()
	{
		return tryToParseDate(validTo);
	}

	public String getVersion()
	{
		return version;
	}

	public boolean hasDownloadableFeature()
	{
		if (!ServiceTools.isEmpty(features))
		{
			for (VodasFeature feature : features)
			{
				if (feature.hasDownloadableRepresentation())
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Passes downloadedItem on to each feature's own check and returns true on the first feature
	 * that accepts it.
	 */
	public boolean hasPlayableFeature(boolean downloadedItem)
	{
		if (!ServiceTools.isEmpty(features))
		{
			for (VodasFeature feature : features)
			{
				if (feature.hasPlayableRepresentation(downloadedItem))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Logs each feature, then has it list its own representations under the same tag. Does nothing
	 * on an empty list.
	 */
	public void listAllFeaturesRepresentations(String tag)
	{
		if (!ServiceTools.isEmpty(features))
		{
			for (VodasFeature feature : features)
			{
				Logger.debug(tag, "VodasFeature: " + feature);
				feature.listAllRepresentations(tag);
			}
		}
	}

	// Parses with one of the two formats and falls back to the other one
	private static Date tryToParseDate(String aDateStr)
	{
		boolean first;
		SimpleDateFormat sdfFirst;
		SimpleDateFormat sdfSecond;

		// The outcome of this ServiceTools check only decides which format is tried first; both
		// are tried either way before null is returned.
		first = ServiceTools.equalsAnyIgnoreCase("release", "debug", "debugExt");
		sdfFirst = first ? DATE_FORMAT_1 : DATE_FORMAT_2;
		sdfSecond = first ? DATE_FORMAT_2 : DATE_FORMAT_1;
		// Normalised once, so both parse attempts see the same string.
		aDateStr = ServiceTools.processUnsafeDateFormat(aDateStr);
		Date result = parseDate(aDateStr, sdfFirst);

		if (result == null)
		{
			result = parseDate(aDateStr, sdfSecond);
		}

		return result;

	}

	private static Date parseDate(String aDateStr, SimpleDateFormat dateFormat)
	{
		try
		{
			// Both formats are static and shared by all instances, and SimpleDateFormat keeps
			// parse state internally, so each parse holds the format's lock.
			synchronized (dateFormat)
			{
				return dateFormat.parse(aDateStr);
			}
		}
		catch (Exception e)
		{
			// Any failure, including a null string, becomes null so the caller can go on to the
			// other format.
			return null;
		}
	}

}
