/*
 * Holds a cast message's code, description, text, status and an info map of extra values. It has
 * no setters, so its fields are filled outside the shown constructor.
 */
package de.meldalio.entertaintv.smartphone.service.model;

import java.io.Serializable;
import java.util.Map;

public class CastMessage implements Serializable
{
    private static final String VERSION = "version";

    private String code;
    private String description;
    private Map<String, String> info;
    private String message;
    private String status;

    public CastMessage()
    {
    }

    public String getCode()
    {
        return code;
    }

    public String getDescription()
    {
        return description;
    }

    public String getMessage()
    {
        return message;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * Reads the "version" entry of the info map; it is null when that key is absent, and info
     * itself must be non-null.
     */
    public String getVersion()
    {
        return info.get(VERSION);
    }
}
