/*
 * Runs a Dcam device-reset flow: show() fetches the device list asynchronously behind a
 * cancellable progress dialog, then opens a full-screen overlay describing the registration limit.
 * When the overlay opens, the computed resetAllowed flag dims the OK button. Pressing OK either
 * sends the reset request or shows a snackbar with the current registration status. pendingRequest
 * and loadingDialog are shared by both requests: every success or error callback clears the
 * request and hides the progress dialog, and closing the overlay cancels whatever request is still
 * in flight.
 */
package app.settings;

import app.core.ServiceLocator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiDcamDevices;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.details.ProgressDialogFragment;
import logging.Logger;
import app.resources.StringResources;

import hu.sydator.commons.threading.Cancellable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DcamResetDialog implements FullScreenOverlay.OnLayoutStatusChangeListener, FullScreenOverlay.OnClickListener {

    /**
     * Formats reset dates as day.month.four-digit-year, with German locale rules, for both the
     * overlay text and the snackbar messages.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
    private final Activity activity;
    /**
     * Read once at construction and reused for both the load and the reset call, so a token change
     * afterwards is not seen by this instance.
     */
    private final String deviceToken;
    /**
     * Handle of the request currently in flight, or null once a callback has run;
     * onLayoutStatusChange and the progress dialog's listeners use it to cancel.
     */
    private Cancellable pendingRequest;
    private HuaweiDcamDevices devices;
    /**
     * Set only by showResetDialog; it stays false until the device list has loaded.
     */
    private boolean resetAllowed;
    private ProgressDialogFragment loadingDialog;
    private DismissListener dismissListener;

    public DcamResetDialog(Activity activity) {
        this.activity = activity;
        this.deviceToken = ServiceLocator.vodasService.getBootstrap().getSts().getDeviceToken();
    }

    /**
     * Cancels the request and hides the progress dialog, but leaves pendingRequest set; the
     * success and error callbacks are the ones that null it.
     */
    private void cancelPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            dismissLoadingDialog();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
            loadingDialog = null;
        }
    }

    @SuppressLint("SetTextI18n")
    private void showResetDialog() {
        // Shows nothing if no device list was stored.
        if (devices != null) {
            Spanned description = Html.fromHtml(
                    LocalizedText.getFormattedResource(StringResources.settings_dcam_description_html, KeyValue.ofSingle("maxCount", devices.getMaximumCount() + ""))
            );

            Date resetDate = devices.getResetDisallowedUntilAsDate();
            // A reset is offered only when every slot is used and the server also permits it. For
            // example, with count 5, maximum 5 and reset permitted, it is offered; with count 4,
            // it is not.
            resetAllowed = devices.getCount() == devices.getMaximumCount() && devices.isResetAllowed();

            // When no reset is possible but a date is known, a white paragraph with that date is
            // appended below the HTML description.
            if (!resetAllowed && resetDate != null) {
                String secondPart = "\n\n" + LocalizedText.getFormattedResource(
                        StringResources.settings_dcam_can_reset_after,
                        KeyValue.ofSingle("date", dateFormat.format(resetDate))
                );

                SpannableStringBuilder builder = new SpannableStringBuilder(description);
                builder.append(secondPart, new ForegroundColorSpan(Color.WHITE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                description = builder;
            }

            new FullScreenOverlay.Builder(activity)
                    .statusBarHiddenOnOpen(false)
                    .buttonOkText(LocalizedText.getResourceText(StringResources.settings_dcam_reset_alert_title))
                    .fromPlayer()
                    .title(LocalizedText.getResourceText(StringResources.device_registration_title))
                    .content(description)
                    .layoutStatusChangeListener(this)
                    .clickListener(this)
                    .showClose(true)
                    .contentGravity(!AppUtils.isPortrait(activity) && !AppUtils.isTablet() ? Gravity.CENTER : Gravity.START)
                    .show();
        }
    }

    private void onDevicesLoaded(HuaweiDcamDevices result) {
        devices = result;
        // pendingRequest is cleared before the progress dialog is dismissed, so a dismiss callback
        // reaching cancelPendingRequest has nothing left to cancel.
        pendingRequest = null;
        // The overlay is opened before the progress dialog is removed, which avoids a gap with
        // nothing on screen.
        showResetDialog();
        dismissLoadingDialog();
    }

    private void onLoadError(ServiceException exception) {
        Logger.i(exception);
        pendingRequest = null;
        dismissLoadingDialog();
        AppUtils.setLowProfileUi(activity);
        showMessage(LocalizedText.getUserText("1000000"));
    }

    /**
     * Backing out of the progress dialog aborts the load or reset it covers.
     */
    private void onLoadingCancelled(DialogInterface dialog) {
        cancelPendingRequest();
    }

    private void onLoadingDismissed(DialogInterface dialog) {
        cancelPendingRequest();
    }

    private void onResetSucceeded(Void result) {
        pendingRequest = null;
        dismissLoadingDialog();
        // After a successful reset the overlay is closed rather than refreshed with new counts.
        FullScreenOverlay.tryToClose(activity);
    }

    private void onResetError(ServiceException exception) {
        pendingRequest = null;
        dismissLoadingDialog();
        AppUtils.setLowProfileUi(activity);
        showMessage(LocalizedText.getUserText("1000000"));
        Logger.error(exception);
    }

    private void loadDevices() {
        showLoading();

        pendingRequest = ServiceLocator.huaweiService.settings().async().getDcamDevices(
                deviceToken,
                this::onDevicesLoaded,
                this::onLoadError
        );
    }

    /**
     * The OK button stays clickable even when dimmed; in that case it explains the registration
     * status instead of resetting.
     */
    private void onActionClicked() {
        if (devices != null) {
            if (resetAllowed) {
                resetDevices();
            } else {
                showRegistrationStatus();
            }
        }
    }

    private void showLoading() {
        // Removes any earlier progress dialog so only one is tracked in loadingDialog.
        dismissLoadingDialog();

        loadingDialog = new ProgressDialogFragment();
        loadingDialog.setCancelListener(this::onLoadingCancelled);
        loadingDialog.setDismissListener(this::onLoadingDismissed);
        loadingDialog.showProgress(activity);
    }

    private void showRegistrationStatus() {
        final Date resetDisallowedDate = devices.getResetDisallowedUntilAsDate();
        final int maximumCount = devices.getMaximumCount();
        final int count = devices.getCount();

        // Without a reset date, no message is shown.
        if (resetDisallowedDate != null) {
            final String message;

            // The branches produce three messages. With maximum 5 and count 3, a past date gives
            // "can register" with count 2, and a future date gives the dated variant with count 2.
            // With count 5 and a future date, only the reset-after date is shown.
            if (resetDisallowedDate.before(new Date())) {
                message = LocalizedText.getFormattedResource(StringResources.settings_dcam_can_register, KeyValue.ofSingle("count", (maximumCount - count) + ""));
            } else if (maximumCount - count > 0) {
                message = LocalizedText.getFormattedResource(
                        StringResources.settings_dcam_can_register_with_date,
                        new KeyValue.Builder().add("date", dateFormat.format(resetDisallowedDate)).add("count", (maximumCount - count) + "").build()
                );
            } else {
                message = LocalizedText.getFormattedResource(
                        StringResources.settings_dcam_can_reset_after,
                        KeyValue.ofSingle("date", dateFormat.format(resetDisallowedDate))
                );
            }

            showMessage(message);
        }
    }

    private void showMessage(String message) {
        Snackbar.message(activity, message);
    }

    private void resetDevices() {
        showLoading();

        // Sends back the reset value taken from the loaded device list.
        pendingRequest = ServiceLocator.huaweiService.settings().async().resetDcamDevices(
                deviceToken,
                devices.getReset(),
                this::onResetSucceeded,
                this::onResetError
        );
    }

    @Override
    public void onButtonClicked(FullScreenOverlay overlay, boolean detailsScreenButton) {
        onActionClicked();
    }

    @Override
    public void onLayoutStatusChange(FullScreenOverlay overlay, LayoutStatus layoutStatus, boolean overlayClosedWithClick) {
        if (layoutStatus == LayoutStatus.ANIMATING_IN) {
            // Alpha 0.4 marks the button as unavailable while the overlay animates in;
            // resetAllowed is already computed because showResetDialog ran before show().
            overlay.getOkButton().setAlpha(resetAllowed ? 1 : 0.4f);
        } else if (layoutStatus == LayoutStatus.ANIMATING_OUT) {
            // Closing the overlay aborts a pending reset so its callbacks do not act on a closed
            // screen.
            cancelPendingRequest();
        } else if (layoutStatus == LayoutStatus.GONE) {
            if (dismissListener != null) {
                dismissListener.onDismissed();
            }
        }
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public DcamResetDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Nothing is displayed until the device list has loaded; on a load error only a snackbar
     * appears.
     */
    public void show() {
        loadDevices();
    }

    public interface DismissListener {
        void onDismissed();
    }

}
