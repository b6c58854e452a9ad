/*
 * Serializable pair of a URL and a cookie, set once in the constructor and read through getters.
 * The fields are package-private, so classes in this package can still reach them directly.
 */
package de.meldalio.entertaintv.services.model;

import java.io.Serializable;

public class Redirection implements Serializable
{
	private static final long serialVersionUID = -8439316097276086219L;

	String url;
	String cookie;

	public Redirection(String url, String cookie)
	{
		this.url = url;
		this.cookie = cookie;
	}

	public String getCookie()
	{
		return cookie;
	}

	public String getUrl()
	{
		return url;
	}

	@Override public String toString()
	{
		return "Redirection {" +
			"url='" + url + '\'' +
			", cookie='" + cookie + '\'' +
			'}';
	}
}
