/*
 * Builds and shows the app's modal UI as full-screen overlays (FullScreenOverlay.Builder) or
 * bottom sheets (BottomSheet.Builder) assembled from SheetMessageModule, ButtonModule,
 * SpacerModule and TitleModule rows. Texts come from LocalizedText, either by string resource id
 * or as an error entry looked up by a code string that supplies a title and a body. Each public
 * show method wires its buttons to lambdas that call a small private helper. Overlay helpers hide
 * the overlay and then pass the click to the caller's listener or callback when one is given.
 * Sheet helpers close the sheet through BottomSheet.tryToClose on the activity before or after
 * acting. The class holds no fields; shared services are reached through ServiceLocator.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

import app.core.ServiceLocator;
import app.core3.Callback;
import logging.Logger;
import app.modules.ButtonModule;
import app.modules.SheetMessageModule;
import app.modules.SpacerModule;
import app.modules.TitleModule;
import app.player.DownloadStarter;
import app.player.PlaybackConfig;
import app.player.RecordingDownloadTask;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiRecordingDownloadUrlResponse;
import de.meldalio.entertaintv.services.model.huawei.pvr.PvrException;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnershipType;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.service.model.MtvSimpleError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * This class consists of Method which helps to display Modal Sheets
 * */

public class DialogUtils {

    /**
     * Delegates to buildErrorOverlay, which passes a null listener to buildAlertOverlay, so the
     * shown overlay gets the error entry's title and body, an OK button, a close control and
     * blocked back press, and any click only hides it.
     */
    public static void showErrorOverlay(Activity context, String errorCode) {
        buildErrorOverlay(context, errorCode)
                .show();
    }

    public static void showDeviceErrorOverlay(Activity context,
                                              final FullScreenOverlay.OnClickListener clickListener) {
        // The error entry is read without a null check here, unlike showGeoblockedOverlay and
        // showErrorDialogForCode, which fall back to resource texts when the lookup returns null.
        MtvSimpleError error = LocalizedText.getError("4000001");
        String title = error.getTitle();
        String text = error.getBody();

        // Only an OK button labelled with the common close text is set, so this overlay offers a
        // single button to the user.
        new FullScreenOverlay.Builder(context)
                .content(text)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .buttonOkText(LocalizedText.getResourceText(StringResources.common_close))
                .clickListener((alert, isOk) -> {
                    // Hiding comes first and forwarding second, so the caller's listener runs with
                    // this overlay already dismissed; a null listener makes the click just dismiss
                    // it.
                    alert.hide();
                    forwardClickOnly(clickListener, alert, isOk);
                })
                .show();


    }

    /**
     * Shows two buttons, one that opens the Play Store and one that opens a web page in
     * WebviewActivity, followed by a spacer row; the sheet also shows a close control.
     */
    public static void showNoBrowserSheet(Activity context) {
        String title = LocalizedText.getResourceText(StringResources.purchase_no_browser_dialog_title);
        // The list is raw because it mixes ButtonModule and SpacerModule rows, which
        // BottomSheet.Builder.modules takes as one list.
        List rows = new ArrayList<>();
        rows.add(new ButtonModule(LocalizedText.getResourceText(StringResources.purchase_no_browser_dialog_button_play_store), v -> closeSheetAndOpenPlaystore(context, v)));
        rows.add(new ButtonModule(LocalizedText.getResourceText(StringResources.purchase_no_browser_dialog_button_vidoload), v -> openVidoloUrl(context, v)));
        rows.add(new SpacerModule(DimenResources.common_space));
        BottomSheet.Builder builder = new BottomSheet.Builder(context).modules(rows)
                .title(title)
                .showClose(true);
        builder.show();
    }

    /**
     * Adapts the View.OnClickListener shape to closeAndOpenPlayStore; the clicked view is not
     * used.
     */
    private static void closeSheetAndOpenPlaystore(Activity context, View clicked) {
        closeAndOpenPlayStore(context);

    }

    /**
     * Adapts the View.OnClickListener shape to openVidoloWebview; the clicked view is not used.
     */
    private static void openVidoloUrl(Activity context, View clicked) {
        openVidoloWebview(context);

    }
    /**
     * Forwards the click without hiding the overlay, so whoever passes this listener decides
     * whether the overlay goes away; showMaintenanceOverlay relies on that, while
     * showDeviceErrorOverlay hides first in its own lambda.
     */
    private static void forwardClickOnly(FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay alert, boolean ok) {
        if (clickListener != null) {
            clickListener.onButtonClicked(alert, ok);
        }
    }

    private static void hideOverlay(FullScreenOverlay alert, boolean ok) {
        alert.hide();
    }

    /**
     * Hides the overlay and then forwards the click with the same ok flag; with a null listener
     * the click only dismisses the overlay.
     */
    private static void hideThenForwardClick(FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay alert, boolean ok) {
        alert.hide();
        if (clickListener != null) {
            clickListener.onButtonClicked(alert, ok);
        }
    }
    /**
     * Same hide-then-forward order as hideThenForwardClick; used by showErrorDialogForCode and by
     * every overlay built through buildAlertOverlay.
     */
    private static void hideThenForwardOk(FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay alert, boolean ok) {
        alert.hide();
        if (clickListener != null) {
            clickListener.onButtonClicked(alert, ok);
        }
    }
    /**
     * Hide-then-forward step for the geoblock overlay; back press is disabled there, so the
     * buttons, each routed through here, dismiss it.
     */
    private static void hideThenForwardGeoblock(FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay alert, boolean ok) {
        alert.hide();
        if (clickListener != null) {
            clickListener.onButtonClicked(alert, ok);
        }
    }
    private static void hideThenForwardClose(FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay alert, boolean ok) {
        alert.hide();
        if (clickListener != null) {
            clickListener.onButtonClicked(alert, ok);
        }
    }
    /**
     * Used by showErrorWithRetry; the listener decides from the ok flag whether to retry or give
     * up, after the overlay is already hidden.
     */
    private static void hideThenForwardRetry(FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay alert, boolean ok) {
        alert.hide();
        if (clickListener != null) {
            clickListener.onButtonClicked(alert, ok);
        }
    }
    private static void hideThenForwardRetryError(FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay alert, boolean ok) {
        alert.hide();
        if (clickListener != null) {
            clickListener.onButtonClicked(alert, ok);
        }
    }
    /**
     * Hide-then-forward step for the restriction overlay shown while playing a recording.
     */
    private static void hideThenForwardPvrLimit(FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay overlay, boolean ok) {
        overlay.hide();
        if (clickListener != null) {
            clickListener.onButtonClicked(overlay, ok);
        }
    }

    /**
     * Hide-then-forward step for the still-watching overlay; that overlay has no close control and
     * blocks back press, so this step is reached only through its two buttons.
     */
    private static void hideThenForwardStillWatching(FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay overlay, boolean ok) {
        overlay.hide();

        if (clickListener != null) {
            clickListener.onButtonClicked(overlay, ok);
        }
    }

    /**
     * Same order as the overlay helpers but for a Callback<Boolean>: the overlay is hidden, then
     * the button flag is passed straight to the callback; a null callback means the click only
     * hides.
     */
    private static void hideThenNotifyResult(Callback<Boolean> callback, FullScreenOverlay overlay, boolean ok) {
        overlay.hide();
        if (callback != null) {
            callback.accept(ok);
        }
    }

    /**
     * Used by showExpiredPurchaseDialog once it has passed its early exits; those exits report
     * false to the callback without showing anything.
     */
    private static void hideThenNotifyPurchaseResult(Callback<Boolean> callback, FullScreenOverlay overlay, boolean ok) {
        overlay.hide();
        if (callback != null) {
            callback.accept(ok);
        }
    }

    /**
     * Acts only while AppUtils.isActivityAlive reports the activity alive; otherwise neither the
     * sheet close nor the launch happens. The URL is read from a string resource at click time,
     * not when the sheet is built.
     */
    private static void openVidoloWebview(Activity context) {
        if (AppUtils.isActivityAlive(context)) {
            BottomSheet.tryToClose(context);
            WebviewActivity.startUrl(context, LocalizedText.getResourceText(StringResources.purchase_no_browser_dialog_button_vidoload_url));
        }
    }

    /**
     * Same liveness guard and order as openVidoloWebview: close the open sheet first, then hand
     * off to ActivityNavigator.openPlayStore.
     */
    private static void closeAndOpenPlayStore(Activity context) {
        if (AppUtils.isActivityAlive(context)) {
            BottomSheet.tryToClose(context);
            ActivityNavigator.openPlayStore(context);
        }
    }
    /**
     * Close-only click handler for the cancel button of showBookingSheet.
     */
    private static void closeSheetOnClick(Activity context, View clicked) {
        BottomSheet.tryToClose(context);
    }

    /**
     * The sheet is closed before either action runs. A caller-supplied book listener takes
     * priority; only when it is null does the click navigate to the package management settings,
     * passing an empty string as the extra argument.
     */
    private static void closeSheetOrOpenPackageManagement(Activity context, View.OnClickListener bookButtonClicked, View clicked) {
        BottomSheet.tryToClose(context);
        if (bookButtonClicked != null) {
            bookButtonClicked.onClick(clicked);
        } else {
            NavigationHelper.open(context, NavigationAction.SETTINGS_PACKAGE_MANAGEMENT.getActionName(), "");
        }
    }

    /**
     * Closes first, then runs the caller's listener if any, so a null listener turns the button
     * into a plain close button; buildTwoButtonSheet routes its primary button here.
     */
    private static void closeSheetThenForwardClick(Activity context, View.OnClickListener listener, View clicked) {
        BottomSheet.tryToClose(context);
        if (listener != null) {
            listener.onClick(clicked);
        }
    }

    /**
     * Close-only handler for the single OK button of the login-prevented upgrade sheet.
     */
    private static void closeSheetOnTap(Activity context, View clicked) {
        BottomSheet.tryToClose(context);
    }

    /**
     * Close-only handler for the cancel button of the network error sheet.
     */
    private static void closeSheetOnCancel(Activity context, View clicked) {
        BottomSheet.tryToClose(context);
    }

    /**
     * Close-only handler for the cancel button of the error-list sheet when retry is offered.
     */
    private static void closeSheetOnRetry(Activity context, View clicked) {
        BottomSheet.tryToClose(context);
    }

    /**
     * Secondary-button twin of closeSheetThenForwardClick with the same close-then-forward order
     * and the same null handling.
     */
    private static void closeSheetThenForwardSecondary(Activity context, View.OnClickListener listener, View clicked) {
        BottomSheet.tryToClose(context);
        if (listener != null) {
            listener.onClick(clicked);
        }
    }


    /**
     * Closes the error sheet, then opens a recordings screen chosen from the exception.
     */
    private static void openRecordingsFromPvrError(Activity context, PvrException ex, View clicked) {
        BottomSheet.tryToClose(context);
        // Either condition picks the mobile recordings screen: a pvrType of NPVR, or a statusCode
        // of NPVR_SPACE even when pvrType is something else. Every other combination, for example
        // TOO_MANY_TASKS with a non-NPVR type, opens the STB recordings screen.
        NavigationAction action = (ex.pvrType == HuaweiPvrType.NPVR || ex.statusCode == PvrException.StatusCode.NPVR_SPACE)
                ? NavigationAction.MOBILE_RECORDINGS : NavigationAction.STB_RECORDINGS;
        NavigationHelper.open(context, action.getActionName(), "");
    }



    /**
     * The upgrade URL comes from the control metadata held by ServiceLocator.serviceRegistry and
     * is turned into a tappable link appended to the error body; the sheet blocks back press and
     * has a single OK button that closes it.
     */
    public static void showLoginPreventedUpgradeSheet(Activity context) {
        String upgradeUrl = ServiceLocator.serviceRegistry.getControlMetadata().getLoginPreventedUpgradeUrl();
        MtvSimpleError error = LocalizedText.getError("2000005");
        // Builds HTML by plain concatenation: a body of "B", a URL of "U" and a label of "L" give
        // B <a href="U">L</a>, which Html.fromHtml then turns into a Spanned with a link span.
        String text = error.getBody() + " <a href=\"" + upgradeUrl + "\">" + LocalizedText.getResourceText(StringResources.login_prevented_upgrade_action) + "</a>";

        // Positional arguments follow the pattern used in buildTwoButtonSheet (text, primary
        // label, secondary label, primary click, secondary click), so here only the second button
        // exists, labelled OK; setLinkEnabled lets the anchor in the body be tapped.
        SheetMessageModule message = new SheetMessageModule(Html.fromHtml(text), null, LocalizedText.getResourceText(StringResources.common_ok),
                null, v -> closeSheetOnTap(context, v)).setLinkEnabled(true);

        BottomSheet.Builder builder = new BottomSheet.Builder(context).modules(Collections.singletonList(message))
                .disallowBackPress(true)
                .title(error.getTitle());
        builder.show();
    }

    /**
     * The first button is labelled with the common cancel text and just closes the sheet; the
     * second carries the same label as in showNoBrowserSheet and opens the web view fallback; the
     * sheet is closable.
     */
    public static void showPurchaseFailedSheet(Activity activity) {
        final String title = LocalizedText.getResourceText(StringResources.purchase_process_failed_title);
        final String body = LocalizedText.getResourceText(StringResources.purchase_process_failed);

        final String buttonOkText = LocalizedText.getResourceText(StringResources.common_cancel);
        final String buttonCancelText = LocalizedText.getResourceText(StringResources.purchase_no_browser_dialog_button_vidoload);
        showConfirmSheet(activity,
                title, body, buttonOkText, buttonCancelText,
                true,
                view -> closeSheetFromView(view),
                view -> openVidoloFallback(activity, view));
    }

    /**
     * Gets the activity from the tapped view, so it requires the view's context to be an Activity;
     * any other context type makes the cast throw ClassCastException.
     */
    private static void closeSheetFromView(View view) {
        BottomSheet.tryToClose((Activity) view.getContext());
    }

    /**
     * Adapter so the lambda can reuse openVidoloWebview, including its liveness check and sheet
     * close.
     */
    private static void openVidoloFallback(Activity activity, View view) {
        openVidoloWebview(activity);
    }


    /**
     * Before offering any choice, checks that the content has DASH representations for the current
     * HEVC support; with none it logs, shows an error snackbar on the config's activity and shows
     * no sheet.
     */
    public static void showDownloadOptionsForVod(final PlaybackConfig config) {
        final List rows = new ArrayList<>();

        // config.getPlayer().getContent().getFeature() is dereferenced in a chain, so the config
        // must already carry a player with content and a feature when this is called.
        if (AppUtils.isEmptyCollection(config.getPlayer().getContent().getFeature().getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(true)))) {
            Logger.logError("Empty representations during download");
            Snackbar.error(config.getActivity(), LocalizedText.getUserText("4005000"));
            return;
        }

        // Both options are fixed quality keys; each key also feeds AppUtils.getDownloadOptionLabel
        // for the button text.
        rows.add(createDownloadOptionFor(config, "settings_download_option_save_space"));
        rows.add(createDownloadOptionFor(config, "settings_download_option_max_quality"));
        rows.add(new SpacerModule(DimenResources.common_space));

        if (!AppUtils.isEmptyCollection(rows)) {

            BottomSheet.Builder builder = new BottomSheet.Builder(config.getActivity()).modules(rows)
                    .title(LocalizedText.getResourceText(StringResources.download_vod_title))
                    .showClose(true);
            builder.show();
        }

    }

    /**
     * Builds one quality button; the key is captured by the click lambda and the button is tinted
     * with the bottom sheet secondary button colour read from the config's activity.
     */
    private static ButtonModule createDownloadOptionFor(final PlaybackConfig config, String
            downloadQuality) {
        return new ButtonModule(AppUtils.getDownloadOptionLabel(downloadQuality), (view) -> {
            runDownloadActionOrClose(config, downloadQuality, view);
        })
                .setTintColor(config.getActivity().getColor(ColorIds.bottom_sheet_secondary_button));
    }

    /**
     * The sheet is closed only when DownloadStarter.downloadChecked returns false; when it returns
     * true this method leaves the sheet as it is. The view parameter is not used.
     */
    private static void runDownloadActionOrClose(final PlaybackConfig config, final String downloadQuality, final View view) {
        if (!DownloadStarter.downloadChecked(config, downloadQuality)) {
            Activity activity = config.getActivity();
            BottomSheet.tryToClose(activity);
        }
    }





    /**
     * Every text is given as a resource id and resolved here; the single button is the cancel
     * button labelled close, the status bar is kept visible on open, and any click only hides the
     * overlay.
     */
    public static void showResourceOverlay(Activity context,
                                           int titleId,
                                           int bodyId,
                                           int iconId) {

        new FullScreenOverlay.Builder(context)
                .title(LocalizedText.getResourceText(titleId))

                .content(LocalizedText.getResourceText(bodyId))

                .drawableResId(iconId)
                .buttonCancelText(LocalizedText.getResourceText(StringResources.common_close))
                .statusBarHiddenOnOpen(false)
                .contentGravity(Gravity.CENTER_HORIZONTAL)
                .clickListener((alert, isOk) -> {
                    hideOverlay(alert, isOk);
                })
                .show();
    }
    /**
     * Passes a null book listener, so the book button of the resulting sheet falls back to opening
     * package management.
     */
    public static void showBookingAlert(Activity activity, LocalNetworkConstants.BookingState bookingState) {
        showBookingSheet(activity, bookingState, null);
    }

    /**
     * The flag only selects which title and body resource pair is shown; buttons, icon and click
     * handling are the same in both cases.
     */
    public static void showRemoteDeviceChooser(Activity context, boolean thisStbNotSupported) {
        int title;
        int body;

        if (thisStbNotSupported) {
            title = StringResources.remote_device_chooser_this_stb_not_supported_title;
            body = StringResources.remote_device_chooser_this_stb_not_supported_message;
        } else {
            title = StringResources.remote_device_chooser_no_supported_stb_title;
            body = StringResources.remote_device_chooser_no_supported_stb_message;
        }

        new FullScreenOverlay.Builder(context)
                .title(LocalizedText.getResourceText(title))
                .content(LocalizedText.getResourceText(body))
                .drawableResId(DrawableIds.ic_tv_exclamation_mark)
                .buttonCancelText(LocalizedText.getResourceText(StringResources.common_close))
                .buttonOkText(LocalizedText.getResourceText(StringResources.remote_device_chooser_check_new_stb))
                .showClose(true)
                .statusBarHiddenOnOpen(false)
                .contentGravity(Gravity.CENTER_HORIZONTAL)
                .clickListener((alert, isOk) -> {
                    checkNewStbOrHide(context, alert, isOk);
                })
                .show();

    }

    /**
     * On OK, builds a URL intent from the control metadata; if ShareIntents.buildUrlIntent returns
     * null the overlay stays open and an error snackbar appears, otherwise the overlay is hidden
     * before the activity starts. Any other click only hides.
     */
    private static void checkNewStbOrHide(Activity context, FullScreenOverlay alert, boolean ok) {
        if (ok) {
            Intent checkingIntent =
                    ShareIntents.buildUrlIntent(ServiceLocator.serviceRegistry.getControlMetadata().getCheckNewStbUrl());
            if (checkingIntent != null) {
                alert.hide();
                context.startActivity(checkingIntent);
            } else {
                Snackbar.error(context, LocalizedText.getUserText("1001000"));
            }
        } else {
            alert.hide();
        }
    }

    /**
     * Prefers the error entry for the geoblock code and falls back to the geoblocked resource
     * texts when the lookup returns null; back press is blocked, so the buttons dismiss it.
     */
    public static void showGeoblockedOverlay(Activity context,
                                             final FullScreenOverlay.OnClickListener clickListener) {
        String title;
        String text;
        MtvSimpleError geoblocked = LocalizedText.getError("4002002");

        if (geoblocked != null) {
            title = geoblocked.getTitle();
            text = geoblocked.getBody();
        } else {
            title = LocalizedText.getResourceText(StringResources.geoblocked_title);
            text = LocalizedText.getResourceText(StringResources.geoblocked_message);
        }

        new FullScreenOverlay.Builder(context)
                .content(text)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .buttonOkText(LocalizedText.getResourceText(StringResources.geoblocked_register_button))
                .buttonCancelText(LocalizedText.getResourceText(StringResources.common_cancel))
                .clickListener((alert, isOk) -> {
                    hideThenForwardGeoblock(clickListener, alert, isOk);

                })
                .show();


    }

    /**
     * A null state shows nothing. Each listed state picks a title and a subscriber-formatted
     * description; ONLY_STB_PLAYBACK instead shows a snackbar message and returns before any sheet
     * is built.
     */
    public static void showBookingSheet(Activity activity, LocalNetworkConstants.BookingState bookingState, View.OnClickListener bookButtonClicked) {
        if (bookingState == null) {
            return;
        }

        String title = null;
        String description = null;

        switch (bookingState) {
            case BOOKING_PRODUCT:
                title = LocalizedText.getResourceText(StringResources.alert_book_product_title);
                description = LocalizedText.getSubscriberFormattedResource(StringResources.alert_book_product_message);
                break;
            case BOOKING_OTT_CHANNEL:
                title = LocalizedText.getResourceText(StringResources.alert_book_channel_ott_title);
                description = LocalizedText.getSubscriberFormattedResource(StringResources.alert_book_channel_ott_message);
                break;
            case BOOKING_STB_CHANNEL:
                title = LocalizedText.getResourceText(StringResources.alert_book_channel_stb_title);
                description = LocalizedText.getSubscriberFormattedResource(StringResources.alert_book_channel_stb_message);
                break;
            // This state reuses the book-product title and only swaps the description for the
            // not-on-this-device message.
            case BOOKING_NOT_VALID_ON_DEVICE:
                title = LocalizedText.getResourceText(StringResources.alert_book_product_title);
                description = LocalizedText.getSubscriberFormattedResource(StringResources.alert_book_product_not_on_this_device_message);
                break;
            case ONLY_STB_PLAYBACK:
                Snackbar.message(activity, LocalizedText.getSubscriberFormattedResource(StringResources.alert_stb_only_channel_playback));
                return;
        }

        // Stays null unless the user is logged in, and that null is what the message module
        // receives as its second button's label.
        String okButton = null;

        String cancelButton = LocalizedText.getResourceText(StringResources.common_cancel);

        if (ServiceLocator.authManager.isLoggedIn()) {
            okButton = LocalizedText.getResourceText(StringResources.details_button_book_product);
        }

        // The first button (cancel) only closes; the second closes and then either runs
        // bookButtonClicked or opens package management.
        SheetMessageModule message = new SheetMessageModule(description, cancelButton, okButton,
                v -> closeSheetOnClick(activity, v),
                v -> closeSheetOrOpenPackageManagement(activity, bookButtonClicked, v));
        BottomSheet.Builder builder = new BottomSheet.Builder(activity).modules(Collections.singletonList(message))
                .title(title);
        builder.show();
    }

    /**
     * The warning text is resource HTML converted through AppUtils.fromHtml with links enabled;
     * the only button is the first one, labelled close, and it just closes the sheet.
     */
    public static void showChromeOsNpvrWarning(Activity activity) {
        final String title = LocalizedText.getResourceText(StringResources.chrome_os_npvr_warning_title);
        final Spanned body = AppUtils.fromHtml(LocalizedText.getResourceText(StringResources.chrome_os_npvr_warning_message));
        final String closeText = LocalizedText.getResourceText(StringResources.common_close);

        SheetMessageModule message = new SheetMessageModule(body, closeText, null,
                v -> closeSheetOnOnly(activity, v), null)
                .setLinkEnabled(true);

        BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                .title(title)
                .modules(Collections.singletonList(message));
        builder.show();
    }

    /**
     * Close-only handler for the close button of the warning sheet.
     */
    private static void closeSheetOnOnly(Activity activity, View v) {
        BottomSheet.tryToClose(activity);
    }

    /**
     * Same as showErrorTitleMessage with the common error text as the title.
     */
    public static void showErrorWithMessage(Activity activity, String errorMessage, FullScreenOverlay.OnClickListener clickListener) {
        showErrorTitleMessage(activity, LocalizedText.getResourceText(StringResources.common_error), errorMessage, clickListener);
    }

    /**
     * Thin wrapper that shows the overlay from buildAlertOverlay right away; callers needing extra
     * builder settings call buildAlertOverlay themselves.
     */
    public static void showErrorTitleMessage(Activity activity,
                                             String title,
                                             String errorMessage, FullScreenOverlay.OnClickListener clickListener) {
        buildAlertOverlay(activity, title, errorMessage, clickListener)
                .show();
    }

    /**
     * OK is labelled retry and cancel is labelled close; back press is blocked and the close
     * control is configured with CloseAction.OK. The click hides the overlay before forwarding, so
     * the listener must show a new overlay if the retry fails again.
     */
    public static void showErrorWithRetry(Activity activity, String errorMessage, FullScreenOverlay.OnClickListener clickListener) {
        new FullScreenOverlay.Builder(activity)
                .content(errorMessage)
                .title(LocalizedText.getResourceText(StringResources.common_error))
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .buttonOkText(LocalizedText.getResourceText(StringResources.tv_generic_error_retry_button))
                .buttonCancelText(LocalizedText.getResourceText(StringResources.common_close))
                .showClose(true)
                .closeAction(FullScreenOverlay.CloseAction.OK)
                .clickListener((alert, isOk) -> hideThenForwardRetry(clickListener, alert, isOk))
                .show();
    }

    /**
     * Shortcut for showErrorDialogForCode with a fixed default error code.
     */
    public static void showDefaultErrorDialog(Activity activity, FullScreenOverlay.OnClickListener clickListener) {
        showErrorDialogForCode(activity, "1000001", clickListener);
    }

    /**
     * When the code has no error entry, the title falls back to the exit-app resource text and the
     * body becomes an empty string. Either way the OK button shows the same text as the title, so
     * with a missing entry both title and button read the exit-app text.
     */
    public static void showErrorDialogForCode(Activity activity, String errorCode, FullScreenOverlay.OnClickListener clickListener) {
        MtvSimpleError error = LocalizedText.getError(errorCode);
        String title;

        if (error != null) {
            title = error.getTitle();
        } else {
            title = LocalizedText.getResourceText(StringResources.generic_error_screen_exit_app);
        }

        String text = error != null ? error.getBody() : "";

        new FullScreenOverlay.Builder(activity)
                .content(text)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .buttonOkText(title)
                .clickListener((alert, isOk) -> hideThenForwardOk(clickListener, alert, isOk))
                .show();
    }

    /**
     * Returns the builder unshown so callers can adjust it first, as showNetworkErrorOverlay does
     * with statusBarHiddenOnOpen(false); clicks hide the overlay and then reach the listener if it
     * is non-null.
     */
    public static FullScreenOverlay.Builder buildAlertOverlay(Activity activity,
                                                              String title,
                                                              String errorMessage,
                                                              FullScreenOverlay.OnClickListener clickListener) {
        return new FullScreenOverlay.Builder(activity)
                .content(errorMessage)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .buttonOkText(LocalizedText.getResourceText(StringResources.common_ok))
                .showClose(true)
                .closeAction(FullScreenOverlay.CloseAction.OK)
                .clickListener((alert, isOk) -> hideThenForwardOk(clickListener, alert, isOk));
    }


    /**
     * Uses buildErrorOverlay for a fixed code and keeps the status bar visible when the overlay
     * opens.
     */
    public static void showNetworkErrorOverlay(Activity activity) {
        buildErrorOverlay(activity, "5000004")
                .statusBarHiddenOnOpen(false)
                .show();
    }



    /**
     * Does nothing once the activity is no longer alive; otherwise maps the exception's status
     * code to an error code, shows that entry's title and body, and offers a manage-recordings
     * button plus a close control.
     */
    public static void showPvrErrorSheet(Activity context, PvrException exception) {
        if (!AppUtils.isActivityAlive(context)) {
            return;
        }

        String code;
        // TOO_MANY_CONCURRENT_TASKS, TOO_MANY_TASKS and NPVR_SPACE each have their own code; any
        // other status lands on the default code.
        switch (exception.statusCode) {
            case TOO_MANY_CONCURRENT_TASKS:
                code = "5000002";
                break;
            case TOO_MANY_TASKS:
                code = "5000003";
                break;
            case NPVR_SPACE:
                code = "5000001";
                break;
            default:
                code = "5000000";
        }
        // The entry's body becomes the message and its title becomes the sheet title; the only
        // button is the second one, which leads to openRecordingsFromPvrError.
        MtvSimpleError error = LocalizedText.getError(code);
        SheetMessageModule message = new SheetMessageModule(error.getBody(),
                null,
                LocalizedText.getResourceText(StringResources.manage_recordings_button),
                null,
                view -> openRecordingsFromPvrError(context, exception, view));
        BottomSheet.Builder builder = new BottomSheet.Builder(context).modules(Collections.singletonList(message))
                .title(error.getTitle())
                .showClose(true);
        builder.show();
    }

    /**
     * secondaryClick is handed to the module unwrapped, so unlike buildTwoButtonSheet this class
     * does not call BottomSheet.tryToClose for that button; the close control is shown.
     */
    public static void showRecordingExpiredSheet(Activity activity, View.OnClickListener secondaryClick) {
        final String description = LocalizedText.getResourceText(StringResources.recording_expired_warning);
        final String secondaryText = LocalizedText.getResourceText(StringResources.details_button_delete_recording);
        final String title = LocalizedText.getResourceText(StringResources.recording_expired_alert_title);

        SheetMessageModule message = new SheetMessageModule(description, null, secondaryText,
                null, secondaryClick);
        BottomSheet.Builder builder = new BottomSheet.Builder(activity).modules(Collections.singletonList(message))
                .title(title)
                .showClose(true);
        builder.show();
    }

    /**
     * Both buttons are wrapped so the sheet closes before the caller's listener runs, and either
     * listener may be null to make its button close-only. The builder is returned unshown so
     * callers can add settings such as a layout status listener.
     */
    public static BottomSheet.Builder buildTwoButtonSheet(Activity activity,
                                                          String title,
                                                          String body,
                                                          String primaryText, String secondaryText,
                                                          boolean canCloseSheet,
                                                          View.OnClickListener primaryClick,
                                                          View.OnClickListener secondaryClick) {
        SheetMessageModule message = new SheetMessageModule(body, primaryText, secondaryText,
                v -> closeSheetThenForwardClick(activity, primaryClick, v),
                v -> closeSheetThenForwardSecondary(activity, secondaryClick, v));
        return new BottomSheet.Builder(activity).modules(Collections.singletonList(message))
                .title(title)
                .showClose(canCloseSheet);

    }

    /**
     * Shows the sheet from buildTwoButtonSheet and returns the BottomSheet that show() gives back,
     * so callers can keep a handle to it.
     */
    public static BottomSheet showConfirmSheet(Activity activity,
                                               String title,
                                               String body,
                                               String primaryText, String secondaryText,
                                               boolean canCloseSheet,
                                               View.OnClickListener primaryClick,
                                               View.OnClickListener secondaryClick) {
        BottomSheet.Builder builder = buildTwoButtonSheet(activity, title, body, primaryText, secondaryText, canCloseSheet, primaryClick, secondaryClick);
        return builder.show();
    }

    /**
     * The annotation only affects lint checks on API level; the method itself runs the same on any
     * level. The first button (cancel) gets a null listener and so only closes; the second opens
     * the link-handling settings.
     */
    @TargetApi(31)
    public static void showWebAddressDisabledSheet(Activity activity, BottomSheet.OnLayoutStatusChangeListener statusListener) {
        final String title = LocalizedText.getResourceText(StringResources.deeplink_warning_web_address_disabled_title);
        final String body = LocalizedText.getResourceText(StringResources.deeplink_warning_web_address_disabled_message);
        final String primaryText = LocalizedText.getResourceText(StringResources.common_cancel);
        final String secondaryText = LocalizedText.getResourceText(StringResources.deeplink_warning_web_address_disabled_button);

        buildTwoButtonSheet(activity,
                title, body, primaryText, secondaryText,
                true,
                null,
                v -> openOpenByDefaultSettings(activity, v))
                .layoutStatusChangeListener(statusListener)
                .show();
    }

    // Samsung devices use a different settings action for the link handling screen
    private static void openOpenByDefaultSettings(Activity activity, View clicked) {
        // In the non-matching branch the data URI names this app, for example a package name of
        // "a.b" gives "package:a.b", so the settings screen opens for this app.
        Intent intent = new Intent();
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            intent.setAction("android.settings.MANAGE_DOMAIN_URLS");
        } else {
            intent.setAction("android.settings.APP_OPEN_BY_DEFAULT_SETTINGS");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        // Any exception from starting the settings screen, such as no activity handling the
        // action, is logged and reported with an error snackbar instead of crashing.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
            Snackbar.error(activity, LocalizedText.getUserText("1000000"));
        }
    }


    /**
     * No is passed as the first button and Yes as the second, with noClick and yesClick matched to
     * them, and the sheet has no close control, so the user must pick one; each button closes the
     * sheet before its listener runs.
     */
    public static BottomSheet showYesNoSheet(Activity activity,
                                             String title, String body,
                                             View.OnClickListener yesClick,
                                             View.OnClickListener noClick) {
        return showConfirmSheet(activity, title, body, LocalizedText.getResourceText(StringResources.common_no), LocalizedText.getResourceText(StringResources.common_yes), false, noClick, yesClick);
    }

    /**
     * One button labelled understand plus a close control; clicks hide the overlay before the
     * listener gets the ok flag.
     */
    public static void showRestrictionOverlay(Activity activity, FullScreenOverlay.OnClickListener clickListener) {
        final String title = LocalizedText.getResourceText(StringResources.common_error);
        final String description = LocalizedText.getResourceText(StringResources.pvr_restriction_info_on_playing_recording_message);
        final String positive = LocalizedText.getResourceText(StringResources.common_understand);

        new FullScreenOverlay.Builder(activity).content(description)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .buttonOkText(positive)
                .showClose(true)
                .clickListener((alert, isOk) -> hideThenForwardPvrLimit(clickListener, alert, isOk))
                .show();
    }

    /**
     * Back press is blocked and no close control is shown, so only the continue and quit buttons
     * can end it; changeListener receives the overlay's layout status changes.
     */
    public static void showStillWatchingOverlay(Activity activity, FullScreenOverlay.OnClickListener clickListener, FullScreenOverlay.OnLayoutStatusChangeListener changeListener) {
        final String message = LocalizedText.getResourceText(StringResources.still_watching_overlay_description);
        final String title = LocalizedText.getResourceText(StringResources.still_watching_overlay_title);
        final String positive = LocalizedText.getResourceText(StringResources.still_watching_overlay_button_continue);
        final String negative = LocalizedText.getResourceText(StringResources.still_watching_overlay_button_quit);

        new FullScreenOverlay.Builder(activity).content(message)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .buttonOkText(positive)
                .buttonCancelText(negative)
                .showClose(false)
                .layoutStatusChangeListener(changeListener)
                .clickListener((alert, isOk) -> {
                    hideThenForwardStillWatching(clickListener, alert, isOk);
                })
                .show();
    }

    /**
     * Joins the entries into one bulleted text, one per line: ["a", "b"] gives "• a\n• b" with no
     * trailing newline. A null or empty list leaves the text empty. The title argument is used as
     * the key for the error lookup, not shown directly.
     */
    public static void showSheetWithErrorList(Activity activity,
                                              String title,
                                              List<String> errorList,
                                              boolean canRetry,
                                              SheetStatusListener statusListener) {
        StringBuilder error = new StringBuilder();
        if (!AppUtils.isEmptyCollection(errorList)) {
            for (int i = 0; i < errorList.size(); i++) {
                error.append("\u2022 ").append(errorList.get(i));
                if (i < errorList.size() - 1) {
                    error.append("\n");
                }
            }
        }
        // The entry's body becomes a TitleModule row drawn with the dialog message layout, and its
        // title becomes the sheet title.
        MtvSimpleError errorItem = LocalizedText.getErrorWithFlag(title, true);

        TitleModule errorTitle = new TitleModule(errorItem.getBody())
                .setLayoutId(LayoutIds.module_dialog_message);
        SheetMessageModule errorMessage;
        // With retry, cancel only closes and try-again calls statusListener.onRetry before
        // closing. Without retry, the message module gets the text and the true flag only, with no
        // button texts or listeners.
        if (canRetry) {
            errorMessage = new SheetMessageModule(error, LocalizedText.getResourceText(StringResources.common_cancel),
                    LocalizedText.getResourceText(StringResources.common_try_again),
                    v -> closeSheetOnRetry(activity, v), v -> retryAndCloseSheet(statusListener, activity, v),
                    true);
        } else {
            errorMessage = new SheetMessageModule(error, true);
        }
        List modules = new ArrayList<>();
        modules.add(errorTitle);
        modules.add(errorMessage);
        // The sheet blocks back press, uses AppUtils' immersive system UI flags and keeps its
        // close control; layout status changes are forwarded to the status listener.
        BottomSheet.Builder builder = new BottomSheet.Builder(activity).modules(modules)
                .title(errorItem.getTitle())
                .disallowBackPress(true)
                .layoutStatusChangeListener((sheet, statusType) -> {
                    forwardSheetStatus(statusListener, sheet, statusType);
                })
                .systemUiVisibility(AppUtils.getImmersiveUiFlags())
                .showClose(true);
        builder.show();
    }

    /**
     * statusListener is dereferenced without a check, so callers that pass canRetry = true must
     * supply a listener; onRetry runs before the sheet closes.
     */
    private static void retryAndCloseSheet(SheetStatusListener statusListener, Activity activity, View view) {
        statusListener.onRetry();
        BottomSheet.tryToClose(activity);
    }


    /**
     * Only ANIMATING_IN and ANIMATING_OUT are forwarded; other statuses are ignored. The listener
     * is called without a null check, so showSheetWithErrorList needs a non-null listener whenever
     * the sheet animates.
     */
    private static void forwardSheetStatus(SheetStatusListener statusListener, BottomSheet sheet, LayoutStatus statusType) {
        if (statusType == LayoutStatus.ANIMATING_IN) {
            statusListener.onAnimatingIn();
        } else if (statusType == LayoutStatus.ANIMATING_OUT) {
            statusListener.onAnimatingOut();
        }
    }
    /**
     * Play and cancel buttons plus a close control; whichever is used, the overlay is hidden and
     * the callback, if any, gets the ok flag.
     */
    public static void showOfflineSvodWarning(Activity context, final Callback<Boolean> callback) {
        final String positive = LocalizedText.getResourceText(StringResources.offline_playback_svod_warning_action_play);
        final String negative = LocalizedText.getResourceText(StringResources.common_cancel);
        final String message = LocalizedText.getResourceText(StringResources.offline_playback_svod_warning_body);
        final String title = LocalizedText.getResourceText(StringResources.offline_playback_svod_warning_title);

        new FullScreenOverlay.Builder(context).buttonOkText(positive)
                .buttonCancelText(negative)
                .content(message)
                .title(title)
                .contentGravity(Gravity.CENTER_HORIZONTAL)
                .showClose(true)
                .clickListener((alert, ok) -> {
                    hideThenNotifyResult(callback, alert, ok);

                })
                .show();
    }

    /**
     * Only TVOD_PURCHSE and SVOD are handled; any other type, and a missing error entry, reports
     * false to the callback at once and shows nothing.
     */
    public static void showExpiredPurchaseDialog(Activity context,
                                                 final VodasOwnershipType ownershipType,
                                                 final Callback<Boolean> callback) {
        if (ownershipType != VodasOwnershipType.TVOD_PURCHSE && (ownershipType != VodasOwnershipType.SVOD)) {
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        // TVOD_PURCHSE selects "7000005" and the TVOD reactivate label; SVOD selects "7000004" and
        // the SVOD reactivate label below.
        String code = ownershipType == VodasOwnershipType.TVOD_PURCHSE
                ? "7000005"
                : "7000004";

        MtvSimpleError error = LocalizedText.getErrorWithFlag(code, false);
        if (error == null) {
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        String okResId;
        if (ownershipType == VodasOwnershipType.TVOD_PURCHSE) {
            okResId = LocalizedText.getResourceText(StringResources.expired_tvod_purchase_reactivate_now);
        } else {
            okResId = LocalizedText.getResourceText(StringResources.expired_svod_reactivate_now);
        }
        String cancelResId = LocalizedText.getResourceText(StringResources.common_cancel);
        String message = error.getBody();
        String title = error.getTitle();

        new FullScreenOverlay.Builder(context)
                .buttonOkText(okResId)
                .buttonCancelText(cancelResId)
                .content(message)
                .title(title)
                .contentGravity(Gravity.CENTER_HORIZONTAL)
                .showClose(true)
                .clickListener((alert, ok) -> {
                    hideThenNotifyPurchaseResult(callback, alert, ok);
                })
                .show();
    }

    /**
     * Looks the code up and builds an alert overlay with a null listener; the entry is
     * dereferenced directly, so the code must exist in LocalizedText.
     */
    public static FullScreenOverlay.Builder buildErrorOverlay(Activity context, String errorCode) {
        MtvSimpleError error = LocalizedText.getError(errorCode);
        final String title = error.getTitle();
        final String text = error.getBody();
        return buildAlertOverlay(context, title, text, null);
    }

    /**
     * Same as showNetworkErrorSheetWithSettings with the settings target set to streaming.
     */
    public static void showNetworkErrorSheet(Activity context, String errorCode) {
        showNetworkErrorSheetWithSettings(context, errorCode, false);
    }

    /**
     * Logs the error code as an event, then chooses between a plain error overlay and a two-button
     * sheet.
     */
    public static void showNetworkErrorSheetWithSettings(Activity context,
                                                         String errorCode,
                                                         boolean showDownloadQualitySettings) {
        Logger.logEvent("showMobileNetworkError", errorCode);

        // The sheet offers a close control only when AppUtils.isTablet() is true. Otherwise the
        // user must pick one of the two buttons.
        boolean canCloseSheet = AppUtils.isTablet();


        final MtvSimpleError error = LocalizedText.getError(errorCode);

        // Two specific codes get a plain alert overlay with only OK; every other code gets a sheet
        // whose second button opens download quality settings when the flag is true, for example,
        // and streaming settings otherwise.
        if ("4000003".equals(errorCode) || "7000002".equals(errorCode)) {
            showErrorTitleMessage(context, error.getTitle(), error.getBody(), null);
        } else {
            NavigationAction nav = showDownloadQualitySettings ? NavigationAction.SETTINGS_DOWNLOAD_QUALITY : NavigationAction.SETTINGS_STREAMING;
            final String cancel = LocalizedText.getResourceText(StringResources.common_cancel);
            final String wifi = LocalizedText.getResourceText(StringResources.player_wrong_network_error_button);
            // Cancel only closes the sheet; the second button, labelled from the wrong-network
            // error text, navigates first and closes afterwards.
            SheetMessageModule message = new SheetMessageModule(error.getBody(), cancel, wifi, v -> closeSheetOnCancel(context, v), v -> navigateAndCloseSheet(context, nav, v));

            BottomSheet.Builder builder = new BottomSheet.Builder(context).modules(Collections.singletonList(message))
                    .title(error.getTitle())
                    .showClose(canCloseSheet);
            builder.show();
        }
    }

    /**
     * Navigates before closing the sheet and passes null as the extra argument, whereas the other
     * NavigationHelper.open calls here pass an empty string.
     */
    private static void navigateAndCloseSheet(Activity context, NavigationAction action, View v) {
        NavigationHelper.open(context, action.getActionName(), null);
        BottomSheet.tryToClose(context);
    }

    /**
     * The first button is labelled cancel with a null listener, so it only closes; the caller's
     * primaryClick is attached to the second, Yes, button.
     */
    public static void showRecordingOfflineSheet(Activity activity, View.OnClickListener primaryClick) {
        final String title = LocalizedText.getResourceText(StringResources.recording_set_top_box_offline_title);
        final String body = LocalizedText.getResourceText(StringResources.recording_set_top_box_offline_message);
        final String primaryText = LocalizedText.getResourceText(StringResources.common_cancel);
        final String secondaryText = LocalizedText.getResourceText(StringResources.common_yes);

        showConfirmSheet(activity,
                title, body, primaryText, secondaryText,
                true,
                null,
                primaryClick);
    }

    /**
     * The click is forwarded without hiding, so the overlay stays visible until the listener hides
     * it; back press is blocked, the status bar stays visible on open, and the message text comes
     * from the caller.
     */
    public static void showMaintenanceOverlay(Activity context,
                                              String messageText,
                                              final FullScreenOverlay.OnClickListener listener) {
        final String title = LocalizedText.getResourceText(StringResources.maintenance_mode_title);
        final String positive = LocalizedText.getResourceText(StringResources.maintenance_mode_continue_offline);
        final String negative = LocalizedText.getResourceText(StringResources.maintenance_mode_exit_app);

        new FullScreenOverlay.Builder(context)
                .statusBarHiddenOnOpen(false)
                .content(messageText)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .buttonOkText(positive)
                .buttonCancelText(negative)
                .clickListener((alert, isOk) -> {
                    forwardClickOnly(listener, alert, isOk);
                })
                .show();
    }

    /**
     * Recording counterpart of showDownloadOptionsForVod: two fixed quality buttons and a spacer,
     * with no empty-representation check before the sheet is shown.
     */
    public static void showDownloadOptionsSheet(Activity context,
                                                HuaweiPvrContent content,
                                                HuaweiRecordingDownloadUrlResponse format,
                                                ApiCallListener listener) {
        final List rows = new ArrayList<>();
        rows.add(createDownloadOption(context, content, format, "settings_download_option_save_space", listener));
        rows.add(createDownloadOption(context, content, format, "settings_download_option_max_quality", listener));
        rows.add(new SpacerModule(DimenResources.common_space));

        BottomSheet.Builder builder = new BottomSheet.Builder(context).modules(rows)
                .title(LocalizedText.getResourceText(StringResources.download_pvr_title))
                .showClose(true);
        builder.show();
    }

    /**
     * Captures the content, format, quality key and listener so the click can start the recording
     * download with exactly these values.
     */
    private static ButtonModule createDownloadOption(Activity activity,
                                                     HuaweiPvrContent content,
                                                     HuaweiRecordingDownloadUrlResponse format,
                                                     String downloadQuality,
                                                     ApiCallListener listener) {
        return new ButtonModule(AppUtils.getDownloadOptionLabel(downloadQuality), (view) -> {
            runPvrDownloadOrClose(activity, content, format, downloadQuality, listener, view);
        })
                .setTintColor(activity.getColor(ColorIds.bottom_sheet_secondary_button));
    }

    /**
     * Closes the sheet only when RecordingDownloadTask.checkParentalAndDownload returns false; on
     * true the sheet is left as it is. The view parameter is not used.
     */
    private static void runPvrDownloadOrClose(Activity activity,
                                              HuaweiPvrContent content,
                                              HuaweiRecordingDownloadUrlResponse format,
                                              final String downloadQuality,
                                              ApiCallListener listener,
                                              final View view) {
        if (!RecordingDownloadTask.checkParentalAndDownload(activity, content, format, downloadQuality, listener)) {
            BottomSheet.tryToClose(activity);
        }
    }

    /**
     * OK is labelled try-again, cancel gets the caller's label, and back press is blocked; clicks
     * hide before reaching the listener.
     */
    public static void showCustomOverlay(Activity context,
                                         String title,
                                         String body,
                                         String negativeButtonTitle,
                                         final FullScreenOverlay.OnClickListener clickListener) {
        new FullScreenOverlay.Builder(context)
                .content(body)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .buttonOkText(LocalizedText.getResourceText(StringResources.generic_error_screen_try_again))
                .buttonCancelText(negativeButtonTitle)
                .clickListener((alert, isOk) -> {
                    hideThenForwardClick(clickListener, alert, isOk);
                })
                .show();
    }

    /**
     * Back press is blocked, the close control is configured with CloseAction.CANCEL, the status
     * bar is hidden both on open and on close, and the overlay is given the fixed id 1008.
     */
    public static void showRetryOverlay(Activity context,
                                        String message,
                                        final FullScreenOverlay.OnClickListener clickListener) {
        final String title = LocalizedText.getResourceText(StringResources.common_error);
        final String positive = LocalizedText.getResourceText(StringResources.common_try_again);
        final String negative = LocalizedText.getResourceText(StringResources.common_cancel);

        new FullScreenOverlay.Builder(context).content(message)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .buttonCancelText(negative)
                .buttonOkText(positive)
                .showClose(true)
                .closeAction(FullScreenOverlay.CloseAction.CANCEL)
                .statusBarHiddenOnOpen(true)
                .statusBarHiddenOnClose(true)
                .id(1008)
                .clickListener((alert, isOk) -> {
                    hideThenForwardRetryError(clickListener, alert, isOk);
                })
                .show();
    }

    /**
     * The message is a CharSequence so styled text can be passed; OK takes the caller's label and
     * cancel is labelled exit app.
     */
    public static void showContentOverlay(Activity context,
                                          String title,
                                          CharSequence message,
                                          String positive,
                                          final FullScreenOverlay.OnClickListener clickListener) {
        new FullScreenOverlay.Builder(context).content(message)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .buttonOkText(positive)
                .buttonCancelText(LocalizedText.getResourceText(StringResources.generic_error_screen_exit_app))
                .clickListener((alert, isOk) -> {
                    hideThenForwardClose(clickListener, alert, isOk);
                })
                .show();
    }
    /**
     * Maps a logout reason to an error entry: "logout_device_unbound" and "logout_token_expired"
     * have their own codes and any other non-null value uses "2001000". A null errorCode leaves
     * error null, so title and body fall back to the relogin resource texts. The extra parameter
     * is not read.
     */
    public static void showLogoutOverlay(final Activity context,
                                         final String errorCode, final String extra) {
        MtvSimpleError error = null;
        if (errorCode != null) {
            switch (errorCode) {
                case "logout_device_unbound":
                    error = LocalizedText.getError("2001001");
                    break;
                case "logout_token_expired":
                    error = LocalizedText.getError("2001002");
                    break;
                default:
                    error = LocalizedText.getError("2001000");
                    break;
            }
        }

        String title;
        String text = error != null ? error.getBody() : LocalizedText.getResourceText(StringResources.relogin_retry_login_body);
        title = error != null ? error.getTitle() : LocalizedText.getResourceText(StringResources.relogin_retry_login_title);

        final String positive = LocalizedText.getResourceText(StringResources.relogin_retry_login_button);
        final String negative = LocalizedText.getResourceText(StringResources.relogin_logout_button);

        // Back press, back button and close control are all disabled, so the retry-login and
        // logout buttons are the only ways out.
        new FullScreenOverlay.Builder(context).content(text)
                .title(title)
                .contentGravity(Gravity.CENTER)
                .disallowBackPress(true)
                .showBack(false)
                .showClose(false)
                .buttonOkText(positive)
                .buttonCancelText(negative)
                .clickListener((alert, isOk) -> reloginOrLogout(context, alert, isOk))
                .show();
    }

    /**
     * OK starts a silent login and keeps the overlay up while it runs; a progress indicator is
     * shown only when the activity is a NavigationHost, otherwise a debug snackbar is shown. Any
     * other click hides the overlay and logs out.
     */
    private static void reloginOrLogout(Activity context, FullScreenOverlay alert, boolean ok) {
        if (ok) {
            if (context instanceof NavigationHost) {
                ((NavigationHost) context).onShowProgress();
            } else {
                Snackbar.debug(context, "ProgressBar should be shown, Navigable object not available.");
            }
            // The overlay is hidden only in the success callback; on error only the progress is
            // hidden, so the overlay stays and the user can retry or log out.
            ServiceLocator.authManager.async().silentLogin(false, true, true,
                    (response) -> hideProgressOnLogin(context, alert, response),
                    (ex) -> hideProgressOnError(context, ex));
        } else {
            alert.hide();
            // After the asynchronous logout completes, restartAfterLogout clears local state and
            // restarts from the splash screen.
            ServiceLocator.authManager.async()
                    .logout((response) -> restartAfterLogout(context, response));
        }
    }

    /**
     * Hides progress when the activity is a NavigationHost and then hides the overlay; the
     * authentication response is not read.
     */
    private static void hideProgressOnLogin(Activity context, FullScreenOverlay alert, Authentication response) {
        if (context instanceof NavigationHost) {
            ((NavigationHost) context).onHideProgress();
        }
        alert.hide();
    }

    /**
     * Only hides the progress; the exception is not read and the overlay is left open.
     */
    private static void hideProgressOnError(Activity context, ServiceException ex) {
        if (context instanceof NavigationHost) {
            ((NavigationHost) context).onHideProgress();
        }
    }

    /**
     * Runs AppUtils.logout before starting the splash screen with true, so the restart happens
     * after local logout handling.
     */
    private static void restartAfterLogout(Activity context, Void response) {
        AppUtils.logout();
        SplashActivity.startSplash(context, true);
    }

    /**
     * Receives events from the error-list sheet: the two animation callbacks come from its layout
     * status changes and onRetry from its try-again button, which fires before the sheet closes.
     */
    public interface SheetStatusListener {
        void onAnimatingIn();

        void onAnimatingOut();

        void onRetry();

    }

}
