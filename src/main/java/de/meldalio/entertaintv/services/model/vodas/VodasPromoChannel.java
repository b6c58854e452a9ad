package de.meldalio.entertaintv.services.model.vodas;

import java.io.Serializable;
import java.util.Date;

/**
 * The channel the bootstrap promotes to the top of the list between validFrom and validTo; id is
 * the channel's external code.
 */
public class VodasPromoChannel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Date validFrom;
    private Date validTo;

    public String getId() {
        return id;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }
}
