/*
 * Holds a person's name parts, an id and an optional image.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;

public class VodasPerson implements Serializable
{
	private static final long serialVersionUID = 8268393738992105575L;

	private String firstName;
	private String fullName;
	private String id;
	private VodasImage image;
	private String lastName;
	private String middleName;

	public String getFirstName()
	{
		return firstName;
	}

	public String getFullName()
	{
		return fullName;
	}

	public String getId()
	{
		return id;
	}

	public VodasImage getImage()
	{
		return image;
	}

	/**
	 * Returns the image href only when an image exists and its href passes ServiceTools.isUrl,
	 * otherwise null, so callers need not check the image themselves.
	 */
	public String getImageHref()
	{
		return getImage() != null && ServiceTools.isUrl(getImage().getHref()) ? getImage().getHref() : null;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getMiddleName()
	{
		return middleName;
	}
}
