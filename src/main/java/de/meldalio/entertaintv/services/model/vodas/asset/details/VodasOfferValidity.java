/*
 * Holds a validity window as raw from and to strings, which VodasOffer parses into dates in UTC.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasOfferValidity implements Serializable
{
	private static final long serialVersionUID = 4411314588594917092L;

	private String from;
	private String to;

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}
}
