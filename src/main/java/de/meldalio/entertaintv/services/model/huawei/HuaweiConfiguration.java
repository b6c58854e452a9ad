/*
 * Pairs a configuration type code with a key-value map; HuaweiDTAuthenticate picks a configuration
 * by cfgType and then reads single keys from extensionInfo.
 */
package de.meldalio.entertaintv.services.model.huawei;

import de.meldalio.entertaintv.services.model.KeyValueMap;

import java.io.Serializable;

public class HuaweiConfiguration implements Serializable {

    private static final long serialVersionUID = 3220025307431683001L;

    /**
     * Matched with String.equals against literal codes such as "0" and "2", so the exact text
     * decides which configuration is found.
     */
    private String cfgType;
    private KeyValueMap extensionInfo;

    public String getCfgType() {
        return cfgType;
    }

    public KeyValueMap getExtensionInfo() {
        return extensionInfo;
    }
}
