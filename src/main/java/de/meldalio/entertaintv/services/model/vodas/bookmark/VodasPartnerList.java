package de.meldalio.entertaintv.services.model.vodas.bookmark;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds a list of partner strings and a type tag; the annotation maps the field to the JSON key
 * "$type".
 */
public class VodasPartnerList {

    private List<String> partnerList;

    @SerializedName("$type")
    private String type;

    public List<String> getPartnerList() {
        return partnerList;
    }

    public String getType() {
        return type;
    }

}
