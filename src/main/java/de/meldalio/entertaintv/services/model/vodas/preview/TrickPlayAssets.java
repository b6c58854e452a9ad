/*
 * A set of trick play preview images that share one content package, resolution, format version
 * and creation details, with the images themselves held in a list.
 */
package de.meldalio.entertaintv.services.model.vodas.preview;

import java.io.Serializable;
import java.util.List;

public class TrickPlayAssets implements Serializable {
	private static final long serialVersionUID = -6902456011956592066L;

	private String contentPackage;
	private String creationDate;
	private String creationInterval;
	private String formatVersion;
	private String resolution;

	/**
	 * Null when the JSON lacks this field, because no default list is assigned.
	 */
	private List<TrickPlayAsset> trickPlayAsset;

	public String getContentPackage() {
		return contentPackage;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public String getCreationInterval() {
		return creationInterval;
	}

	public String getFormatVersion() {
		return formatVersion;
	}

	public String getResolution() {
		return resolution;
	}

	public List<TrickPlayAsset> getTrickPlayAsset() {
		return trickPlayAsset;
	}
}
