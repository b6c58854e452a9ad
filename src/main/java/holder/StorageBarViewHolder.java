package holder;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * The recording storage bar: used and reserved time on the bar, with the used and remaining time
 * under it.
 */
public class StorageBarViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView titleLabel;
    public final ProgressBar progressBar;
    public final TextView usedLabel;
    public final TextView remainingLabel;

    public StorageBarViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_recording_list_storage);
        this.titleLabel = itemView.findViewById(ViewIds.textViewTitle);
        this.progressBar = itemView.findViewById(ViewIds.progressBar);
        this.usedLabel = itemView.findViewById(ViewIds.textViewUsedSpace);
        this.remainingLabel = itemView.findViewById(ViewIds.textViewRemainingSpace);
    }
}
