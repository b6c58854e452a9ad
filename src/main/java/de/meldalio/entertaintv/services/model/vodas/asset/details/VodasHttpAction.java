package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

/**
 * A link the server hands out together with the HTTP method to call it with, e.g. "PUT".
 */
public class VodasHttpAction implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String href;
	private String method;

	public String getHref()
	{
		return href;
	}

	public String getMethod()
	{
		return method;
	}
}
