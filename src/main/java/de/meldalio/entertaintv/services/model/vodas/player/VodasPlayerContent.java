/*
 * Holds the links a player page offers (next, previous, purchase, repurchase, season, series and
 * stop) as plain URL strings, plus the feature being played. All values are set by deserialization
 * and read through getters only.
 */
package de.meldalio.entertaintv.services.model.vodas.player;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class VodasPlayerContent implements Serializable {
	private static final long serialVersionUID = -928952145742641641L;

	/**
	 * Each path annotation reads the href inside a nested link object, so a next link object is
	 * stored only as its URL string and the wrapper is not kept.
	 */
	@JsonPaths.Path("next/href")
	private String next;
	@JsonPaths.Path("prev/href")
	private String prev;
	@JsonPaths.Path("purchase/href")
	private String purchase;
	@JsonPaths.Path("repurchase/href")
	private String repurchase;
	@JsonPaths.Path("season/href")
	private String season;
	@JsonPaths.Path("series/href")
	private String series;
	@JsonPaths.Path("stop/href")
	private String stop;

	private VodasFeature feature;

	public VodasFeature getFeature() {
		return feature;
	}

	public String getNext() {
		return next;
	}

	public String getPrev() {
		return prev;
	}

	public String getPurchase() {
		return purchase;
	}

	public String getRepurchase() {
		return repurchase;
	}

	public String getSeason() {
		return season;
	}

	public String getSeries() {
		return series;
	}

	public String getStop() {
		return stop;
	}
}
