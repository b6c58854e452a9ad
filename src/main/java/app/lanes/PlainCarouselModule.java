/*
 * Shows a plain nested carousel with no selection or tracking key. Children added through
 * addModules get a layout with the thumbnail divider and go into the row's own adapter, which bind
 * hands to the nested view together with the saved offset. The offset is read back on detach. With
 * no attach override, the offset is restored only on bind.
 */
package app.lanes;

import de.meldalio.entertaintv.smartphone.components.CustomGridModuleLayout;

import app.resources.DimenResources;
import app.ui.holder.CastCarouselViewHolder;
import module.adapter.ModuleAdapter;

import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import java.util.List;

public class PlainCarouselModule extends Module<CastCarouselViewHolder> {
    protected ModuleAdapter adapter;
    protected ModuleLayoutManager.ModuleLayout layout;
    protected int scroll;

    public PlainCarouselModule() {
        adapter = new ModuleAdapter();
        // Uses the detail thumbnail divider, not the asset divider used by the other carousels.
        layout = new CustomGridModuleLayout().setDividers(DimenResources.detail_thumbnail_divider, 0);
        scroll = 0;
    }

    public PlainCarouselModule addModules(List<Module> items) {
        for (Module item : items) {
            adapter.addModule(item.setModuleLayout(layout));
        }
        return this;
    }

    @Override
    public void onBindViewHolder(CastCarouselViewHolder holder) {
        // Passes true as the second argument, where the other carousels in this package pass
        // false.
        holder.nestedModuleView.swapAdapter(adapter, true);
        holder.nestedModuleView.setScroll(scroll);
    }

    @Override
    public CastCarouselViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new CastCarouselViewHolder(moduleView);
    }

    @Override
    public void onViewDetachedFromWindow(CastCarouselViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Saved here so the next bind can restore the position.
        scroll = holder.nestedModuleView.getScroll();
    }
}
