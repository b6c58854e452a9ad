package de.meldalio.entertaintv.services.model.huawei.search;

import serialization.JsonField;

public enum HuaweiSearchItemVodType {
	@JsonField("movie")
	MOVIE("movie"),
	@JsonField("series")
	SERIES("series"),
	@JsonField("season")
	SEASON("season"),
	@JsonField("episode")
	EPISODE("episode");

	/**
	 * values() is cached because it returns a new array on each call.
	 */
	private static final HuaweiSearchItemVodType[] copyOfValues = values();
	private final String name;

	HuaweiSearchItemVodType(String name) {
		this.name = name;
	}

	/**
	 * Case-insensitive match on the JSON name. A null or unknown name gives null.
	 */
	public static HuaweiSearchItemVodType fromName(String name) {
		for (HuaweiSearchItemVodType type : copyOfValues) {
			if (type.name.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
