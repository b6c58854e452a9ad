package viewholder;

import android.widget.TextView;

import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * A detail page's meta line (year, genre, length ...) after the content type badge, in the
 * layout that the module picks.
 */
public class MetaInfoViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final DetailTypeBadgeView badgeView;
    public final TextView metaText;

    public MetaInfoViewHolder(ModuleView moduleView, int layoutId) {
        super(moduleView, layoutId);
        this.badgeView = itemView.findViewById(ViewIds.detailTypeBadge);
        this.metaText = itemView.findViewById(ViewIds.textViewSubtitle);
    }
}
