/*
 * Detail-screen action that moves playback of a program's channel to a remote TV device. A tap
 * tracks two analytics events and opens the remote device chooser with this module as its
 * TaskCallback. The chooser's callbacks drive the inherited progress dialog and the stored task.
 * The live-TV start itself runs from onCancel: it looks the channel up in the IPTV cache and sends
 * its external code plus a small JSON parameter object. Success shows the remote control overlay,
 * and a failure ends in an error snackbar.
 */
package app.tvdetail;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHitType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteControllerOverlay;
import de.meldalio.entertaintv.smartphone.modules.modules.details.DetailsActionsModule;
import de.meldalio.entertaintv.smartphone.service.model.ati.LiveClickHitParameters;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.RemoteDevicePresenter;
import de.meldalio.entertaintv.smartphone.utils.TaskCallback;

import app.core.ServiceLocator;
import app.resources.StringResources;

import logging.Logger;

import hu.sydator.commons.threading.Cancellable;

import java.util.Collections;
import java.util.List;

public class ShiftToTvButton extends DetailsActionsModule implements TaskCallback
{
    private HuaweiPlayBill playBill;

    private View.OnClickListener clickListener = view -> onClick(view);

    public ShiftToTvButton(Activity hostingActivity, HuaweiPlayBill playBill)
    {
        super(hostingActivity);
        this.playBill = playBill;
    }

    /**
     * Both keys go into the start request as written here, and both values come from the cached
     * channel.
     */
    private JsonObject createChannelParams(HuaweiChannel channel)
    {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ChannelName", channel.getName());
        jsonObject.addProperty("LOGICALCHANNELID_f1", channel.getExternalCode());

        return jsonObject;
    }

    private void onClick(View view)
    {
        // The tag identifies which action button was tapped, and only SHIFT_TO_TV is handled.
        ButtonAction action = (ButtonAction) view.getTag();
        if (action == ButtonAction.SHIFT_TO_TV)
        {
            shiftToTv();
        }
    }

    private void onShiftSuccess(Void r)
    {
        dismissDialog();
        RemoteControllerOverlay.show(activity,
                LocalizedText.getResourceText(StringResources.remote_device_chooser_successful_shift_to_tv));
    }

    private void onShiftError(Exception e)
    {
        Logger.error(e);
        dismissDialog();
        // A fixed user-text code is shown here, unlike onError, which shows the text for the code
        // it receives.
        Snackbar.error(activity, LocalizedText.getUserText("8000000"));
    }

    private void trackShiftHit()
    {
        ServiceLocator.analyticsService
                .ati().handleEvent(EventHit.DETAIL_BUTTON_CLICK_EVENT,
                new LiveClickHitParameters(playBill, ButtonClickHit.SHIFT_TO_TV, ButtonClickHitType.ACTION));
    }

    private void shiftToTv()
    {
        trackShiftHit();
        ServiceLocator.analyticsService.trackEvent(EventHit.SHIFT_TO_TV);
        // The chooser reports back through the TaskCallback methods below.
        new RemoteDevicePresenter(activity, this).showRemoteDeviceChooser(true);
    }

    @Override
    public void onStart()
    {
        showDialog();
    }

    @Override
    public void cancel()
    {
        dismissDialog();
        // Nulling the task keeps a second cancel from cancelling it again.
        if (task != null)
        {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onError(Exception error, String errorCode)
    {
        Logger.error(error);
        dismissDialog();
        Snackbar.error(activity, LocalizedText.getUserText(errorCode));
    }

    @Override
    public void onComplete()
    {
        dismissDialog();
    }

    @Override
    public void onCancel()
    {
        // The channel is looked up in the IPTV cache. A channel missing from it gets the same
        // error text as a failed start.
        HuaweiChannel channel = ServiceLocator.huaweiService.channel().iptv().getCachedChannelById(playBill.getChannelid());
        if (channel != null)
        {
            showDialog();
            task = ServiceLocator.asyncExecutor.async().startLiveTv(channel.getExternalCode(),
                    createChannelParams(channel), result -> onShiftSuccess(result), e -> onShiftError(e));
        }
        else
        {
            Snackbar.error(activity, LocalizedText.getUserText("8000000"));
        }
    }

    @Override
    public void onResult(Cancellable cancellable)
    {
        // Stored so that cancel can stop the work the chooser started.
        task = cancellable;
    }

    @Override
    protected List<ButtonAction> getButtons()
    {
        return Collections.singletonList(ButtonAction.SHIFT_TO_TV);
    }

    @Override
    public View.OnClickListener getClickListener()
    {
        return clickListener;
    }
}
