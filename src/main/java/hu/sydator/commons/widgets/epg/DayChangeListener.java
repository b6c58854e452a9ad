package hu.sydator.commons.widgets.epg;

/**
 * Told by an EpgView when the day in the middle of its viewport changes, and when the calendar day
 * of the current time changes. Days count from today: 0 is today, 1 tomorrow, -1 yesterday.
 */
public abstract class DayChangeListener {

    protected final EpgView epgView;

    public DayChangeListener(EpgView epgView) {
        this.epgView = epgView;
    }

    public abstract void onDayChange(int newDay);

    public void onCalendarDayChange(int newDay) {
    }
}
