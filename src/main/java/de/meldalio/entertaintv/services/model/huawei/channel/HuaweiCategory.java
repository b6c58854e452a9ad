package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

/**
 * A channel category of the EPG category list (genre or TV package).
 */
public class HuaweiCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
