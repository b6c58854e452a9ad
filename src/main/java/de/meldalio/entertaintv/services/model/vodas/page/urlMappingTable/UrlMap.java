/*
 * Base mapping entry made of a nice URL and a type string.
 */
package de.meldalio.entertaintv.services.model.vodas.page.urlMappingTable;

import java.io.Serializable;

public class UrlMap implements Serializable {
	private static final long serialVersionUID = -7963398914253098630L;

	String niceUrl;
	String type;

	public String getNiceUrl() {
		// Rewrites the field itself on the first call, so "movies" becomes "/movies" and stays
		// that way; a null niceUrl throws here.
		if (!niceUrl.startsWith("/")) {
			niceUrl = "/" + niceUrl;
		}
		return niceUrl;
	}

	public String getType() {
		return type;
	}
}
