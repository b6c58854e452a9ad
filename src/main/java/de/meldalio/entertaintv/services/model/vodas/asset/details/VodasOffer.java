/*
 * Models one offer, free or paid: prices, license duration, download count, included qualities,
 * offer types, a product type code, missing selections, a validity window and purchase hints. Four
 * of the type constants are the product type codes that VodasRepresentation treats as buy or rent.
 * isValid reads the window through getValidFrom and getValidTo, which parse its from and to
 * strings in UTC, and compares them with the clock's current time. isValidForPurchase checks the
 * purchase link and the hints instead.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import time.Clock;

import logging.Logger;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jsonpath.JsonPaths;

public class VodasOffer implements Serializable
{
	public final static String TYPE_BUY        = "DST";
	public final static String TYPE_RENT       = "PPC";
	public final static String TYPE_SUBSCRIPTION = "ABO";
	public final static String TYPE_BUY_SEASON = "DST_SEASON_PASS";
	public final static String TYPE_EST        = "EST";
	public final static String TYPE_FREE       = "FREE";
	private static final long  serialVersionUID = -1408543528938444327L;

	@JsonPaths.Path("purchase/href")
	private String purchaseHref;

	private BigDecimal                originalPrice;
	private BigDecimal                price;
	private Integer                   licenseDurationInHours;
	private Integer                   numberOfDownloads;
	private List<VodasOfferTypes> types;
	private List<String>              includedQualities;
	private boolean                   isFree;
	private String                    reason;
	private String                    productType;
	private List<String> requiredSelections;
	private List<String> missingSelections;

	private VodasOfferValidity validity;

	private VodasPurchaseHints purchaseHints;

	public boolean isValidForPurchase()
	{
		// True only when the purchase href passes ServiceTools.isUrl and hints exist with both a
		// movie number and a product number. A missing hints object gives false rather than an
		// exception.
		return ServiceTools.isUrl(purchaseHref) && purchaseHints != null && purchaseHints.isValid();
	}

	public List<String> getIncludedQualities()
	{
		return includedQualities;
	}

	public Integer getLicenseDurationInHours()
	{
		return licenseDurationInHours;
	}

	public List<String> getMissingSelections()
	{
		return missingSelections;
	}

	public Integer getNumberOfDownloads()
	{
		return numberOfDownloads;
	}

	public BigDecimal getOriginalPrice()
	{
		return originalPrice;
	}

	public BigDecimal getPrice()
	{
		return price;
	}

	public String getProductType()
	{
		return productType;
	}

	public VodasPurchaseHints getPurchaseHints()
	{
		return purchaseHints;
	}

	public String getPurchaseHref()
	{
		return purchaseHref;
	}

	public String getReason()
	{
		return reason;
	}

	public List<String> getRequiredSelections()
	{
		return requiredSelections;
	}

	public boolean isValid()
	{
		Date validFrom = getValidFrom();
		Date validTo = getValidTo();

		// Both ends must parse, so a missing validity object or an unparseable string yields null
		// and therefore false. Both bounds are inclusive: a current time equal to from or to
		// counts as valid.
		if (validFrom != null && validTo != null)
		{
			long nowInTime = Clock.getInstance().getCurrentTime();
			return nowInTime >= validFrom.getTime() && nowInTime <= validTo.getTime();
		}
		else
		{
			return false;
		}
	}

	private Date getDate(String aDateStr)
	{
		try
		{
			// Setting UTC before parsing makes the string's trailing literal Z be read as UTC
			// time, not as the device's zone.
			DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
			return DATE_FORMAT.parse(aDateStr);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		} 

		return null;
	}

	private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMAN);

	public Date getValidFrom()
	{
		return validity != null ? getDate(validity.getFrom()) : null;
	}

	public Date getValidTo()
	{
		return validity != null ? getDate(validity.getTo()) : null;
	}

	public VodasOfferValidity getValidity()
	{
		return validity;
	}

	public boolean isFree()
	{
		return isFree;
	}

	public List<VodasOfferTypes> getTypes()
	{
		return types;
	}
}
