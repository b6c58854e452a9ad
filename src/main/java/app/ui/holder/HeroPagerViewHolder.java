package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.LoopedCirclePageIndicator;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of the hero pager: the paging list of hero teasers (moduleView, which here names the
 * pager's own list, not the parent) and its page indicator, in a container whose height the module
 * sets.
 */
public class HeroPagerViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View container;
    public final RecyclerView moduleView;
    public final LoopedCirclePageIndicator pager;

    public HeroPagerViewHolder(ModuleView parent) {
        super(parent, LayoutIds.module_hero_pager);
        this.container = itemView.findViewById(ViewIds.container);
        this.moduleView = itemView.findViewById(ViewIds.moduleView);
        this.pager = itemView.findViewById(ViewIds.pageIndicator);
    }
}
