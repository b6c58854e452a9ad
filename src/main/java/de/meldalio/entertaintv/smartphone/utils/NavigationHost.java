package de.meldalio.entertaintv.smartphone.utils;

import de.meldalio.entertaintv.smartphone.components.MainSidePanel;

/**
 * Host of the main navigation component.
 */
public interface NavigationHost {

    /**
     * Show/hide progress indicator.
     */
    void onShowProgress();
    /**
     * Counterpart of onShowProgress, hiding the indicator it shows.
     */
    void onHideProgress();

    /**
     * Return reference to {@link NavigationManager}
     */
    NavigationManager getNavigationManager();

    /**
     * Can return reference to {@link MainSidePanel}, if present.
     */
    default MainSidePanel getSidePanel() {
        // Hosts without a side panel keep this default.
        return null;
    }
}
