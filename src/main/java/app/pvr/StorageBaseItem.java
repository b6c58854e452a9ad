package app.pvr;

import android.view.View;

import app.ui.holder.StorageViewHolder;

import hu.sydator.commons.widgets.modular.ModuleView;

/**
 * A storage row: a bar of the used part of the total, its percentage, and the used and remaining
 * texts that the subclass words. With no total it shows the unknown-storage icon instead.
 */
public abstract class StorageBaseItem extends RecordingTimeItem<StorageViewHolder> {

    public StorageBaseItem(int total, int used) {
        super(total, used);
    }

    protected abstract String availableTimeText();

    protected abstract String usedSpaceText();

    @Override
    protected void bindContent(StorageViewHolder viewHolder) {
        viewHolder.progressBar.setMax(total);
        viewHolder.progressBar.setProgress(used);
        viewHolder.percentText.setText(Math.round(used * 100f / total) + "%");
        viewHolder.usedSpaceText.setText(usedSpaceText());
        viewHolder.remainingSpaceText.setText(availableTimeText());
        viewHolder.unknownStorageIcon.setVisibility(View.GONE);
    }

    @Override
    protected void bindEmpty(StorageViewHolder viewHolder) {
        viewHolder.progressBar.setProgress(0);
        viewHolder.percentText.setText("");
        viewHolder.usedSpaceText.setText("");
        viewHolder.remainingSpaceText.setText("");
        viewHolder.unknownStorageIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public StorageViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new StorageViewHolder(moduleView);
    }
}
