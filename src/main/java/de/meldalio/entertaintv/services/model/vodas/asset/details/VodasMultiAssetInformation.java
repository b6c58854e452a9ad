/*
 * Holds a list of sub-asset detail records with counts of all and of usable subordinate assets,
 * series and season titles, a season number, and links to a next page, the season and the series.
 * The class has getters only and no setters.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasMultiAssetInformation implements Serializable
{
	/**
	 * Each href field names a nested path in its annotation as its source, not a top-level key of
	 * the same name.
	 */
	@JsonPaths.Path("nextPage/href")
	private String nextPageHref;
	@JsonPaths.Path("season/href")
	private String seasonHref;
	@JsonPaths.Path("series/href")
	private String seriesHref;

	private String seriesTitle;
	private List<VodasAssetDetailsContent> subAssetDetails;
	private String seasonTitle;
	private int numberOfSubordinateAssets;
	private int numberOfUsableSubordinateAssets;
	private int seasonNumber;

	public String getNextPageHref()
	{
		return nextPageHref;
	}

	public int getNumberOfSubordinateAssets()
	{
		return numberOfSubordinateAssets;
	}

	public int getNumberOfUsableSubordinateAssets()
	{
		return numberOfUsableSubordinateAssets;
	}

	public String getSeasonHref()
	{
		return seasonHref;
	}

	public int getSeasonNumber()
	{
		return seasonNumber;
	}

	public String getSeasonTitle()
	{
		return seasonTitle;
	}

	public String getSeriesHref()
	{
		return seriesHref;
	}

	public String getSeriesTitle()
	{
		return seriesTitle;
	}

	public List<VodasAssetDetailsContent> getSubAssetDetails()
	{
		return subAssetDetails;
	}
}
