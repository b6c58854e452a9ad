package de.meldalio.entertaintv.services.model.vodas.bookmark;

import P3.c_2;

import java.util.List;

/**
 * getPartnerList returns the held list itself and may return null.
 */
public class VodasPartnerList {

    private List<String> partnerList;

    @c_2("$type")
    private String type;

    public List<String> getPartnerList() {
        return partnerList;
    }

    public String getType() {
        return type;
    }

}
