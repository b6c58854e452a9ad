/*
 * Serializable holder for a bookmark's content name and rating id, read through two getters;
 * nothing here sets them.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import java.io.Serializable;

public class HuaweiUserBookmarkContentInfo implements Serializable {
	private static final long serialVersionUID = -5699725327785353752L;

	private String contentName;
	private String ratingId;

	public String getContentName() {
		return contentName;
	}

	public String getRatingId() {
		return ratingId;
	}
}
