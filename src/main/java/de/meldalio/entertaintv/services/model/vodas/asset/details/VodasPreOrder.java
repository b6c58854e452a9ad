/*
 * Wraps one HTTP action, held in a field named delete.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasPreOrder implements Serializable
{
	private VodasHttpAction delete;

	public VodasHttpAction getDelete()
	{
		return delete;
	}
}
