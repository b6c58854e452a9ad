/*
 * Holds a theme channel page: the header title and the list of theme channel teasers, both read
 * from nested paths under content.
 */
package de.meldalio.entertaintv.services.model.vodas;

import de.meldalio.entertaintv.services.model.vodas.asset.ThemeChannelTeaser;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasThemeChannelOverview implements Serializable {
    private static final long serialVersionUID = -8440421475241703269L;

    @JsonPaths.Path("content/header/title")
    private String title;
    @JsonPaths.Path("content/items")
    private List<ThemeChannelTeaser> items;

    public List<ThemeChannelTeaser> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
