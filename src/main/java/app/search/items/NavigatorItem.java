/*
 * Renders one filter entry of a search navigator: its name, a selected or unselected background
 * and an accessibility description. A tap reports both the owning navigator and this entry to the
 * OnEntryClickListener. The selected flag is fixed at construction, so a change of selection needs
 * new items.
 */
package app.search.items;

import android.view.View;

import app.ui.holder.SearchCategoryItemViewHolder;

import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigator;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigatorEntry;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.DrawableIds;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class NavigatorItem extends Module<SearchCategoryItemViewHolder> {

    private HuaweiNavigator navigator;
    private HuaweiNavigatorEntry entry;
    private boolean selected;
    private OnEntryClickListener listener;

    public NavigatorItem(HuaweiNavigator navigator, HuaweiNavigatorEntry entry, boolean selected, OnEntryClickListener listener) {
        this.navigator = navigator;
        this.entry = entry;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SearchCategoryItemViewHolder holder) {
        holder.text.setText(entry.getName());
        // Screen readers hear only the entry name when the entry is unselected. When it is
        // selected, the name is inserted into the cd_search_filter_selected text under the key
        // filterName.
        holder.root.setContentDescription(
                selected ?
                        LocalizedText.getFormattedContentDescription(StringResources.cd_search_filter_selected, KeyValue.ofSingle("filterName", entry.getName())) :
                        entry.getName()
        );

        holder.root.setBackgroundResource(selected ?
                DrawableIds.search_category_background_selected :
                DrawableIds.search_category_background_unselected
        );
        holder.root.setOnClickListener(this::onItemClick);
    }

    @Override
    public SearchCategoryItemViewHolder onCreateViewHolder(ModuleView root) {
        return new SearchCategoryItemViewHolder(root);
    }

    /**
     * The listener is called without a null check, so it must not be null.
     */
    private void onItemClick(View v) {
        listener.onEntryClick(navigator, entry);
    }

    public interface OnEntryClickListener {
        void onEntryClick(HuaweiNavigator navigator, HuaweiNavigatorEntry entry);
    }

}
