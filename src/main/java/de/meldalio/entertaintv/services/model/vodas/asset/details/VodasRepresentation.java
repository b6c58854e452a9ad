/*
 * Models one form of an asset, such as one quality, with its content packages, offers, usage
 * rights and unavailable offers. Content details always come from the first content package only.
 * Offers fall into three classes. A free offer is free with no missing selections. An SVOD offer
 * is free but still has missing selections and is not of a buy or rent type. The TVOD case is a
 * non-free offer of a buy or rent type. Equality and hashing go by quality, ignoring case.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class VodasRepresentation implements Serializable
{
	public final static String MPEG_DASH            = "MpegDash";
	public final static String MPEG_DASH_TRANSCODED = "MpegDashTranscoded";
	private static final long  serialVersionUID = 4812508640790289933L;

	private String fileSize;
	private String productNumber;
	private String type;
	private String quality;
	private boolean isPreferred;
	private boolean usageRightsAvailable;
	private List<VodasContentPackage> contentPackages;
	private List<VodasOffer>          offers;
	private List<VodasUsageRight>     usageRights;
	private List<VodasOffer>          unavailableOffers;

	public String getContentClass()
	{
		// An empty or missing package list gives the empty string here, while getContentNumber,
		// getDurationFactor and getMediaHref give null in that case.
		return ServiceTools.isEmpty(contentPackages) ? "" : contentPackages.get(0).getContentClass();
	}

	public String getContentNumber()
	{
		if (!ServiceTools.isEmpty(contentPackages))
		{
			return contentPackages.get(0).getContentNumber();
		}
		else
		{
			return null;
		}

	}

	public List<VodasContentPackage> getContentPackages()
	{
		return contentPackages;
	}

	public String getDurationFactor()
	{
		return ServiceTools.isEmpty(contentPackages) ? null : contentPackages.get(0).getDurationFactor();
	}

	public String getFileSize()
	{
		return fileSize;
	}

	public VodasOffer getFreeOffer()
	{
		// Note. Do not return SVOD
		if (!ServiceTools.isEmpty(offers))
		{
			for (VodasOffer offer : offers)
			{
				if (offer.isFree() && ServiceTools.isEmpty(offer.getMissingSelections()))
				{
					return offer;
				}
			}
		}

		return null;
	}

	public String getMediaHref()
	{
		return ServiceTools.isEmpty(contentPackages) ? null : contentPackages.get(0).getMediaHref();
	}

	public List<VodasOffer> getOffers()
	{
		return offers;
	}

	public String getProductNumber()
	{
		return productNumber;
	}

	public String getQuality()
	{
		return quality;
	}

	public VodasOffer getSvodOffer()
	{
		if (!ServiceTools.isEmpty(offers))
		{
			for (VodasOffer offer : offers)
			{
				// A free offer that still lists missing selections counts here unless its product
				// type is DST, DST_SEASON_PASS, EST or PPC.
				if (offer.isFree() && !ServiceTools.isEmpty(offer.getMissingSelections()) && !isForBuying(offer.getProductType()))
				{
					return offer;
				}
			}
		}

		return null;
	}

	public String getType()
	{
		return type;
	}

	public List<VodasOffer> getUnavailableOffers()
	{
		return unavailableOffers;
	}

	public List<VodasUsageRight> getUsageRights()
	{
		return usageRights;
	}

	private boolean isForBuying(String offerProductType)
	{
		return ServiceTools.equalsAny(offerProductType, VodasOffer.TYPE_BUY, VodasOffer.TYPE_BUY_SEASON, VodasOffer.TYPE_EST, VodasOffer.TYPE_RENT);
	}

	@Override
	public boolean equals(Object aObject)
	{
		// The ternary binds after the &&. When the other object is a representation and this
		// quality is set, qualities are compared ignoring case, so HD equals hd; otherwise
		// identity decides.
		return aObject instanceof VodasRepresentation && quality != null ?
				quality.equalsIgnoreCase(((VodasRepresentation) aObject).quality) : super.equals(aObject);
	}

	public boolean hasDownloadableOffer()
	{
		if (!ServiceTools.isEmpty(offers))
		{
			for (VodasOffer offer : offers)
			{
				// The Integer download count is unboxed here, so each offer checked before a match
				// must carry one.
				if (offer.getNumberOfDownloads() > 0)
				{
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Matches equals: hashes quality case-insensitively with the usual factor of 31, or falls
		// back to identity when quality is null.
		if (quality == null)
		{
			return super.hashCode();
		}
		int result = 0;
		for (int i = 0; i < quality.length(); i++)
		{
			// Folding through upper and then lower case mirrors equalsIgnoreCase, so qualities
			// equal there hash alike: HD gives 31*104+100 = 3324, and so does hd.
			result = 31 * result + Character.toLowerCase(Character.toUpperCase(quality.charAt(i)));
		}
		return result;
	}

	public boolean isForPlayback()
	{
		return !ServiceTools.isEmpty(contentPackages);
	}

	public boolean isFree()
	{
		return getFreeOffer() != null;
	}

	public boolean isPreferred()
	{
		return isPreferred;
	}

	public boolean isSvod()
	{
		return getSvodOffer() != null;
	}

	public boolean isTvod()
	{
		if (!ServiceTools.isEmpty(offers))
		{
			for (VodasOffer offer : offers)
			{
				if (!offer.isFree() && isForBuying(offer.getProductType()))
				{
					return true;
				}
			}
		}

		return false;
	}

	public boolean isTypeOf(String aType)
	{
		// An exact, case-sensitive match; an empty or missing type never matches.
		return !TextUtils.isEmpty(type) && type.equals(aType);
	}

	public boolean isUsageRightsAvailable()
	{
		return usageRightsAvailable;
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append("Type: ").append(type);
		result.append("\nquality: ").append(quality);
		result.append("\nfileSize: ").append(fileSize);
		result.append("\nproductNumber: ").append(productNumber);
		result.append("\nisPreferred: ").append(isPreferred);
		result.append("\nusageRightsAvailable: ").append(usageRightsAvailable);
		result.append("\nusageRights: ").append(!ServiceTools.isEmpty(usageRights) ? "" + usageRights.size() : "");

		return result.toString();
	}
}
