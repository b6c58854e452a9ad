/*
 * Holds analytics settings: site names for two tracking services taken from nested paths, a user
 * opt-out flag, a context, site domains, an environment name, a version, a portal, a numeric id
 * and an ati object. The class has getters only and no setters.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class VodasTelemetry implements Serializable
{
	@JsonPaths.Path("tealium/site")
	private String tealiumSite;
	@JsonPaths.Path("webtrekk/site")
	private String webtrekkSite;
	private VodasAti ati;
	private boolean userOptOut;
	private String context;
	private String siteDomains;
	private String envName;
	private String version;
	private String portal;
	private int flexId;

	public VodasAti getAti()
	{
		return ati;
	}

	public String getContext()
	{
		return context;
	}

	public String getEnvName()
	{
		return envName;
	}

	public int getFlexId()
	{
		return flexId;
	}

	public String getPortal()
	{
		return portal;
	}

	public String getSiteDomains()
	{
		return siteDomains;
	}

	public String getTealiumSite()
	{
		return tealiumSite;
	}

	public String getVersion()
	{
		return version;
	}

	public String getWebtrekkSite()
	{
		return webtrekkSite;
	}

	public boolean isUserOptOut()
	{
		return userOptOut;
	}
}
