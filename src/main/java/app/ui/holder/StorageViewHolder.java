/*
 * Keeps the storage usage views of the module_recording_storage layout: a progress bar, a percent
 * text, used and remaining space texts, and an icon for unknown storage. The holder computes
 * nothing itself. Binding code fills the progress and texts and decides when the unknown-storage
 * icon shows.
 */
package app.ui.holder;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class StorageViewHolder extends ModuleAdapter.ModuleViewHolder {


    public final ProgressBar progressBar;
    public final TextView percentText;
    public final TextView usedSpaceText;
    public final TextView remainingSpaceText;
    public final ImageView unknownStorageIcon;

    public StorageViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_recording_storage);
        this.progressBar = itemView.findViewById(ViewIds.progressBar);
        this.percentText = itemView.findViewById(ViewIds.textViewPercent);
        this.usedSpaceText = itemView.findViewById(ViewIds.textViewUsedSpace);
        this.remainingSpaceText = itemView.findViewById(ViewIds.textViewRemainingSpace);
        this.unknownStorageIcon = itemView.findViewById(ViewIds.imageViewUnknownStorage);
    }
}
