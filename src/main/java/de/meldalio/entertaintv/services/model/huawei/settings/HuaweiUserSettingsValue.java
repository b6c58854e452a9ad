/*
 * Serializable key/value pair of strings for one user setting, read only through getters.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

import java.io.Serializable;

public class HuaweiUserSettingsValue implements Serializable {
    private static final long serialVersionUID = 6141160535302777344L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }


}
