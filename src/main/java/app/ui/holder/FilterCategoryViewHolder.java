package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.AccessibilityOverriddenRelativeLayout;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * A clickable option row: its title, the chosen value as a label and a status icon. The whole row
 * is one accessible element with its own spoken text.
 */
public class FilterCategoryViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final AccessibilityOverriddenRelativeLayout accessibleView;
    public final View container;
    public final TextView titleView;
    public final TextView labelView;
    public final View statusIcon;
    // The filter rows read the same views under these names.
    public final View rootView;
    public final AccessibilityOverriddenRelativeLayout accessibilityView, contentView;
    public final TextView title, value, valueView;
    public final View arrowIcon, arrowView;

    public FilterCategoryViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_filter_category);
        this.accessibleView = itemView.findViewById(ViewIds.layoutContainer);
        this.container = accessibleView;
        this.titleView = itemView.findViewById(ViewIds.textViewTitle);
        this.labelView = itemView.findViewById(ViewIds.textViewLabel);
        this.statusIcon = itemView.findViewById(ViewIds.imageViewIcon);
        this.rootView = container;
        this.accessibilityView = this.contentView = accessibleView;
        this.title = titleView;
        this.value = this.valueView = labelView;
        this.arrowIcon = this.arrowView = statusIcon;
    }
}
