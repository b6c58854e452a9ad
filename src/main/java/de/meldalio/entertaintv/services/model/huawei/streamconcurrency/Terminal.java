package de.meldalio.entertaintv.services.model.huawei.streamconcurrency;

import java.io.Serializable;

/**
 * Serializable wrapper for a terminal id, which can be read through the public field or the
 * getter.
 */
public class Terminal implements Serializable {
    private static final long serialVersionUID = -5704821232594707305L;
    public String id;

    public String getId() {
        return id;
    }
}
