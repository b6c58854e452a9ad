/*
 * Storage module filled from a set-top box storage object, which may be null. Null storage gives
 * total and used of 0; setStorage() also marks the item as a placeholder. It renders the remaining
 * recording time for SD and HD and the used and total space.
 */
package app.pvr;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiSetTopBoxStorage;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

/** Simply shows messages about storage. */
public class StorageInfoItem extends StorageBaseItem {

    public StorageInfoItem(HuaweiSetTopBoxStorage storage) {
        // Null storage is mapped to 0 before the super constructor call.
        super(storage != null
                ? storage.getTotalMemory()
                : 0,
                storage != null
                        ? storage.getUsedMemory()
                        : 0);
        this.storage = storage;
    }

    private HuaweiSetTopBoxStorage storage;

    @Override
    protected String availableTimeText() {
        String text;
        {
            // Remaining minutes for each quality go through formatDuration; null storage shows 0
            // minutes for both.
            String available = formatDuration(storage != null
                    ? storage.getRemainingMemoryInMinutes(false)
                    : 0);
            String availableHd = formatDuration(storage != null
                    ? storage.getRemainingMemoryInMinutes(true)
                    : 0);
            text = LocalizedText.getFormattedResource(
                    StringResources.recordings_settings_available_time_in_sd_hd,
                    new KeyValue.Builder()
                            .add("available_time_sd", available)
                            .add("available_time_hd", availableHd)
                            .build());
        }

        return text;
    }

    @Override
    protected String usedSpaceText() {
        String text;

        // Integer division truncates: 2999 gives 2.
        int usedGB = used / 1000;
        int totalGB = total / 1000;
        text = LocalizedText.getFormattedResource(
                StringResources.recordings_settings_used_space_in_gb,
                new KeyValue.Builder()
                        .add("used_space_gb", usedGB + "")
                        .add("total_space_gb", totalGB + "")
                        .build());
        return text;
    }

    public void setStorage(HuaweiSetTopBoxStorage storage) {
        // A null storage flags a placeholder and zeroes total and used; a later non-null storage
        // clears the flag, so one item can be refreshed in place.
        this.placeholder = storage == null;
        this.storage = storage;
        this.total = storage != null ? storage.getTotalMemory() : 0;
        this.used = storage != null ? storage.getUsedMemory() : 0;
    }
}
