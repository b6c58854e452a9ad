/*
 * Maps deep-link action strings to navigation targets, ignoring case, and groups those targets
 * into menu pages and Vodas pages. fromName first folds the known aliases into their main
 * constant, then scans all constants by name, then falls back to CUSTOM for any unknown non-null
 * string and to null for null. toString returns the action name, so string concatenation gives the
 * lowercase form, not the constant name.
 */
package de.meldalio.entertaintv.services.model;

import logging.Logger;

public enum AdjustNavigationAction {
    START("start"),
    TV("tv"),
    MEGATHEK("megathek"),
    MAGENTATVPLUS("magenta_tv"),
    FILM("film"),
    SERIE("serie"),
    SPORT("sport"),
    KIDS("kids"),
    MUSIK("musik"),
    SEARCH("search"),
    EPG("epg"),
    REMOTE("remote"),
    MORE("more"),
    SUCHE("suche"),
    TUNE("tune"), // mapped to TV
    TV_GUIDE("tv-guide"),   // alias of epg
    TV_PROGRAM("tv-programm"), // alias of tune
    KINDER("kinder"),   // alias of kids
    MEINE_INHALTE("meine-inhalte"), // mapped to more
    CLOUD_AUFNAHMEN("cloud-aufnahmen"),
    RECEIVER_AUFNAHMEN("receiver-aufnahmen"),
    EINSTELLUNGEN("einstellungen"),
    MERKLISTE("merkliste"),
    VIDEOS("videos"),
    FILMEUNDSERIEN("filmeundserien"),
    MEIN_KONTO("mein-konto"),
    CHANNEL_MANAGEMENT("senderverwaltung"),
    THEME_CHANNELS("themenkanale"),
    /**
     * The fallback fromName returns for any action that matches no name.
     */
    CUSTOM("#custom_action");

    private final String name;
    /**
     * values() returns a new array on each call, so one copy is cached for the lookup loop.
     */
    private static final AdjustNavigationAction[] copyOfValues = values();

    private AdjustNavigationAction(String v) {
        name = v;
    }

    /**
     * Compares without case, so "TV" and "tv" both match; a null argument gives false.
     */
    public boolean equalsName(String otherName) {
        return name.equalsIgnoreCase(otherName);
    }

    public String getActionName() {
        return name;
    }

    /**
     * Mapping the action String to AdjustNavigationAction enum.
     *
     * @param action the action name.
     * @return the mapped AdjustNavigationAction enum.
     */
    public static AdjustNavigationAction fromName(String action) {
        Logger.d("DeepLink", "AdjustNavigationAction fromName -> " + action);
        // Aliases are resolved first, for example "TV-Programm" gives TV, so TUNE, TV_PROGRAM,
        // TV_GUIDE, MEINE_INHALTE, SUCHE and KINDER are never returned.
        if (AdjustNavigationAction.TUNE.equalsName(action) || AdjustNavigationAction.TV_PROGRAM.equalsName(action)) {
            return TV;
        } else if (AdjustNavigationAction.TV_GUIDE.equalsName(action)) {
            return EPG;
        } else if (AdjustNavigationAction.MEINE_INHALTE.equalsName(action)) {
            return AdjustNavigationAction.MORE;
        } else if (AdjustNavigationAction.SUCHE.equalsName(action)) {
            return AdjustNavigationAction.SEARCH;
        } else if (AdjustNavigationAction.KINDER.equalsName(action)) {
            return AdjustNavigationAction.KIDS;

        }

        // A direct match is returned as is, for example "Sport" gives SPORT.
        for (AdjustNavigationAction navigationAction : copyOfValues) {
            if (navigationAction.equalsName(action)) {
                return navigationAction;
            }
        }

        // An unmatched string such as "xyz" gives CUSTOM, and only null gives null.
        return action == null ? null : CUSTOM;
    }

    public boolean isMenuElementPage() {
        switch (this) {
            case SEARCH:
            case EPG:
            case REMOTE:
            case MORE:
                return true;
            default:
                return false;
        }
    }

    /**
     * CUSTOM counts as a Vodas page, so unknown deep-link actions are sent down the Vodas path.
     */
    public boolean isVodasPage() {
        switch (this) {
            case START:
            case TV:
            case MEGATHEK:
            case MAGENTATVPLUS:
            case FILM:
            case SERIE:
            case SPORT:
            case KIDS:
            case MUSIK:
            case CUSTOM:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return getActionName();
    }
}
