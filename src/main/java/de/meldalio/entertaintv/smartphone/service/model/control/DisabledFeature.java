/*
 * Lists features that can be turned off, each tied to a string key. getName returns that key, such
 * as "shift_to_tv-vod", not the built-in name() value "SHIFT_TO_TV_VOD".
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

public enum DisabledFeature
{
    SHIFT_TO_TV_RECORDING("shift_to_tv-recording"), SHIFT_TO_TV_VOD("shift_to_tv-vod");

    String name;

    DisabledFeature(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
