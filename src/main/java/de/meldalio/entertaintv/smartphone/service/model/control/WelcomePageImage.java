/*
 * Holds a welcome page image title and separate phone and tablet image strings, with plain getters
 * and no logic.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import java.io.Serializable;

public class WelcomePageImage implements Serializable
{
    private String imagePhone;

    private String imageTablet;

    private String title;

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
