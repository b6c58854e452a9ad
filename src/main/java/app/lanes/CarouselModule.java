/*
 * Lays out a row that holds child modules in its own ModuleAdapter and shows them in a nested
 * scrolling view inside one row of an outer list. Children added through addModule or addModules
 * are given the carousel's layout before they enter the adapter. On bind and on attach, the nested
 * view gets that same adapter and is moved to the stored offset. On detach the current offset is
 * read back, so the row keeps its place when its holder is recycled. Setters return the instance
 * for chaining, except setScroll.
 */
package app.lanes;

import de.meldalio.entertaintv.smartphone.components.CustomGridModuleLayout;
import de.meldalio.entertaintv.smartphone.utils.ModuleListConverter;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.ui.holder.ModuleViewHolder;
import app.detail.modules.ModuleProvider;
import module.adapter.ModuleAdapter;

import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;
import androidx.recyclerview.widget.DefaultItemAnimator;

import java.util.List;

/**
 * Model container for lane carousels. Uses the layout {@link LayoutIds#module_carousel} by default.
 */
public class CarouselModule extends Module<ModuleViewHolder> implements ModuleProvider {
    /**
     * Given to each child at the moment it is added, so assigning a new layout later only affects
     * children added afterwards.
     */
    protected ModuleLayoutManager.ModuleLayout layout;
    protected ModuleAdapter adapter;
    protected int viewType;
    /**
     * Offset of the nested view, saved on detach and applied again on bind and attach.
     */
    protected int scroll;
    protected int backgroundColor;

    protected boolean hasItemAnimator;
    protected boolean hasHeader;
    protected String key;
    protected boolean sticky;

    public CarouselModule() {
        // Default layout uses the asset divider dimension with 0 as the second divider argument.
        layout = new CustomGridModuleLayout().setDividers(DimenResources.module_asset_divider, 0);
        adapter = new ModuleAdapter();
        viewType = LayoutIds.module_carousel;
        scroll = 0;
        backgroundColor = 0;
    }

    public CarouselModule(ModuleLayoutManager.ModuleLayout layout) {
        // this() first sets the adapter, view type, scroll and colour, then the default layout it
        // built is replaced by the given one.
        this();
        this.layout = layout;
    }

    public CarouselModule setSticky(boolean sticky) {
        this.sticky = sticky;
        return this;
    }

    public CarouselModule setKey(String key) {
        this.key = key;
        return this;
    }

    @Override
    public boolean isSelectable() {
        // Selectability follows the header flag from setHeaderEnabled, not the sticky flag.
        return hasHeader;
    }

    @Override
    public boolean isSticky() {
        return sticky;
    }

    @Override
    public List<Module<?>> getModules() {
        // Children are exposed by converting the adapter's contents, so only modules added through
        // addModule or addModules appear.
        return ModuleListConverter.toWidgetList(adapter);
    }

    @Override
    public String getTrackingKey() {
        return key;
    }

    public CarouselModule addModule(Module item) {
        adapter.addModule(item.setModuleLayout(layout));
        return this;
    }

    public CarouselModule addModules(List<Module> items) {
        for (Module item : items) {
            adapter.addModule(item.setModuleLayout(layout));
        }
        return this;
    }

    public ModuleAdapter getAdapter() {
        return adapter;
    }

    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder) {
        // The animator is chosen again on every bind, so a recycled holder doesn't keep the
        // setting of the previous carousel; null turns animations off.
        if (!hasItemAnimator) {
            holder.nestedModuleView.setItemAnimator(null);
        } else {
            holder.nestedModuleView.setItemAnimator(new DefaultItemAnimator());
        }
        holder.nestedModuleView.swapAdapter(adapter, false);
        holder.nestedModuleView.setScroll(scroll);
        holder.container.setBackgroundColor(backgroundColor);
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new ModuleViewHolder(moduleView, viewType);
    }

    @Override
    public void onViewAttachedToWindow(ModuleViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attach repeats the adapter and offset because a view can be reattached without a new
        // bind.
        holder.nestedModuleView.swapAdapter(adapter, false);
        holder.nestedModuleView.setScroll(scroll);
    }

    @Override
    public void onViewDetachedFromWindow(ModuleViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The offset is captured before the holder can be reused for another row.
        scroll = holder.nestedModuleView.getScroll();
    }

    public CarouselModule setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public CarouselModule setItemAnimatorEnabled(boolean enabled) {
        hasItemAnimator = enabled;
        return this;
    }

    public CarouselModule setHeaderEnabled(boolean value) {
        this.hasHeader = value;
        return this;
    }

    /**
     * Only affects holders created afterwards in onCreateViewHolder.
     */
    public CarouselModule setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * Unlike the other setters, this one does not return the instance.
     */
    public void setScroll(int scroll) {
        this.scroll = scroll;
    }
}
