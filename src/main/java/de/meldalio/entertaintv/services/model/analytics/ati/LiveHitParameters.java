/*
 * Builds live-TV player hit parameters by writing codes into the inherited params map under
 * f-keys. Each setter returns this, so calls can be chained.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import android.text.TextUtils;

public class LiveHitParameters extends PlayerHitParameters {

    public LiveHitParameters setChannelCode(String channelCode) {
        params.put("f1", AtiParameters.encloseString(channelCode));
        return this;
    }

    public LiveHitParameters setPhysicalChannelCode(String physicalChannelCode) {
        params.put("f2", AtiParameters.encloseString(physicalChannelCode));
        return this;
    }

    /**
     * A null action leaves f13 untouched.
     */
    public LiveHitParameters setPlaybackAction(PlaybackAction action) {
        if (action != null) {
            params.put("f13", AtiParameters.encloseString(action.getActionName()));
        }
        return this;
    }

    /**
     * Skips empty codes and the value -1, so any f9 written earlier stays in place.
     */
    public LiveHitParameters setProgramCode(String programCode) {
        if (!TextUtils.isEmpty(programCode) && !"-1".equals(programCode)) {
            params.put("f9", AtiParameters.encloseString(programCode));
        }
        return this;
    }

    /**
     * A start time of -1 is not recorded, so f12 keeps any earlier value.
     */
    public LiveHitParameters setProgramStartTime(long epgStartTime) {
        if (epgStartTime != -1) {
            params.put("f12", epgStartTime);
        }
        return this;
    }

}
