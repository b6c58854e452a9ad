/*
 * Streaming quality levels with conversions to and from channel codes and names.
 */
package de.meldalio.entertaintv.services.model;

import android.text.TextUtils;

/**
 * Current streaming bitrate.
 */
public enum StreamingQuality
{
	UNKNOWN, // Unknown or unsupported streaming quality
	LOW,
	SD,
	HD,
	UHD;

	/**
	 * Maps the channel codes "0", "1" and "2" to SD, HD and UHD. Null or any other code returns
	 * defaultQuality.
	 */
	public static StreamingQuality fromChannelDefinition(String channelDefinition, StreamingQuality defaultQuality)
	{
		if ("0".equals(channelDefinition))
		{
			return SD;
		}
		if ("1".equals(channelDefinition))
		{
			return HD;
		}
		if ("2".equals(channelDefinition))
		{
			return UHD;
		}
		return defaultQuality;
	}

	/**
	 * Null or empty gives UNKNOWN. Otherwise valueOf is applied to the upper-cased name, so "hd"
	 * gives HD and an unlisted name throws IllegalArgumentException.
	 */
	public static StreamingQuality fromName(String name)
	{
		if (TextUtils.isEmpty(name))
		{
			return UNKNOWN;
		}
		return StreamingQuality.valueOf(name.toUpperCase());
	}

	/**
	 * Inverse of fromChannelDefinition. UNKNOWN and LOW give "", which fromChannelDefinition maps
	 * back to its default.
	 */
	public String toChannelDefinition()
	{
		switch (this)
		{
			case SD:
				return "0";
			case HD:
				return "1";
			case UHD:
				return "2";
			default:
				return "";
		}
	}
}
