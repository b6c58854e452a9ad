/*
 * Finds every view of one guide list row when the holder is made, so a module binding a programme
 * only sets text, progress, logo and icons. The three icon ids come from R.id directly, while the
 * others go through ViewIds. Both are resource ids used in the same findViewById lookup.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.R;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of one programme row of the guide list: its time, title, second line and progress, and
 * the channel's logo, name and number.
 */
public class ProgramViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View containerView;
    public final TextView timeView;
    public final TextView titleView;
    public final TextView secondLineView;
    public final ProgressBar progressView;
    public final ImageView logoView;
    public final TextView channelNameView;
    public final TextView channelNumberView;
    /**
     * The record, reminder and booked icons are separate views, so a module can show any mix of
     * them for one programme.
     */
    public final ImageView recordIconView;
    public final ImageView remindIconView;
    public final ImageView bookedIconView;

    public ProgramViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_epg_list_item);
        // This is the layout's container child, not itemView itself.
        this.containerView = itemView.findViewById(ViewIds.container);
        this.timeView = itemView.findViewById(ViewIds.textViewTime);
        this.titleView = itemView.findViewById(ViewIds.textViewTitle);
        this.secondLineView = itemView.findViewById(ViewIds.textViewSubtitle);
        this.progressView = itemView.findViewById(ViewIds.progressBar);
        this.logoView = itemView.findViewById(ViewIds.imageViewChannelLogo);
        this.channelNameView = itemView.findViewById(ViewIds.textViewChannelName);
        this.channelNumberView = itemView.findViewById(ViewIds.textViewChannelNumber);
        this.recordIconView = itemView.findViewById(R.id.imageViewRecordIcon);
        this.remindIconView = itemView.findViewById(R.id.imageViewRemindIcon);
        this.bookedIconView = itemView.findViewById(R.id.imageViewBookedIcon);
    }
}
