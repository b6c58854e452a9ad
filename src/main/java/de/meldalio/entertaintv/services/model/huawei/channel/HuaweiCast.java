/*
 * Read-only Serializable holder for actor, director and producer text; without setters or a
 * constructor, its fields stay null unless deserialization fills them.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class HuaweiCast implements Serializable {

    private String actor;
    private String director;
    private String producer;

    public String getActor() {
        return actor;
    }

    public String getDirector() {
        return director;
    }

    public String getProducer() {
        return producer;
    }

}
