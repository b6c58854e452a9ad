/*
 * Read-only Serializable holder for one cast entry's code, id, name and role type as strings;
 * without setters, its fields stay null unless deserialization fills them.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class HuaweiCastsItem implements Serializable {

    private String castCode;
    private String castId;
    private String castName;
    private String roleType;

    public String getCastCode() {
        return castCode;
    }

    public String getCastId() {
        return castId;
    }

    public String getCastName() {
        return castName;
    }

    public String getRoleType() {
        return roleType;
    }

}
