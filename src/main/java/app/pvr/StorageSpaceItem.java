/*
 * Words the cloud storage row: StorageBaseItem draws the bar and percentage from total and used.
 * This class supplies the used and remaining texts by handing an hours string and a minutes string
 * to the inherited formatters.
 */
package app.pvr;

import app.resources.StringResources;

/**
 * The cloud recording space, total and used in minutes.
 */
public class StorageSpaceItem extends StorageBaseItem {

    public StorageSpaceItem(int total, int used) {
        super(total, used);
    }

    @Override
    protected String availableTimeText() {
        return formatRemaining(StringResources.recordings_settings_available_space_hours,
                StringResources.recordings_settings_available_space_minutes);
    }

    @Override
    protected String usedSpaceText() {
        return formatUsed(StringResources.recordings_settings_used_space_hours,
                StringResources.recordings_settings_used_space_minutes);
    }
}
