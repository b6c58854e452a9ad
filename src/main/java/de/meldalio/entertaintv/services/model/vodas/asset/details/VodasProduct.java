/*
 * Extends the page model with a product number and a product link taken from the nested path
 * product/href.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;

import jsonpath.JsonPaths;

public class VodasProduct extends VodasPage
{
	@JsonPaths.Path("product/href")
	private String productHref;
	private String productNumber;

	public String getProductHref()
	{
		return productHref;
	}

	public String getProductNumber()
	{
		return productNumber;
	}
}
