/*
 * Top of the trick play preview tree: a feature string and format version, plus the
 * TrickPlayAssets sets that each hold TrickPlayAsset images.
 */
package de.meldalio.entertaintv.services.model.vodas.preview;

import java.io.Serializable;
import java.util.List;

public class TrickPlayIndex implements Serializable {
	private static final long serialVersionUID = 439670426956525903L;

	private String feature;
	private String formatVersion;

	private List<TrickPlayAssets> trickPlayAssets;

	public String getFeature() {
		return feature;
	}

	public String getFormatVersion() {
		return formatVersion;
	}

	public List<TrickPlayAssets> getTrickPlayAssets() {
		return trickPlayAssets;
	}
}
