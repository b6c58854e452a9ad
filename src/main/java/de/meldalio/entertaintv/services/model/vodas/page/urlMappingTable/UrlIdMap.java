/*
 * Url mapping entry that links a nice URL to an internal flex id. It extends UrlMap with that one
 * field, and toString prints all three fields.
 */
package de.meldalio.entertaintv.services.model.vodas.page.urlMappingTable;

import java.io.Serializable;

public class UrlIdMap extends UrlMap implements Serializable {
	private static final long serialVersionUID = -1019372625434187265L;

	String internalFlexId;

	public String getInternalFlexId() {
		return internalFlexId;
	}

	@Override
	public String toString() {
		return "\r\nUrlIdMap{" +
				"internalFlexId='" + internalFlexId + '\'' +
				", niceUrl='" + niceUrl + '\'' +
				", type='" + type + '\'' +
				'}';
	}
}
