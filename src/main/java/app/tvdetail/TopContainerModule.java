/*
 * Binds one broadcast to the picture, progress bar and play button of the top container layout,
 * which onCreateViewHolder inflates and whose views the ViewHolder finds once. onBindViewHolder
 * reads isOnAir and getProgress each time it runs, so every refresh that rebinds the row shows the
 * values of that moment.
 */
package app.tvdetail;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Top of a live detail page: the broadcast's picture with the progress of a running broadcast
 * and, when the page may start the player, a play button over it. The page refreshes it so the
 * progress moves on.
 */
public class TopContainerModule extends Module<TopContainerModule.ViewHolder> implements RefreshableModule {

    private final HuaweiPlayBill playBill;
    /**
     * When false, the play button stays hidden even while the broadcast is on air.
     */
    private final boolean ottIntoFullscreen;

    public TopContainerModule(HuaweiPlayBill playBill, boolean ottIntoFullscreen) {
        this.playBill = playBill;
        this.ottIntoFullscreen = ottIntoFullscreen;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        ImageLoader.load(playBill.getImageUrl()).placeholder(DrawableIds.placeholder_live).into(holder.image);

        boolean onAir = playBill.isOnAir();
        holder.progress.setVisibility(onAir ? View.VISIBLE : View.GONE);
        // A negative getProgress, e.g. -5, is clamped and shows as an empty bar.
        holder.progress.setProgress(Math.max(0, playBill.getProgress()));

        boolean playable = onAir && ottIntoFullscreen;
        holder.play.setVisibility(playable ? View.VISIBLE : View.GONE);
        // The listener is cleared when not playable because refresh rebinds the same holder, so a
        // broadcast that has ended must drop the listener set while it was on air. The click casts
        // the view's context to Activity.
        holder.play.setOnClickListener(playable ? v -> ChannelHelper.playBill((Activity) v.getContext(), playBill, false) : null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ModuleView root) {
        return new ViewHolder(root);
    }

    @Override
    public void refresh() {
        ModuleAdapter adapter = getAttachedAdapter();
        // With no adapter, or an index below zero, the module is not shown, so there is no row to
        // rebind.
        if (adapter != null && adapter.indexOfModule(this) >= 0) {
            adapter.notifyItemChanged(adapter.indexOfModule(this));
        }
    }

    public static class ViewHolder extends ModuleAdapter.ModuleViewHolder {
        final ImageView image;
        final ProgressBar progress;
        final ImageView play;

        ViewHolder(ModuleView moduleView) {
            super(moduleView, LayoutIds.module_details_top_container);
            image = itemView.findViewById(ViewIds.imageViewCover);
            progress = itemView.findViewById(ViewIds.progressBar);
            play = itemView.findViewById(ViewIds.imageViewPlay);
        }
    }
}
