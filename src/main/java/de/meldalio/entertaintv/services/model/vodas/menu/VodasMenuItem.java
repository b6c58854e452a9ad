/*
 * A single menu entry with title, id, icon index, lock flag and its own list of sub items, so
 * menus nest as a tree.
 */
package de.meldalio.entertaintv.services.model.vodas.menu;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasMenuItem implements Serializable
{

    private static final long serialVersionUID = 6166468152084875305L;
    /**
     * Holds the href string of the nested screen object, not a top-level key.
     */
    @JsonPaths.Path("screen/href")
    private String screenHref;
    private String title;
    private String menuId;
    private int iconIndex;
    /**
     * May be null; VodasMenu.getSubItem checks for that before indexing.
     */
    private List<VodasMenuItem> subItems;
    private boolean isLocked;

    public int getIconIndex()
    {
        return iconIndex;
    }

    public String getMenuId()
    {
        return menuId;
    }

    public String getScreenHref()
    {
        return screenHref;
    }

    public List<VodasMenuItem> getSubItems()
    {
        return subItems;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isLocked()
    {
        return isLocked;
    }

    /**
     * Only menuId, screenHref and title have setters; the other fields are filled only by
     * deserialization.
     */
    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public void setScreenHref(String screenHref)
    {
        this.screenHref = screenHref;
    }

    public void setTitle(String menuTitle)
    {
        this.title = menuTitle;
    }
}
