/*
 * Builds the tabs only once per view holder, then restores the requested tab. The restore runs
 * after a 100 ms delay on a Handler, and the caller's listener is attached only after it, so the
 * restore is not reported to the caller. An internal listener keeps selectedTabTitle current. The
 * list of titles is stored as the item view's tag for other code to read.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import app.ui.holder.TabBarViewHolder;

import android.os.Handler;

import com.google.android.material.tabs.TabLayout;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import app.tabs.TabSelectedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar whose first tab is series info, followed by one tab per season sub-asset in list order.
 * It is sticky only when AppUtils.isTablet() holds.
 */
public class SeasonTabsModule extends Module<TabBarViewHolder> {

    /**
     * Index into the tab titles, where 0 is the series info tab. A negative or out-of-range value
     * skips the restore.
     */
    private int selectedTab = 0;
    private VodasAssetDetailsContent content;
    private TabLayout.OnTabSelectedListener tabListener;
    /**
     * Null until a restore or a tab selection sets it.
     */
    private String selectedTabTitle;

    public SeasonTabsModule(VodasAssetDetailsContent content, TabLayout.OnTabSelectedListener tabListener, int selectedTab) {
        this.selectedTab = selectedTab;
        this.content = content;
        this.tabListener = tabListener;
    }

    /**
     * Keeps selectedTab at 0, so the series info tab is restored.
     */
    public SeasonTabsModule(VodasAssetDetailsContent content, TabLayout.OnTabSelectedListener tabListener) {
        this.content = content;
        this.tabListener = tabListener;
    }

    @Override
    public boolean isSticky() {
        return AppUtils.isTablet();
    }

    public String getSelectedTabTitle() {
        return selectedTabTitle;
    }

    @Override
    public void onBindViewHolder(final TabBarViewHolder viewHolder) {
        // don't re-init tabs on view recycle
        if (viewHolder.tabLayout.getTabCount() > 0) return;

        // Tab index equals list index. Sub-assets that are not seasons are skipped, so for
        // sub-assets [season, trailer, season] the tabs are info, 1 and 2.
        List<String> titles = new ArrayList<>();
        titles.add(LocalizedText.getResourceText(StringResources.season_selector_serie_info));
        // Assumes multi-asset information is present; a null value here would throw.
        List<VodasAssetDetailsContent> assets = content.getMultiAssetInformation().getSubAssetDetails();
        for (int i = 0; i < assets.size(); i++) {
            VodasAssetDetailsContent vodasAssetDetailsContent = assets.get(i);
            if (vodasAssetDetailsContent.isSeason()) {
                titles.add(vodasAssetDetailsContent.getContentInformation().getTitle());
            }
        }
        // Listeners are cleared before tabs are added, so the automatic selection of the first
        // added tab reaches no listener.
        viewHolder.tabLayout.clearOnTabSelectedListeners();
        viewHolder.tabLayout.removeAllTabs();
        for (int i = 0; i < titles.size(); i++) {
            viewHolder.tabLayout.addTab(viewHolder.tabLayout.newTab().setTag(i).setText(titles.get(i)));
        }


        // Selection is posted with a delay on a Handler bound to the current thread's looper,
        // rather than done during bind.
        if (selectedTab > -1 && viewHolder.tabLayout.getTabAt(selectedTab) != null) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TabLayout.Tab selectTab = viewHolder.tabLayout.getTabAt(selectedTab);
                    selectTab.select();
                    selectedTabTitle = selectTab.getText().toString();
                    viewHolder.itemView.setTag(titles);
                    // register the listener after the selection was restored
                    viewHolder.tabLayout.addOnTabSelectedListener(tabListener);
                }
            }, 100);
        } else {
            // With nothing to restore, the tag and the caller's listener are set right away.
            viewHolder.itemView.setTag(titles);
            viewHolder.tabLayout.addOnTabSelectedListener(tabListener);
        }

        // Added synchronously, so in the delayed case it is already attached when the restore
        // selects a tab. A tab without text records "".
        viewHolder.tabLayout.addOnTabSelectedListener(new TabSelectedAdapter() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabTitle = tab.getText() == null ? "" : tab.getText().toString();
            }
        });

    }

    @Override
    public TabBarViewHolder onCreateViewHolder(ModuleView parent) {
        return new TabBarViewHolder(parent);
    }

    @Override
    public void onViewMeasured(TabBarViewHolder viewHolder) {
        // Only delegates; it adds no behavior of its own.
        super.onViewMeasured(viewHolder);
    }

    /**
     * Only takes effect on a bind that builds tabs, because bind returns early when the tabs
     * already exist.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }
}
