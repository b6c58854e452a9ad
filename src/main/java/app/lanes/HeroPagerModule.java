/*
 * Shows a list of assets in a horizontally scrolling pager and also exposes them as teaser modules
 * through getModules. A HeroPagerController tracks the current page and is attached to the
 * holder's list on a posted call after attach. On detach or onPause the page is saved, the
 * controller detached and the pager adapter disposed. On reattach the saved page is pushed back
 * into the controller, the page indicator and the layout manager. The row height is derived from
 * the screen width.
 */
package app.lanes;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.services.ChannelConfig;
import app.core.ServiceLocator;
import app.detail.modules.HeroPagerController;
import app.detail.modules.ModuleProvider;
import app.hero.HeroPagerAdapter;
import logging.Logger;
import app.modules.AssetTeaserItem;
import app.ui.holder.HeroPagerViewHolder;

import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ModuleListConverter;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import java.util.List;

public class HeroPagerModule extends Module<HeroPagerViewHolder> implements Cancellable, ModuleProvider {
    private final List<VodasAsset> items;
    private final ModuleAdapter itemsAdapter = new ModuleAdapter();
    private final HeroPagerAdapter pagerAdapter;
    private final HeroPagerController pagerController;
    private String name;
    /**
     * Saved page index, which can be a large virtual index rather than an item index.
     */
    private int position;

    public HeroPagerModule(List<VodasAsset> items, String source) {
        this(ServiceLocator.serviceRegistry, items, source);
    }

    public HeroPagerModule(ChannelConfig channelConfig, List<VodasAsset> items, String source) {
        this.items = items;
        // start in the middle of a virtually endless pager so it can be scrolled both ways
        this.position = items.size() >= 2 && !AppUtils.isTablet() ? (Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2) % items.size() : 0;
        this.pagerAdapter = new HeroPagerAdapter(items, source);
        this.pagerController = new HeroPagerController(channelConfig);
        // The controller starts on the same page as the saved position.
        this.pagerController.setCurrentPage(position);

        // Teaser modules are built once here and live in a separate adapter from the pager
        // adapter.
        for (VodasAsset item: items) {
            itemsAdapter.addModule(new AssetTeaserItem(item, false));
        }
    }

    /**
     * Reads the page before detaching the controller and disposing the adapter. Used by both
     * onPause and onViewDetachedFromWindow.
     */
    private void savePosition() {
        this.position = pagerController.getCurrentPage();
        pagerController.detach();
        pagerAdapter.dispose();
    }

    public static float getPagerHeightRatio() {
        // Height-to-width ratio of the row. On a 1080 px wide phone, 1080 * 1.3733333 is about
        // 1483.2, which becomes 1483 px.
        return AppUtils.isTablet() ? 0.4248047f : 1.3733333f;
    }

    private void attachPager(HeroPagerViewHolder holder) {
        pagerController.attach(holder.moduleView);
    }

    @Override
    public void cancel() {
        // Only disposes the adapter; it neither saves the page nor detaches the controller.
        pagerAdapter.dispose();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public List<Module<?>> getModules() {
        return ModuleListConverter.toWidgetList(itemsAdapter);
    }

    @Override
    public String getTrackingKey() {
        return name;
    }

    public HeroPagerModule setName(String name) {
        this.name = name;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(HeroPagerViewHolder holder) {
        // The layout manager and adapter are set only when missing or different, so rebinding
        // doesn't reset the list.
        if (holder.moduleView.getLayoutManager() == null) {
            holder.moduleView.setLayoutManager(new LinearLayoutManager(holder.getContext(), RecyclerView.HORIZONTAL, false));
        }

        if (holder.moduleView.getAdapter() != pagerAdapter) {
            holder.moduleView.setAdapter(pagerAdapter);
        }

        pagerController.setPageIndicator(holder.pager);
        // The indicator is hidden while it is updated, then shown only when there is more than one
        // item.
        holder.pager.setVisibility(View.GONE);
        holder.pager.setRealCount(items.size());
        holder.pager.setCurrentItem(pagerController.getCurrentPage());
        holder.pager.setVisibility(items.size() <= 1 ? View.GONE : View.VISIBLE);

        int width = holder.getContext().getResources().getDisplayMetrics().widthPixels;
        // The height is written straight into the existing layout params of the container.
        holder.container.getLayoutParams().height = (int) (width * getPagerHeightRatio());
    }

    @Override
    public HeroPagerViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new HeroPagerViewHolder(moduleView);
    }

    public void onPause() {
        savePosition();
        Logger.debug("HeroPager", "OnPause. Saved position: "+position);
    }

    @Override
    public void onViewAttachedToWindow(HeroPagerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Logger.debug("HeroPager", "Scrolling to "+position+" and attaching pager.");
        // The saved page is restored into the controller, the adapter, the indicator and the list
        // scroll, in that order.
        pagerController.setCurrentPage(position);
        pagerAdapter.notifyDataSetChanged();
        holder.pager.setCurrentItem(position);
        holder.moduleView.getLayoutManager().scrollToPosition(position);
        // Posted so the controller attaches in a later pass of the view's message queue, after the
        // scroll request above.
        holder.moduleView.post(() -> attachPager(holder));
    }

    @Override
    public void onViewDetachedFromWindow(HeroPagerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        savePosition();
        Logger.debug("HeroPager", "Detaching pager. Saved position: "+position);
    }
}
