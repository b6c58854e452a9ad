/*
 * Shows one theme channel teaser as a list row with a title, a cover image and an add or remove
 * action, and toggles the user's subscription from that action. A click on a subscribed row first
 * asks for confirmation in a sheet, while a click on an unsubscribed row toggles straight away.
 * toggleSubscription takes the URL and HTTP method from the teaser and sends the request
 * asynchronously behind a progress indicator. The success callback flips the local subscribed
 * flag, asks the attached adapter to rebind this row and adjusts the shared counter whose
 * threshold limits new subscriptions. The error callback leaves the state unchanged and reports
 * which operation failed.
 */
package app.detail.modules;

import app.ui.holder.ChannelItemViewHolder;

import app.core.ServiceLocator;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.asset.ThemeChannelTeaser;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.RetryCounter;

import app.resources.DrawableIds;
import app.resources.StringResources;

import rest.HttpRequest;

import logging.Logger;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Module for theme channels.
 */
public class ThemeChannelTeaserModule extends Module<ChannelItemViewHolder> {

    /**
     * Supplies the title, the cover image and the subscribe and unsubscribe URLs and methods.
     */
    private ThemeChannelTeaser teaser;

    /**
     * Only controls the separator's visibility; the action click listener is set whatever its
     * value.
     */
    private boolean showActions;
    /**
     * Changes only in onSubscriptionSuccess, so it always reflects the last confirmed server
     * state.
     */
    private boolean subscribed;

    public ThemeChannelTeaserModule(ThemeChannelTeaser teaser, boolean showActions, boolean subscribed) {
        this.teaser = teaser;
        this.showActions = showActions;
        this.subscribed = subscribed;
    }

    @Override
    public void onBindViewHolder(ChannelItemViewHolder holder) {
        holder.title.setText(teaser.getTitle());

        // The separator is shown only when actions are enabled.
        holder.separator.setVisibility(showActions ? View.VISIBLE : View.GONE);
        holder.actionImage.setOnClickListener(clickListener);
        // The icon follows the current state, so the rebind requested after a successful toggle
        // swaps it between remove and add.
        holder.actionImage.setImageResource(subscribed ? DrawableIds.ic_delete_outline : DrawableIds.ic_add);
    }

    @Override
    public ChannelItemViewHolder onCreateViewHolder(ModuleView parent) {
        return new app.ui.holder.ChannelItemViewHolder(parent);
    }

    @Override
    public void onViewMeasured(ChannelItemViewHolder holder) {
        // The cover is loaded once the view has been measured, not during binding.
        ImageLoader.load(teaser.getImage())
                .into(holder.coverImage);
    }


    /**
     * Click listener which delegates to onClick.
     */
    private View.OnClickListener clickListener = (view) -> onClick(view);

    /**
     * Removing needs confirmation first; adding goes directly to the request.
     */
    private void onClick(View view) {
        if (subscribed) {
            showRemoveDialog(view.getContext());
        } else {
            toggleSubscription(view.getContext());
        }
    }

    /**
     * Called when the removal was confirmed.
     */
    private void onRemoveConfirmed(Context context, View view) {
        // The view passed by the confirm sheet is not needed; the toggle only needs the context
        // captured when the dialog was shown.
        toggleSubscription(context);
    }

    private void onSubscriptionSuccess(Context context, Void v) {
        // The flag is flipped before the rebind and before the branch below, so both see the new
        // state, e.g. false becomes true, the row shows the remove icon and the counter
        // increments.
        subscribed = !subscribed;

        AppUtils.hideProgress(context);

        // update view
        ModuleAdapter adapter = getAttachedAdapter();
        // Null when the module is not attached to an adapter, in which case the row is not
        // refreshed.
        if (adapter != null) {
            adapter.notifyItemChanged(adapter.indexOfModule(this));
        }

        if (subscribed) {
            // Each add increments and each remove decrements the counter, so its threshold check
            // in toggleSubscription tracks the net number of subscriptions added through this
            // module type.
            RetryCounter.getInstance().increment();
            Snackbar.message(context, LocalizedText.getResourceText(StringResources.settings_theme_channels_added));
        } else {
            RetryCounter.getInstance().decrement();
            Snackbar.message(context, LocalizedText.getResourceText(StringResources.settings_theme_channels_removed));
        }
    }

    private void onSubscriptionError(Context context, ServiceException e) {
        Logger.error(e);
        AppUtils.hideProgress(context);

        // subscribed was not flipped on failure, so true here means the removal attempt failed.
        if (subscribed) {
            Snackbar.error(context, LocalizedText.getResourceText(StringResources.settings_theme_channels_remove_failed));
        } else {
            Snackbar.error(context, LocalizedText.getResourceText(StringResources.settings_theme_channels_add_failed));
        }
    }

    private void showRemoveDialog(Context context) {
        // The cast requires the click to come from a view whose context is an Activity. Only the
        // confirm action gets a callback; cancelling does nothing here.
        DialogUtils.showConfirmSheet((Activity) context,
                LocalizedText.getResourceText(StringResources.settings_theme_channels_remove_title),
                LocalizedText.getResourceText(StringResources.settings_theme_channels_remove_text),
                LocalizedText.getResourceText(StringResources.common_cancel),
                LocalizedText.getResourceText(StringResources.common_ok),
                false,
                null,
                (view) -> onRemoveConfirmed(context, view));
    }

    private void toggleSubscription(Context context) {

        String url;
        HttpRequest.HttpMethod method;

        // The teaser's method string is parsed with DELETE as the default for unsubscribing and
        // POST for subscribing.
        if (subscribed) {
            url = teaser.getUnSubscribeUrl();
            method = ServiceTools.parseMethod(teaser.getUnSubscribeMethod(), HttpRequest.HttpMethod.DELETE);
        } else {

            // check threshold
            if (RetryCounter.getInstance().isThresholdReached()) {
                // Returning before showProgress means no progress indicator is left open when the
                // limit blocks a new subscription; removals are never blocked.
                Snackbar.error(context, LocalizedText.getResourceText(StringResources.settings_theme_channels_max_reached));
                return;
            }

            url = teaser.getSubscribeUrl();
            method = ServiceTools.parseMethod(teaser.getSubscribeMethod(), HttpRequest.HttpMethod.POST);
        }

        // Both callbacks hide this progress indicator again.
        AppUtils.showProgress(context);
        ServiceLocator.vodasService.async().executeGeneralRequest(
                url, method,
                (v)-> onSubscriptionSuccess(context, v),
                (e)-> onSubscriptionError(context, e));
    }
}
