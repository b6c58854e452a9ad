/*
 * Fills one nested ModuleAdapter with a CastItem per cast entry, in list order, when the module is
 * constructed. Each bind hands that same adapter to the holder's nested view, so the row's content
 * is fixed once the module exists.
 */
package app.tvdetail;

import app.resources.DrawableIds;
import app.ui.holder.CastCarouselViewHolder;
import app.ui.holder.VodCastViewHolder;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCastsItem;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

import java.util.List;

/**
 * The cast of a broadcast, one tile a person, with the name under the placeholder portrait. A
 * broadcast without cast shows an empty row.
 */
public class CastListModule extends Module<CastCarouselViewHolder> {
    /**
     * Created once for each module and reused on every bind rather than rebuilt.
     */
    private final ModuleAdapter castAdapter = new ModuleAdapter();

    public CastListModule(List<HuaweiCastsItem> casts) {
        // A null list is treated like an empty one, and the adapter is left without modules.
        if (casts != null) {
            for (HuaweiCastsItem cast : casts) {
                castAdapter.addModule(new CastItem(cast));
            }
        }
    }

    @Override
    public void onBindViewHolder(CastCarouselViewHolder holder) {
        holder.nestedModuleView.setAdapter(castAdapter);
    }

    @Override
    public CastCarouselViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new CastCarouselViewHolder(moduleView);
    }

    /**
     * One tile of the nested row, bound only from the cast entry it was given.
     */
    private static class CastItem extends Module<VodCastViewHolder> {
        private final HuaweiCastsItem cast;

        CastItem(HuaweiCastsItem cast) {
            this.cast = cast;
        }

        @Override
        public void onBindViewHolder(VodCastViewHolder holder) {
            holder.title.setText(cast.getCastName());
            // Cleared on every bind, so a cast tile never shows a subtitle.
            holder.subTitle.setText("");
            holder.defaultImage.setImageResource(DrawableIds.placeholder_cast);
        }

        @Override
        public VodCastViewHolder onCreateViewHolder(ModuleView moduleView) {
            return new VodCastViewHolder(moduleView);
        }
    }
}
