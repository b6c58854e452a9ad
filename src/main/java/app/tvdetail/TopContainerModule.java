package app.tvdetail;

import android.view.View;
import android.view.ViewGroup;

import app.resources.DimenResources;
import app.resources.DrawableIds;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import time.Clock;

import viewholders.PosterViewHolder;

/**
 * The image at the top of a live detail page with the progress of the broadcast below it. In the
 * side panel (ottIntoFullscreen) the image keeps the side panel's margin instead of the status bar
 * spacer. The progress follows the clock through refresh.
 */
public class TopContainerModule extends Module<PosterViewHolder> implements RefreshableModule
{
    private final HuaweiPlayBill playBill;
    private final boolean ottIntoFullscreen;
    private PosterViewHolder holder;

    public TopContainerModule(HuaweiPlayBill playBill, boolean ottIntoFullscreen)
    {
        this.playBill = playBill;
        this.ottIntoFullscreen = ottIntoFullscreen;
    }

    @Override public void onBindViewHolder(PosterViewHolder holder)
    {
        this.holder = holder;
        if (ottIntoFullscreen)
        {
            holder.statusBarSpacer.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.posterImage.getLayoutParams();
            params.topMargin = holder.getContext().getResources().getDimensionPixelSize(DimenResources.detail_top_container_margin_in_side_panel);
        }
        else
        {
            AppUtils.setViewHeight(holder.statusBarSpacer, WindowInsetsHolder.getInstance().getTopInset());
        }
        ImageLoader.load(playBill.getImageUrl())
                .placeholder(DrawableIds.placeholder_live)
                .into(holder.posterImage);
        refresh();
    }

    @Override public PosterViewHolder onCreateViewHolder(ModuleView moduleView)
    {
        return new PosterViewHolder(moduleView);
    }

    /**
     * Shows the elapsed part of a running broadcast; before its start and after its end the bar is
     * hidden.
     */
    @Override public void refresh()
    {
        if (holder == null)
        {
            return;
        }
        long now = Clock.getInstance().currentTimeMillis();
        long duration = playBill.getEndMillis() - playBill.getStartMillis();
        if (now < playBill.getStartMillis() || now >= playBill.getEndMillis() || duration <= 0)
        {
            holder.progressBar.setVisibility(View.GONE);
            return;
        }
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress((int) ((now - playBill.getStartMillis()) * 100 / duration));
        holder.progressBar.setVisibility(View.VISIBLE);
    }
}
