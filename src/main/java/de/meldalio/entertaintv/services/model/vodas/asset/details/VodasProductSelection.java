/*
 * Describes one selection with its name, a description and a promotion link taken from the nested
 * path promotion/href.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class VodasProductSelection implements Serializable
{
	private String description;
	private String selection;
	@JsonPaths.Path("promotion/href")
	private String promotionHref;
	private String selectionName;

	public String getDescription()
	{
		return description;
	}

	public String getPromotionHref()
	{
		return promotionHref;
	}

	public String getSelection()
	{
		return selection;
	}

	public String getSelectionName()
	{
		return selectionName;
	}
}
