/*
 * Collects stream settings that arrive as named param values: a subsystem, heartbeat and terminate
 * links, a channel, feature and client ids, and a heartbeat interval. Code in the same package
 * sets the values one at a time by name. isValid reports whether all seven are present, with the
 * interval above zero.
 */
package de.meldalio.entertaintv.services.model.vodas.dcam;

import android.text.TextUtils;

import java.io.Serializable;

public class VodasDcamParameter implements Serializable {

    private static final long serialVersionUID = 7464176024376729929L;

    private String subsystem;

    private String streamHeartbeatHref;

    private String streamChannel;

    private String streamTerminateHref;

    private String streamFeatureId;

    private String streamClientId;

    private int streamHeartbeatInterval;

    public String getStreamChannel() {
        return streamChannel;
    }

    public String getStreamClientId() {
        return streamClientId;
    }

    public String getStreamFeatureId() {
        return streamFeatureId;
    }

    public String getStreamHeartbeatHref() {
        return streamHeartbeatHref;
    }

    public int getStreamHeartbeatInterval() {
        // A stored 0, which is also the value when nothing was set, is reported as 5; a negative
        // value passes through unchanged. isValid reads the raw field, so an unset interval makes
        // the set invalid even though this getter returns 5.
        return streamHeartbeatInterval == 0 ? 5 : streamHeartbeatInterval;
    }

    public String getStreamTerminateHref() {
        return streamTerminateHref;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(subsystem)
                && !TextUtils.isEmpty(streamHeartbeatHref)
                && !TextUtils.isEmpty(streamTerminateHref)
                && !TextUtils.isEmpty(streamClientId)
                && !TextUtils.isEmpty(streamChannel)
                && !TextUtils.isEmpty(streamFeatureId)
                && streamHeartbeatInterval > 0;
    }

    /**
     * Names must match exactly, including case, e.g. "StreamFeatureID" but "subsystem" in lower
     * case, and unknown names are ignored. A null name makes the string switch throw a
     * NullPointerException.
     */
    void setParameter(final String parameterName, final String parameterValue) {
        switch (parameterName) {
            case "subsystem":
                subsystem = parameterValue;
                break;
            case "StreamHeartbeatHref":
                streamHeartbeatHref = parameterValue;
                break;
            case "StreamChannel":
                streamChannel = parameterValue;
                break;
            case "StreamTerminateHref":
                streamTerminateHref = parameterValue;
                break;
            case "StreamFeatureID":
                streamFeatureId = parameterValue;
                break;
            case "StreamClientID":
                streamClientId = parameterValue;
                break;
            case "StreamHeartbeatInterval":
                // A value that is not an integer throws NumberFormatException to the caller. For
                // example, "30" stores 30, while "30s" throws and keeps the old value.
                streamHeartbeatInterval = Integer.parseInt(parameterValue);
                break;
        }
    }

}
