/*
 * Describes one welcome tour page: a title, a description, phone and tablet images, the version
 * string it has been available since, and a list of customer group names. Each getter returns its
 * stored field unchanged; nothing here compares versions or filters by group.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import java.io.Serializable;
import java.util.List;

public class WelcomeTourPage implements Serializable
{
    private static final long serialVersionUID = 2512963874374065044L;

    private String title;

    private String description;

    private String imagePhone;

    private String imageTablet;

    private String availableSinceVersion;

    private List<String> customerGroups;

    public String getAvailableSinceVersion()
    {
        return availableSinceVersion;
    }

    public List<String> getCustomerGroups()
    {
        return customerGroups;
    }

    public String getDescription()
    {
        return description;
    }

    public String getImagePhone()
    {
        return imagePhone;
    }

    public String getImageTablet()
    {
        return imageTablet;
    }

    public String getTitle()
    {
        return title;
    }

}
