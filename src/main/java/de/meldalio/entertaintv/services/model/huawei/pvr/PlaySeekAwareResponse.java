/*
 * Derives a playback time window from the playseek query parameter of the URL that a subclass
 * supplies through getUrl. initPlaySeekTimes has to run before the two getters, which otherwise
 * return 0.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import android.net.Uri;
import android.text.TextUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;
import de.meldalio.entertaintv.services.util.Utils;

public abstract class PlaySeekAwareResponse extends HuaweiBaseResponse {
	private long playSeekBeginTime;
	private long playSeekEndTime;

	public abstract String getUrl();

	public long getPlaySeekBeginTimeMillis() {
		return playSeekBeginTime;
	}

	public long getPlaySeekEndTimeMillis() {
		return playSeekEndTime;
	}

	public void initPlaySeekTimes() {

		if (TextUtils.isEmpty(getUrl())) {
			return;
		}

		Uri uri = Uri.parse(getUrl());

		// Stays null when the URL has no playseek parameter or reading it throws, and then both
		// times keep their previous values.
		String[] times = null;
		try {
			String playSeek = uri.getQueryParameter("playseek");
			if (playSeek != null) {
				// A value "A-B" yields a begin part and an end part, each converted by
				// Utils.getRecordingTimestamp. Without a dash, only the begin time is set.
				times = playSeek.split("-");
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		if (times != null) {
			if (times.length >= 1) {
				this.playSeekBeginTime = Utils.getRecordingTimestamp(times[0]);
			}

			if (times.length >= 2) {
				this.playSeekEndTime = Utils.getRecordingTimestamp(times[1]);
			}
		}
	}

}
