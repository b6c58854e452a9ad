/*
 * Storage module with a title, a two-layer progress bar and text for used and remaining time. The
 * bar's secondary layer shows the used amount and its primary layer shows the used amount minus an
 * adjustable progress offset. Tablets get a grid layout.
 */
package app.pvr;

import android.content.Context;

import holder.StorageBarViewHolder;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import androidx.core.math.MathUtils;

import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.ModuleView;

/** Modular item which displays a storage bar. */
public class StorageBarItem extends RecordingTimeItem<StorageBarViewHolder> {
    /**
     * Offset subtracted from used on the primary bar layer.
     */
    private int progress;

    public StorageBarItem(Context context, int total, int used) {
        super(total, used);
        if (AppUtils.isTablet()) {
            setModuleLayout(AppUtils.createGridModuleLayout(context));
        }
    }

    public void advanceProgress(int progress) {
        // Accumulates and clamps into [0, total]: with total 100 and progress 90, advancing by 20
        // gives 100.
        this.progress = MathUtils.clamp(this.progress + progress, 0, total);
    }

    @Override
    protected void bindContent(StorageBarViewHolder viewHolder) {
        viewHolder.progressBar.setMax(total);
        // The progress offset appears as the band between the primary and secondary layers; e.g.
        // used 70, progress 20 draws 50 and 70.
        viewHolder.progressBar.setProgress(used - progress);
        viewHolder.progressBar.setSecondaryProgress(used);

        viewHolder.usedLabel.setText(usedText());
        viewHolder.remainingLabel.setText(remainingText());
    }

    @Override
    protected void bindEmpty(StorageBarViewHolder viewHolder) {
        // Only progress values are reset; the max from an earlier content binding stays.
        viewHolder.progressBar.setProgress(0);
        viewHolder.progressBar.setSecondaryProgress(0);

        viewHolder.usedLabel.setText("");
        viewHolder.remainingLabel.setText("");
    }

    protected String remainingText() {
        // Text for total minus used.
        return formatDuration(total - used);
    }

    protected String usedText() {
        return formatDuration(used);
    }

    @Override
    public void onBindViewHolder(StorageBarViewHolder viewHolder) {
        // The title is set after either binding, so it shows for empty and content states alike.
        super.onBindViewHolder(viewHolder);
        viewHolder.titleLabel.setText(
                LocalizedText.getResourceText(StringResources.recording_list_storage_space_title));
    }

    @Override
    public StorageBarViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new StorageBarViewHolder(moduleView);
    }

    public void setProgress(final int progress) {
        this.progress = progress;
    }
}
