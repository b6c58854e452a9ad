/*
 * Keeps the logo, book image, name, channel number text and shadow view of one item in the
 * module_channel_selector_item layout, each found once by id on itemView.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class ChannelSelectorItemViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final ImageView logo;
    public final ImageView bookImage;
    public final TextView name;
    /**
     * The field name differs from its id, tvChannelNumber, so searching for one won't turn up the
     * other.
     */
    public final TextView channelNumber;
    public final View shadow;

    public ChannelSelectorItemViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_channel_selector_item);
        this.logo = itemView.findViewById(ViewIds.imageViewLogo);
        this.bookImage = itemView.findViewById(ViewIds.imageViewBook);
        this.name = itemView.findViewById(ViewIds.textViewName);
        this.channelNumber = itemView.findViewById(ViewIds.tvChannelNumber);
        this.shadow = itemView.findViewById(ViewIds.viewShadow);
    }
}
