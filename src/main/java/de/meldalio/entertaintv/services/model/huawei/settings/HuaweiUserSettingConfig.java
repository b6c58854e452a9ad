/*
 * Describes one user-setting definition: its key, name, default, domain, data type, description
 * and who may edit it. Every value is a raw String that is filled by deserialization, because the
 * class has no setters. Callers interpret the values.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

import java.io.Serializable;

public class HuaweiUserSettingConfig implements Serializable {
    private static final long serialVersionUID = 4772128263627922095L;

    private String configKey;
    private String configName;
    /**
     * Kept as text whatever dataType says, so callers convert it according to dataType.
     */
    private String defaultValue;
    private String domainType;
    /**
     * Editability flags stay as strings and are not parsed here.
     */
    private String editable4Operator;
    private String editable4EndUser;
    private String dataType;
    private String configDescription;

    public String getConfigDescription() {
        return configDescription;
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getConfigName() {
        return configName;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDomainType() {
        return domainType;
    }

    public String getEditable4EndUser() {
        return editable4EndUser;
    }

    public String getEditable4Operator() {
        return editable4Operator;
    }
}
