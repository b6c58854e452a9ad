/*
 * Read-only data for one action button: its texts and labels plus three links, each taken from the
 * href of a nested object.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class VodasActionButton implements Serializable
{
    private String description;
    /**
     * details, image and stageImage store just the href strings of their nested objects.
     */
    @JsonPaths.Path("details/href")
    private String details;
    /**
     * An int, so it stays 0 when the key is absent.
     */
    private int id;
    @JsonPaths.Path("image/href")
    private String image;
    private String label;
    @JsonPaths.Path("stageImage/href")
    private String stageImage;
    private String stageTitle;
    private String title;
    private String type;

    public String getDescription()
    {
        return description;
    }

    public String getDetails()
    {
        return details;
    }

    public int getId()
    {
        return id;
    }

    public String getImage()
    {
        return image;
    }

    public String getLabel()
    {
        return label;
    }

    public String getStageImage()
    {
        return stageImage;
    }

    public String getStageTitle()
    {
        return stageTitle;
    }

    public String getTitle()
    {
        return title;
    }

    public String getType()
    {
        return type;
    }
}
