/*
 * Holds one button entry. Its link target, link parameters, link relation and stage image are
 * pulled from the nested details and stageImage objects, and the remaining texts are read from
 * top-level keys.
 */
package de.meldalio.entertaintv.services.model.vodas;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class VodasButton implements Serializable {

    private String description;

    @JsonPaths.Path("details/href")
    private String detailsHref;

    /**
     * Parsed from details/parameters into a VodasButtonParameter, which exposes only an id.
     */
    @JsonPaths.Path("details/parameters")
    private VodasButtonParameter detailsParameters;

    /**
     * Exposed through getDetailsRel, so the getter carries the details prefix that the field name
     * lacks.
     */
    @JsonPaths.Path("details/rel")
    private String rel;

    private Integer id;

    /**
     * Holds the href string of the stage image, not an image object.
     */
    @JsonPaths.Path("stageImage/href")
    private String stageImage;

    private String stageTitle;

    private String subtitle;

    private String title;

    private String type;

    public String getDescription() {
        return description;
    }

    public String getDetailsHref() {
        return detailsHref;
    }

    public VodasButtonParameter getDetailsParameters() {
        return detailsParameters;
    }

    public String getDetailsRel() {
        return rel;
    }

    public Integer getId() {
        return id;
    }

    public String getStageImage() {
        return stageImage;
    }

    public String getStageTitle() {
        return stageTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
