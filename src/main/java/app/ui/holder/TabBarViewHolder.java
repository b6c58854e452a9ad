/*
 * Keeps the Material Components TabLayout of the module_details_series_tabbar layout, found once
 * by id. Tabs and selection handling are added by the code that binds this holder.
 */
package app.ui.holder;

import com.google.android.material.tabs.TabLayout;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class TabBarViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TabLayout tabLayout;

    public TabBarViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_details_series_tabbar);
        this.tabLayout = itemView.findViewById(ViewIds.tabLayout);
    }
}
