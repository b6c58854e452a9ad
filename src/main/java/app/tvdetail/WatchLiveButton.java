/*
 * Detail-screen button that plays a program live, or restarts it from the beginning when
 * withRestart was called. The restart flag picks the icon, the label and the analytics hit. A tap
 * tracks the click, checks for an active session and then hands the play bill and the flag to
 * ChannelHelper.
 */
package app.tvdetail;

import buttons.ButtonViewHolder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHitType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.service.model.ati.LiveClickHitParameters;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.core.ServiceLocator;
import app.resources.DrawableIds;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class WatchLiveButton extends Module<ButtonViewHolder>
{
    /**
     * False until withRestart is called. It is read at bind time and at click time, so it must be
     * set before the module is bound.
     */
    private boolean restart;
    private HuaweiPlayBill playBill;
    private Activity activity;

    private void onPlayClick(final Context context)
    {
        trackClick();
        // Looked up in the OTT channel cache before the session check, because the no-session path
        // also records access to this channel.
        HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott()
                .getCachedChannelById(playBill.getChannelid());
        // Without a session an error dialog is shown and nothing plays. The dialog's close
        // callback only hides the overlay.
        if (!ServiceLocator.sessionManager.isSessionActive())
        {
            AppUtils.recordChannelAccess(channel);
            DialogUtils.showErrorWithMessage(activity,
                    LocalizedText.getErrorBody(LocalizedText.getError("4002005")), WatchLiveButton::hideOverlay);
            return;
        }

        // If the channel is missing from the cache or has no physical channels, the tap does
        // nothing beyond the analytics hit.
        if (channel != null && channel.getPhysicalChannels(false) != null)
        {
            // The view's context must be an Activity for this cast to succeed.
            ChannelHelper.playBill((Activity) context, playBill, restart);
        }
    }

    /**
     * Matches the dialog callback's signature, and the tariff flag is ignored.
     */
    private static void hideOverlay(FullScreenOverlay overlay, boolean showTariffs)
    {
        overlay.hide();
    }

    private void onClick(View v)
    {
        onPlayClick(v.getContext());
    }

    private void trackClick()
    {
        ButtonClickHit button = restart ? ButtonClickHit.INSTANT_RESTART : ButtonClickHit.WATCH_NOW;
        ServiceLocator.analyticsService.ati()
                .handleEvent(EventHit.DETAIL_BUTTON_CLICK_EVENT,
                        new LiveClickHitParameters(playBill, button, ButtonClickHitType.ACTION));
    }

    @Override public void onBindViewHolder(ButtonViewHolder holder)
    {
        holder.icon.setImageResource(restart ? DrawableIds.ic_player_restart : DrawableIds.ic_player_play);
        holder.badge.setVisibility(View.GONE);
        holder.label.setText(LocalizedText
                .getResourceText(restart ? StringResources.details_button_restart : StringResources.details_watch_live_tv));
        holder.button.setBackgroundResource(DrawableIds.detail_button_accent);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.label.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        holder.label.setLayoutParams(params);

        holder.button.setOnClickListener(wholeView -> onClick(wholeView));
    }

    @Override public ButtonViewHolder onCreateViewHolder(ModuleView root)
    {
        return new ButtonViewHolder(root);
    }

    public WatchLiveButton(HuaweiPlayBill playBill, Activity activity)
    {
        this.playBill = playBill;
        this.activity = activity;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public WatchLiveButton withRestart()
    {
        restart = true;
        return this;
    }
}
