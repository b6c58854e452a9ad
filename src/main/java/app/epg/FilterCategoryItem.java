/*
 * Binds a filter category row: the title always uses the selected text style, followed by the
 * filter's caption, its current value and a visible arrow. Clicks on the row go to the
 * selectClickListener inherited from FilterModule.
 */
package app.epg;

import android.view.View;

import androidx.core.widget.TextViewCompat;

import app.modules.FilterModule;
import app.resources.StyleIds;
import app.ui.holder.FilterCategoryViewHolder;

import de.meldalio.entertaintv.services.model.epg.EpgFilterCategory;

public class FilterCategoryItem extends FilterModule<EpgFilterCategory> {

    public FilterCategoryItem(EpgFilterCategory epgFilterCategory, FilterListener<EpgFilterCategory> filterListener) {
        super(epgFilterCategory, filterListener);
    }

    @Override
    public void onBindViewHolder(FilterCategoryViewHolder holder) {
        TextViewCompat.setTextAppearance(holder.titleView, StyleIds.TextStyle_DTag_Filter_Title_Selected);
        holder.titleView.setText(filter.getCaption());
        holder.rootView.setOnClickListener(selectClickListener);
        holder.valueView.setVisibility(View.VISIBLE);
        holder.valueView.setText(filter.getValue());
        // Removes every compound drawable from the value text, so none left from an earlier bind
        // remains.
        holder.valueView.setCompoundDrawables(null, null, null, null);
        holder.arrowView.setVisibility(View.VISIBLE);
        // The caption and value are joined with a space, so a caption "Genre" with value "Sport"
        // is read as "Genre Sport".
        holder.contentView.setCustomAccessibilityText(filter.getCaption() + " " + filter.getValue());
    }
}
