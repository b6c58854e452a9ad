package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * A detail page's large button (play, buy, rent, open in the partner's app) with its icon and
 * label, and the partner's line under it.
 */
public class DetailViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View container;
    public final View actionButton;
    public final ImageView actionIcon;
    public final TextView actionLabel;
    public final TextView partnerText;

    public DetailViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_detail_big_button);
        this.container = itemView.findViewById(ViewIds.container);
        this.actionButton = itemView.findViewById(ViewIds.buttonActionLarge);
        this.actionIcon = itemView.findViewById(ViewIds.imageViewActionIcon);
        this.actionLabel = itemView.findViewById(ViewIds.textViewAction);
        this.partnerText = itemView.findViewById(ViewIds.textViewSubTitle);
    }
}
