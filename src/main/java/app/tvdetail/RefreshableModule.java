package app.tvdetail;

/**
 * A module whose content changes with time, such as the progress of a running broadcast; the
 * screen that shows it calls refresh at intervals.
 */
public interface RefreshableModule {

    void refresh();
}
