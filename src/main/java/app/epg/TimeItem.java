/*
 * Represents one hour slot in the EPG time selector. Tapping a slot that is not yet selected and
 * starts at or after the current server hour selects it. Selecting a slot clears every other
 * TimeItem in the adapter, refreshes the list, and then reports the start time and position to the
 * listener. Binding highlights the selected slot and dims unselected slots that lie in the past.
 */
package app.epg;

import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.StringResources;
import app.ui.holder.TimeViewHolder;

import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class TimeItem extends Module<TimeViewHolder> {

    private long startMillis;
    /**
     * Not used in binding; it is only handed back to the listener on select.
     */
    private int position;
    private boolean selected;
    private TimeClickListener listener;

    public TimeItem(long startMillis, int position, boolean selected, TimeClickListener listener) {
        this.startMillis = startMillis;
        this.position = position;
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * The server time is truncated to the hour, so at 14:35 this returns 14:00 and a 14:00 slot
     * still counts as not past.
     */
    private long nowMillis() {
        return AppUtils.truncateToHour(AppUtils.getServerCalendar()).getTimeInMillis();
    }

    private void onItemClicked(View v) {
        // Taps on the slot that is already selected do nothing, so the listener is not called
        // again for the same slot.
        if (!selected && startMillis >= nowMillis()) {
            select();
        }
    }

    /**
     * Works like the channel selector: clears selected on every other TimeItem in the adapter,
     * then rebinds all rows.
     */
    private void selectExclusively() {
        selected = true;
        for (Module module : getAttachedAdapter().getModules()) {
            TimeItem item;
            if (module != this && module instanceof TimeItem) {
                item = (TimeItem) module;
                item.selected = false;
            }
        }
        getAttachedAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder) {
        holder.rootView.setOnClickListener(this::onItemClicked);

        // selection
        holder.rootView.setBackgroundResource(selected ? ColorIds.accentDarker : ColorIds.epg_list_selector_background);

        String time = Utils.getTimestampInTimeString(startMillis);
        // Only the selected slot gets a localized description with the time, and null clears any
        // description left from an earlier bind.
        String contentDescription = selected ? LocalizedText.getFormattedContentDescription(StringResources.cd_epg_list_time_selected, KeyValue.ofSingle("time", time)) : null;
        holder.timeTextView.setContentDescription(contentDescription);
        holder.timeTextView.setText(time);
        holder.timeTextView.setTextColor(selected ? Color.WHITE : ContextCompat.getColor(holder.getContext(), ColorIds.white60));

        // A selected slot is never dimmed, even when it lies before the current hour.
        if (selected || startMillis >= nowMillis()) {
            holder.timeTextView.setAlpha(1.0f);
        } else {
            holder.timeTextView.setAlpha(0.4f);
        }
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ModuleView view) {
        return new TimeViewHolder(view);
    }

    /**
     * Unlike a tap, this path skips the past-hour check. Selection and refresh happen before the
     * listener is called.
     */
    public void select() {
        selectExclusively();
        listener.onTimeClicked(startMillis, position);
    }

    public interface TimeClickListener {
        void onTimeClicked(long millis, int pos);
    }
}
