/*
 * One trick play preview image: its image source and its timestamp, which is kept as an unparsed
 * string.
 */
package de.meldalio.entertaintv.services.model.vodas.preview;

import java.io.Serializable;

public class TrickPlayAsset implements Serializable {
	private static final long serialVersionUID = -5833513612663367680L;

	private String imageSource;
	private String timestamp;

	public String getImageSource() {
		return imageSource;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
