/*
 * Enumerates seven recording option kinds, with no values or behaviour attached.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

public enum RecordingOptionType {
	SERIES_TIME_MODE,
	CLOUD_QUALITY,
	RECEIVER_QUALITY,
	PRE_PADDING,
	POST_PADDING,
	DELETE_MODE,
	RECEIVER_SIGNAL_SOURCE
}
