/*
 * Url mapping entry that links a nice URL to an internal document group. It adds only the group
 * field and its getter to the fields inherited from UrlMap.
 */
package de.meldalio.entertaintv.services.model.vodas.page.urlMappingTable;

import java.io.Serializable;

public class UrlDocumentGroupMap extends UrlMap implements Serializable {
	private static final long serialVersionUID = -6375100422007027556L;

	String internalDocumentGroup;

	public String getInternalDocumentGroup() {
		return internalDocumentGroup;
	}

	@Override
	public String toString() {
		return "\r\nUrlDocumentGroupMap{" +
				"internalDocumentGroup='" + internalDocumentGroup + '\'' +
				", niceUrl='" + niceUrl + '\'' +
				", type='" + type + '\'' +
				'}';
	}
}
