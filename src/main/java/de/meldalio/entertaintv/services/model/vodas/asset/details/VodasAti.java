/*
 * Serializable holder for four string values, page, site, level-two id and implication degree,
 * each read only through a getter.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasAti implements Serializable {

    private String page;
    private String implicationDegree;
    private String levelTwoId;
    private String site;

    public String getImplicationDegree() {
        return implicationDegree;
    }

    public String getLevelTwoId() {
        return levelTwoId;
    }

    public String getPage() {
        return page;
    }

    public String getSite() {
        return site;
    }
}
