/*
 * Url mapping entry that pairs a nice URL with a forward URL, adding that target to the niceUrl
 * and type fields it inherits from UrlMap.
 */
package de.meldalio.entertaintv.services.model.vodas.page.urlMappingTable;

import java.io.Serializable;

public class Url2UrlMap extends UrlMap implements Serializable {
	private static final long serialVersionUID = 3836569699783894962L;

	String forwardUrl;

	public String getForwardUrl() {
		return forwardUrl;
	}

	@Override
	public String toString() {
		return "\nUrl2UrlMap{" +
				"niceUrl='" + niceUrl + '\'' +
				", forwardUrl='" + forwardUrl + '\'' +
				", type='" + type + '\'' +
				'}';
	}
}
