/*
 * Carries a movie number and a product number; VodasOffer.isValidForPurchase relies on isValid.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import android.text.TextUtils;

import java.io.Serializable;

public class VodasPurchaseHints implements Serializable
{
	private static final long serialVersionUID = -3996195240587167773L;

	private String movieNumber;
	private String productNumber;

	public String getMovieNumber()
	{
		return movieNumber;
	}

	public String getProductNumber()
	{
		return productNumber;
	}

	public boolean isValid()
	{
		// Both numbers must be non-empty; TextUtils.isEmpty treats null and the empty string
		// alike.
		return !TextUtils.isEmpty(movieNumber) && !TextUtils.isEmpty(productNumber);
	}
}
