/*
 * Builds the parameter map for a cast connect or disconnect analytics hit. The constructor fills
 * the map once: f1 holds the enclosed event label from Type, f2 the enclosed fixed target
 * "chromecast", and f3 the enclosed cast device id when there is one. getParams then returns that
 * same map.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;

import cast.CastUtils;

import java.util.HashMap;
import java.util.Map;

public class CastHitParameters implements HitParameters {

    public enum Type {
        SEND_CONNECT("SendConnectReq"),
        SEND_DISCONNECT("SendDisconnectReq"),
        RECEIVE_DISCONNECT("ReceiveDisconnectReq");

        /**
         * Label sent as f1; for example, SEND_CONNECT yields "SendConnectReq".
         */
        String name;

        Type(String name) {
            this.name = name;
        }
    }

    private Map<String, Object> params;
    private Type type;

    public CastHitParameters(Type type) {
        this.type = type;
        initParams();
    }

    private void initParams() {
        params = new HashMap<>();
        params.put("f1", AtiParameters.encloseString(type.name));
        params.put("f2", AtiParameters.encloseString("chromecast"));

        // The id is read only at construction, so a device that appears later is not reflected; a
        // null or empty id leaves f3 out of the map.
        String deviceId = CastUtils.fetchCastDeviceId();
        if(!TextUtils.isEmpty(deviceId))
            params.put("f3", AtiParameters.encloseString(deviceId));
    }


    @Override
    public Map<String, Object> getParams() {
        return params;
    }

}
