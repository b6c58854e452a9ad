/*
 * Distinguishes non-series content from series with and without seasons.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

public enum SeriesType {
	NO_SERIES,
	SERIES_WITH_SEASONS,
	SERIES_WITH_NO_SEASONS
}
