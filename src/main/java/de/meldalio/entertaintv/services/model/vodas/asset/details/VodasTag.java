/*
 * Gives one URL for a tag: the href of its set action when present, else that of its delete
 * action, else the empty string.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasTag implements Serializable
{
	private static final long serialVersionUID = -7330954752531492223L;

	private VodasHttpAction delete;
	private VodasHttpAction set;

	private VodasHttpAction getDelete()
	{
		return delete;
	}

	private VodasHttpAction getSet()
	{
		return set;
	}

	public String getTagUrl()
	{
		if (getSet() != null)
		{
			return getSet().getHref();
		}
		else if (getDelete() != null)
		{
			return getDelete().getHref();
		}

		return "";
	}
}
