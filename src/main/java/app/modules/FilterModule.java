/*
 * Shows one filter category row whose look and click targets depend on filter.isSelected(). An
 * unselected row is clickable as a whole to select the filter, with the value hidden and an arrow
 * shown. A selected row uses the selected title style and shows the filter's value, which is
 * clickable on its own. Both click paths forward this module's filter to the FilterListener passed
 * in at construction.
 */
package app.modules;

import android.view.View;

import androidx.core.widget.TextViewCompat;

import app.resources.StyleIds;
import app.ui.holder.FilterCategoryViewHolder;

import de.meldalio.entertaintv.services.model.Filter;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class FilterModule<T extends Filter> extends Module<FilterCategoryViewHolder> {
    protected T filter;
    protected FilterListener<T> listener;

    /**
     * The listener and filter are read when the click happens, not when the module is built. A
     * non-null listener must therefore be in place before any click.
     */
    protected View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onSelected(filter);
        }
    };

    protected View.OnClickListener valueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onValueClicked(filter);
        }
    };

    public FilterModule(T filter, FilterListener<T> listener) {
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FilterCategoryViewHolder holder) {
        holder.title.setText(filter.getCaption());

        // Every view is set in both branches because holders are recycled. A state left unset here
        // would carry over from whichever filter used the holder before.
        if (!filter.isSelected()) {
            TextViewCompat.setTextAppearance(holder.title, StyleIds.TextStyle_DTag_Filter_Title);
            holder.itemView.setOnClickListener(selectClickListener);
            holder.value.setVisibility(View.GONE);
            // Removes a value listener that a previous selected filter may have left on this
            // recycled view.
            holder.value.setOnClickListener(null);
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.accessibilityView.setCustomAccessibilityText(filter.getCaption());
        } else {
            TextViewCompat.setTextAppearance(holder.title, StyleIds.TextStyle_DTag_Filter_Title_Selected);
            // In the selected state the row itself is not a click target; only the value text
            // reacts, through valueClickListener.
            holder.itemView.setOnClickListener(null);
            holder.value.setVisibility(View.VISIBLE);
            holder.value.setText(filter.getValue());
            holder.value.setOnClickListener(valueClickListener);
            holder.arrowIcon.setVisibility(View.GONE);
            holder.accessibilityView.setCustomAccessibilityText(filter.getCaption() + " " + filter.getValue());
        }
    }

    @Override
    public FilterCategoryViewHolder onCreateViewHolder(ModuleView parent) {
        return new FilterCategoryViewHolder(parent);
    }

    public interface FilterListener<T> {
        void onSelected(T data);

        void onValueClicked(T data);
    }
}
