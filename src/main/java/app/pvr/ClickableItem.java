/*
 * List module that shows one RecordingOption, with its title in a fixed font and its label, and
 * reports taps on it to a listener. The enabled flag decides the item's opacity, whether it is
 * clickable, whether the status icon shows and whether it carries accessibility text.
 */
package app.pvr;

import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.resources.FontIds;

import app.ui.holder.FilterCategoryViewHolder;

import de.meldalio.entertaintv.smartphone.utils.RecordingOption;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

/** Clickable item showing a recording option. */
public class ClickableItem extends Module<FilterCategoryViewHolder> {

    private boolean enabled;

    public interface OnActionListener {
        void onAction(RecordingOption item);
    }

    private RecordingOption item;

    private OnActionListener listener;

    public ClickableItem(RecordingOption option, OnActionListener listener, boolean enabled) {
        this.item = option;
        this.listener = listener;
        this.enabled = enabled;
    }

    private void onClick(View view) {
        // Passes the option this item was built with, not anything read back from the view.
        listener.onAction(item);
    }

    @Override
    public void onBindViewHolder(FilterCategoryViewHolder viewHolder) {
        // The listener is attached in every case; setEnabled(false) below is what blocks taps on a
        // disabled item.
        viewHolder.container.setOnClickListener(this::onClick);
        // Disabled items are drawn at 20 percent opacity.
        viewHolder.container.setAlpha(enabled
                ? 1
                : 0.2f);
        viewHolder.container.setEnabled(enabled);

        viewHolder.labelView.setVisibility(View.VISIBLE);
        viewHolder.labelView.setText(item.getLabel());
        // Removes any drawables from all four sides of the label.
        viewHolder.labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        // INVISIBLE rather than GONE keeps the icon's space, so the layout is the same in both
        // states.
        viewHolder.statusIcon.setVisibility(enabled
                ? View.VISIBLE
                : View.INVISIBLE);

        viewHolder.titleView.setText(item.getTitle());
        Typeface typeface = ResourcesCompat.getFont(viewHolder.getContext(),
                FontIds.teleneo_regular);
        viewHolder.titleView.setTypeface(typeface);

        // A disabled item gets an empty string here, with no title or label for the accessibility
        // text.
        String customAccessibilityText = enabled
                ? item.getTitle() + " " + item.getLabel()
                : "";
        viewHolder.accessibleView.setCustomAccessibilityText(customAccessibilityText);
    }

    @Override
    public FilterCategoryViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new FilterCategoryViewHolder(moduleView);
    }
}
