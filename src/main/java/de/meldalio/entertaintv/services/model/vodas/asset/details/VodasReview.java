/*
 * Holds one review article text, which toString returns as is, possibly null.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasReview implements Serializable
{
	private String article;

	public String getArticle()
	{
		return article;
	}

	@Override
	public String toString()
	{
		return article;
	}
}
