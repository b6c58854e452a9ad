/*
 * Same scheme for VOD subtypes. SerializedName drives Gson, and fromName matches
 * case-insensitively over the cached array, returning null when nothing matches, including for
 * null input.
 */
package de.meldalio.entertaintv.services.model.huawei.search;

import com.google.gson.annotations.SerializedName;

public enum HuaweiSearchItemVodType {
	@SerializedName("movie")
	MOVIE("movie"),
	@SerializedName("series")
	SERIES("series"),
	@SerializedName("season")
	SEASON("season"),
	@SerializedName("episode")
	EPISODE("episode");

	private static final HuaweiSearchItemVodType[] copyOfValues = values();
	private final String name;

	HuaweiSearchItemVodType(String name) {
		this.name = name;
	}

	public static HuaweiSearchItemVodType fromName(String name) {
		for (HuaweiSearchItemVodType type : copyOfValues) {
			if (type.name.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
