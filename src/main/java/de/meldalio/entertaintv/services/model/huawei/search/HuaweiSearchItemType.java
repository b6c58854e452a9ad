/*
 * Maps search item type strings to constants. Gson uses the SerializedName values when
 * deserializing. fromName matches case-insensitively and returns null for unknown or null input.
 */
package de.meldalio.entertaintv.services.model.huawei.search;

import com.google.gson.annotations.SerializedName;

public enum HuaweiSearchItemType {
	@SerializedName("vod")
	VOD("vod"),
	@SerializedName("person")
	PERSON("person"),
	@SerializedName("group")
	GROUP("group"),
	@SerializedName("tvBroadcast")
	TV_BROADCAST("tvBroadcast"),
	@SerializedName("tvChannel")
	TV_CHANNEL("tvChannel");

	/**
	 * Cached once, because values() returns a fresh copy of the array on every call.
	 */
	private static final HuaweiSearchItemType[] copyOfValues = values();
	private final String name;

	HuaweiSearchItemType(String name) {
		this.name = name;
	}

	public static HuaweiSearchItemType fromName(String name) {
		for (HuaweiSearchItemType type : copyOfValues) {
			if (type.name.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
