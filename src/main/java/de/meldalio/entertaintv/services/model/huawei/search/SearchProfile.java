/*
 * Search profiles, each pairing a request name with a short id. fromId falls back to ALL for
 * empty, null or unknown ids, while fromName returns null when no name matches. Both compare
 * case-insensitively.
 */
package de.meldalio.entertaintv.services.model.huawei.search;

import android.text.TextUtils;

public enum SearchProfile {
	ALL("all_ott", "all"),
	TV("broadcast_more_iptv_ott", "broadcast"),
	VOD("vod_more_ott", "vod"),
	PERSON("persons_more_ott", "person"),
	CHANNEL("channels_more_iptv_ott", "channelOrService"),
	FILMOGRAPHY("filmography_ott", "filmography");

	private static final SearchProfile[] copyOfValues = values();
	private final String name;
	private final String id;

	SearchProfile(String name, String id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * For example, "VOD" or "vod" gives VOD, an empty string gives ALL, and "movie" also gives ALL
	 * because no id matches.
	 */
	public static SearchProfile fromId(String providerId) {

		if (TextUtils.isEmpty(providerId)) {
			return ALL;
		}

		for (SearchProfile profile : copyOfValues) {
			if (profile.id.equalsIgnoreCase(providerId)) {
				return profile;
			}
		}
		return ALL;
	}

	/**
	 * Null input returns null, since equalsIgnoreCase(null) is false for every constant.
	 */
	public static SearchProfile fromName(String name) {
		for (SearchProfile profile : copyOfValues) {
			if (profile.name.equalsIgnoreCase(name)) {
				return profile;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
