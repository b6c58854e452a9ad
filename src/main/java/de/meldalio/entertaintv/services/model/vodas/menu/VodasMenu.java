/*
 * Holds a menu read from JSON: the full menuItems list plus three entries picked from it by path
 * annotations that filter on the titles Top, More and Bottom. The two More-menu accessors go
 * through getSubItem, which returns null instead of throwing when the More entry or its sub items
 * are missing.
 */
package de.meldalio.entertaintv.services.model.vodas.menu;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasMenu implements Serializable
{

    private static final long serialVersionUID = 8135439420405094761L;

    @JsonPaths.Path("menuItems[title=#Top]")
    private VodasMenuItem topMenu;
    @JsonPaths.Path("menuItems[title=#More]")
    private VodasMenuItem moreMenu;
    @JsonPaths.Path("menuItems[title=#Bottom]")
    private VodasMenuItem bottomMenu;

    private List<VodasMenuItem> menuItems;

    @SerializedName("$type")
    private String type;

    /**
     * Returns null when the item is null, has no sub items, or has no index position; e.g. with
     * two sub items, position 1 gives the second and position 2 gives null.
     */
    private VodasMenuItem getSubItem(VodasMenuItem vodasMenuItem, int position)
    {
        return (vodasMenuItem != null && !ServiceTools.isEmpty(vodasMenuItem.getSubItems()) && vodasMenuItem.getSubItems().size() > position) ? vodasMenuItem.getSubItems().get(position) : null;
    }

    public VodasMenuItem getBottomMenu()
    {
        return bottomMenu;
    }

    /**
     * Second sub item of the More entry, or null under getSubItem's rules.
     */
    public VodasMenuItem getGeneralMoreMenu()
    {
        return getSubItem(moreMenu, 1);
    }

    public List<VodasMenuItem> getMenuItems()
    {
        return menuItems;
    }

    public VodasMenuItem getMoreMenu()
    {
        return moreMenu;
    }

    /**
     * First sub item of the More entry, or null under getSubItem's rules.
     */
    public VodasMenuItem getMyContentMoreMenu()
    {
        return getSubItem(moreMenu, 0);
    }

    public VodasMenuItem getTopMenu()
    {
        return topMenu;
    }

    public String getType()
    {
        return type;
    }

}
