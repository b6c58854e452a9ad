/*
 * Tracks which tutorial page ids each screen has completed and saves the whole state through
 * Settings on every completion. isCompleted returns false for a screen with no record.
 */
package de.meldalio.entertaintv.smartphone.utils.tutorial;

import de.meldalio.entertaintv.smartphone.utils.Settings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TutorialState
{
    /**
     * Maps a screen name to its completed page ids. Because these are sets, completing the same id
     * again changes nothing.
     */
    private Map<String, Set<String>> completedPages;

    public TutorialState()
    {
        if (completedPages == null)
        {
            completedPages = new HashMap<>();
        }
    }

    public boolean isCompleted(String screen, String id)
    {
        Set<String> page = completedPages.get(screen);

        if (page == null)
        {
            return false;
        }

        return page.contains(id);
    }

    public void pageCompleted(String screen, String id)
    {
        Set<String> page = completedPages.get(screen);
        if (page == null)
        {
            page = new HashSet<>();
        }

        page.add(id);

        completedPages.put(screen, page);

        Settings.setTutorialState(this);
    }
}
