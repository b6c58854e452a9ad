/*
 * Base for modules that show a used amount out of a total, in minutes. Binding chooses between
 * subclass hooks: bindEmpty for a placeholder or a zero total, bindContent otherwise. Helpers turn
 * minute counts into localized hour or minute text.
 */
package app.pvr;

import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

/**
 * Base class for items showing a total and a used amount.
 */
public abstract class RecordingTimeItem<T extends ModuleAdapter.ModuleViewHolder> extends Module<T> {
    protected int total;
    protected int used;
    /**
     * Set by subclasses to force the empty binding while data is missing.
     */
    protected boolean placeholder;

    public RecordingTimeItem(int total, int used) {
        this.total = total;
        this.used = used;
    }

    protected abstract void bindEmpty(T viewHolder);

    protected abstract void bindContent(T viewHolder);

    protected static String formatDuration(int minutes) {
        if (minutes >= 60) {
            // Rounds to the nearest hour: 90 minutes gives round(1.5) = 2, 89 gives 1.
            int hoursRemaining = Math.round(minutes / 60f);
            return LocalizedText.getFormattedResource(
                    StringResources.time_text_hours,
                    KeyValue.ofSingle("hours", "" + hoursRemaining));
        } else {
            return LocalizedText.getFormattedResource(
                    StringResources.time_text_minutes,
                    KeyValue.ofSingle("minutes", "" + minutes));
        }
    }

    @Override
    public void onBindViewHolder(T viewHolder) {
        // A zero total is treated like a placeholder, so content is bound only when there is
        // something to compare against.
        if (placeholder || total == 0) {
            bindEmpty(viewHolder);
        } else {
            bindContent(viewHolder);
        }
    }

    /** Simple util to get the "remaining" part of the total. */
    protected String formatRemaining(final int hours, final int minutes) {
        // Floored at 0 when used exceeds total.
        int available = Math.max(0, total - used);
        // The threshold is strictly above 60, so exactly 60 stays in minutes here, unlike
        // formatDuration; e.g. total 300, used 150 leaves 150, rounded from 2.5 to 3 hours.
        if (available > 60) {
            int hoursRemaining = Math.round(available / 60f);
            return LocalizedText.getFormattedResource(
                    hours,
                    KeyValue.ofSingle("hours", "" + hoursRemaining));
        } else {
            return LocalizedText.getFormattedResource(
                    minutes,
                    KeyValue.ofSingle("minutes", "" + available));
        }
    }

    /** Simple util to get the "used" part of the total. */
    protected String formatUsed(final int hours, final int minutes) {
        // Same rule as formatRemaining, applied to used: 61 minutes gives round(1.02) = 1 hour.
        if (used > 60) {
            int hoursUsed = Math.round(used / 60f);
            return LocalizedText.getFormattedResource(
                    hours,
                    KeyValue.ofSingle("hours", "" + hoursUsed));
        } else {
            return LocalizedText.getFormattedResource(
                    minutes,
                    KeyValue.ofSingle("minutes", "" + used));
        }
    }
}
