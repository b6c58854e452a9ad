/*
 * Holds the product selections for a movie number, with one flag for bundles only and another for
 * checking existing rights.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;
import java.util.List;

public class VodasProductSuggestions implements Serializable
{
	private static final long serialVersionUID = -6042335593310489745L;

	private boolean bundlesOnly;
	private boolean checkForExistingRights;
	private String movieNumber;
	private List<VodasProductSelection> selections;

	public String getMovieNumber()
	{
		return movieNumber;
	}

	public List<VodasProductSelection> getSelections()
	{
		return selections;
	}

	public boolean isBundlesOnly()
	{
		return bundlesOnly;
	}

	public boolean isCheckForExistingRights()
	{
		return checkForExistingRights;
	}
}
