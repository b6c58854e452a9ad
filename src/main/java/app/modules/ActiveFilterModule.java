/*
 * Shows a filter row that always acts as a "select" entry. It reuses the base binding for title,
 * style and accessibility, then routes clicks on both the row and the value text to the listener's
 * onSelected.
 */
package app.modules;

import android.text.TextUtils;
import android.view.View;

import app.ui.holder.FilterCategoryViewHolder;

import de.meldalio.entertaintv.services.model.Filter;

import hu.sydator.commons.widgets.modular.ModuleView;

public class ActiveFilterModule<T extends Filter> extends FilterModule<T> {
    public ActiveFilterModule(T channelFilter, FilterListener<T> listener) {
        super(channelFilter, listener);
    }

    @Override
    public void onBindViewHolder(FilterCategoryViewHolder holder) {
        super.onBindViewHolder(holder);

        holder.itemView.setOnClickListener(selectClickListener);
        CharSequence value = holder.value.getText();

        // The text checked here is whatever the base binding left in the value view. For a
        // selected filter that is filter.getValue(). For an unselected one no text was set, so
        // what remains is whatever the view already held.
        holder.value.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        // Clears every compound drawable around the value text so only the text itself is shown.
        holder.value.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        holder.value.setOnClickListener(selectClickListener);
        holder.arrowIcon.setVisibility(View.VISIBLE);

        // Accessibility text matches what is visible: the caption alone when the value is hidden,
        // otherwise the caption and value separated by a space.
        if (TextUtils.isEmpty(value)) {
            holder.accessibilityView.setCustomAccessibilityText(filter.getCaption());
        } else {
            holder.accessibilityView.setCustomAccessibilityText(filter.getCaption() + " " + filter.getValue());
        }
    }

    @Override
    public FilterCategoryViewHolder onCreateViewHolder(ModuleView parent) {
        return new FilterCategoryViewHolder(parent);
    }
}
