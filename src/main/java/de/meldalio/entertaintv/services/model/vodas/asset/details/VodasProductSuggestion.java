/*
 * Ties a partner's information to a list of representations, with a creation date kept as an
 * unparsed string. The partner information can be replaced through its setter after the object is
 * built.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;

public class VodasProductSuggestion implements Serializable
{
	private static final long serialVersionUID = 4652444431283465707L;

	private String creationDate;
	private VodasPartnerInformation partnerInformation;
	private List<VodasRepresentation> representations;

	public String getCreationDate()
	{
		return creationDate;
	}

	public VodasPartnerInformation getPartnerInformation()
	{
		return partnerInformation;
	}

	public List<VodasRepresentation> getRepresentations()
	{
		return representations;
	}

	/**
	 * True as soon as any representation has a non-empty list of unavailable offers. An empty or
	 * missing representation list gives false.
	 */
	public boolean hasUnavailableOffers()
	{
		if (!ServiceTools.isEmpty(representations))
		{
			for (VodasRepresentation representation : representations)
			{
				if (!ServiceTools.isEmpty(representation.getUnavailableOffers()))
				{
					return true;
				}
			}
		}

		return false;
	}

	public void setPartnerInformation(VodasPartnerInformation partnerInformation)
	{
		this.partnerInformation = partnerInformation;
	}
}
