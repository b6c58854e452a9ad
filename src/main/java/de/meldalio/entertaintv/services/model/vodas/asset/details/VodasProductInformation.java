/*
 * Groups the product suggestions for an asset with its list of products; VodasPartnerInformation
 * holds one of these.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;
import java.util.List;

public class VodasProductInformation implements Serializable
{
	private static final long serialVersionUID = -4017005838126269980L;

	private VodasProductSuggestions productSuggestions;
	private List<VodasProduct> products;

	public VodasProductSuggestions getProductSuggestions()
	{
		return productSuggestions;
	}

	public List<VodasProduct> getProducts()
	{
		return products;
	}
}
