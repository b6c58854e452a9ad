/*
 * Runs a four-digit PIN entry screen. Digit taps build the pin string and fill indicator circles;
 * confirm sends the pin to the auth manager asynchronously, and the result either reports success
 * through the Listener or shows an error. Some errors store a lock end time in Settings. While
 * that time lies ahead, the inputs are disabled and a snackbar lasting the remaining time is
 * shown; its dismissal re-enables input. The pending request and the loading dialog are kept in
 * fields, so cancelling the dialog or calling cancel stops the request.
 */
package parentalcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.sam3.Sam3Error;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.settings.ComfortFeatureOverlay;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import app.details.ProgressDialogFragment;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import androidx.browser.customtabs.CustomTabsIntent;

import app.ui.holder.PinEntryViewHolder;

import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.StringResources;

import time.Clock;

public class PinEntryModule extends Module<PinEntryViewHolder> implements Cancellable {

    /**
     * Fallback lock of 600 seconds, used when a locking error reports a tarpit of 1 second or
     * less.
     */
    private static final int DEFAULT_LOCK_SECONDS = (int) TimeUnit.MINUTES.toSeconds(10L);

    /**
     * Handle of the running pin check; it is null when no check is in flight.
     */
    private Cancellable pinRequest;
    private ProgressDialogFragment loadingDialog;
    private boolean comfortFeatureEnabled;
    // True when the current lock uses the default lock duration
    private boolean defaultLockActive;
    /**
     * Digits entered so far, never longer than four characters, and emptied after each failed
     * check.
     */
    private String pin = "";
    /**
     * Views that are disabled while a lock is active; onBindViewHolder fills this list.
     */
    public List<View> inputViews = new ArrayList<>();
    private final Listener listener;
    private final CharSequence message;
    private final boolean comfortFeatureAvailable;

    public PinEntryModule(Listener listener, CharSequence message, boolean comfortFeatureAvailable) {
        this.listener = listener;
        this.message = message;
        this.comfortFeatureAvailable = comfortFeatureAvailable;
    }

    /*
        Helpers
     */

    private Snackbar.Builder createErrorSnackbar(Context context, String text) {
        // The context is cast to Activity; every pin error snackbar shares the "pin" tag and the
        // error colour and offset.
        return new Snackbar.Builder((Activity) context)
                .message(text)
                .backgroundColor(context.getColor(ColorIds.error))
                .bottomOffset(context.getResources().getDimensionPixelSize(DimenResources.parental_pin_error_offset))
                .tag("pin");
    }

    private void setInputEnabled(boolean enabled) {
        for (View view : inputViews) {
            setViewEnabled(view, enabled);
        }
    }

    // Maps the error description of the pin check to the key of the localized error message
    private String mapErrorCode(String errorDescription, int tarpitSeconds) {
        // A temporary lock is mapped by its tarpit. A tarpit of 1 gives "3000001", the same key as
        // a plain invalid pin, and a tarpit above 1 gives "3000005", the lock key. With 0 or less
        // it falls through to the switch, where this description matches no case and yields
        // "3000000".
        if (errorDescription.contains("Account locked temporarily")) {
            if (tarpitSeconds == 1) {
                return "3000001";
            }
            if (tarpitSeconds > 1) {
                return "3000005";
            }
        }
        // The switch uses exact string matches; any other text, including the "general" passed by
        // onPinCheckFailed, maps to the default key "3000000".
        switch (errorDescription) {
            case "Invalid pin; one more try":
                return "3000003";
            case "User has no pin":
                return "3000002";
            case "Account locked":
                return "3000005";
            case "Invalid refresh_token":
                return "3000006";
            case "Invalid pin":
                return "3000001";
            case "Invalid pin; Account locked":
                return "3000004";
            default:
                return "3000000";
        }
    }

    private void dismissLoading() {
        // The field is set to null after dismissing, so showLoading creates a fresh dialog next
        // time.
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
            loadingDialog = null;
        }
    }

    private boolean isPinLocked() {
        // The pin is locked while the stored end time lies in the future; a stored value in the
        // past means unlocked.
        return Settings.getPinLockedUntil() - Clock.getInstance().currentTimeMillis() > 0L;
    }

    /*
        Listeners
     */

    private void onDigitClicked(TextView digitView, PinEntryViewHolder vh, View v) {
        // A tap after four digits does not extend the pin, so the string never exceeds four
        // characters.
        if (pin.length() < 4) {
            pin = pin + digitView.getText().toString();
        }
        updatePinAccessibility(vh);
        if (pin.length() < 5) {
            // The index is length minus 1, so the first digit fills circle 0 and the fourth fills
            // circle 3; confirm is enabled only at exactly four digits.
            setCircleImage(vh, pin.length() - 1, DrawableIds.parental_pin_code_filled_circle);
            setViewEnabled(vh.confirmButton, pin.length() == 4);
            updateComfortFeatureViews(vh);
        }
    }

    private void onBackspaceClicked(PinEntryViewHolder vh, View v) {
        if (!TextUtils.isEmpty(pin)) {
            // The circle at the current last index is emptied before the character is removed; for
            // example, with "123" circle 2 is cleared and the pin becomes "12".
            setCircleImage(vh, pin.length() - 1, DrawableIds.parental_pin_code_circle);
            pin = pin.substring(0, pin.length() - 1);
            // Any removal leaves fewer than four digits, so confirm is disabled here every time.
            setViewEnabled(vh.confirmButton, false);
            updateComfortFeatureViews(vh);
            updatePinAccessibility(vh);
        }
    }

    private void onConfirmClicked(PinEntryViewHolder vh, View v) {
        // Ignores a confirm click made before all four digits are entered.
        if (pin.length() == 4) {
            checkPin(vh);
        }
    }

    private void onCloseClicked(View v) {
        // "back" is the close reason for a user close; locking errors pass their error key
        // instead.
        listener.onClose("back");
    }

    private void onNoPinClicked(PinEntryViewHolder vh, View v) {
        // The reset page URL depends on the user group, and nothing opens when no custom tab
        // intent can be built.
        String pinResetUrl = ServiceLocator.serviceRegistry.getControlMetadata().getPinResetUrl(ServiceLocator.serviceRegistry.getUserGroup());
        CustomTabsIntent tabIntent = AppUtils.buildCustomTabsIntent((Activity) vh.getContext());
        if (tabIntent != null) {
            openPinReset((Activity) vh.getContext(), tabIntent, Uri.parse(pinResetUrl));
        }
    }

    private void onPinChecked(Context context, PinEntryViewHolder vh, Sam3Error error) {
        dismissLoading();
        // A null error means the pin was accepted; comfort mode is switched on only if the
        // checkbox was ticked.
        if (error == null) {
            if (comfortFeatureEnabled) {
                ParentalControl.getInstance().setComfortMode(true);
            }
            listener.onPinVerified(true);
        } else {
            int tarpitSeconds = error.getTarpitSeconds();
            String errorCode = mapErrorCode(error.getErrorDescription(), tarpitSeconds);
            // The keys produced for "Account locked", a temporary lock over 1 second, "Invalid
            // pin; Account locked" and "Invalid refresh_token" lock the entry and close the screen
            // with the key as reason; every other key only shows a snackbar.
            if (ServiceTools.equalsAny(errorCode, new String[]{"3000005", "3000004", "3000006"})) {
                // For example, a tarpit of 0 or 1 becomes 600 seconds and sets defaultLockActive;
                // a server tarpit of exactly 600 also sets it.
                if (tarpitSeconds <= 1) {
                    tarpitSeconds = DEFAULT_LOCK_SECONDS;
                }
                defaultLockActive = tarpitSeconds == DEFAULT_LOCK_SECONDS;
                setInputEnabled(false);
                lockFor(tarpitSeconds);
                listener.onClose(errorCode);
            } else {
                showErrorSnackbar(context, vh, LocalizedText.getTextByKey(errorCode));
            }
            // The pin is reset in both branches, so the next attempt starts from an empty pin.
            resetPin();
        }
    }

    private void onPinCheckFailed(Context context, PinEntryViewHolder vh, ServiceException exception) {
        dismissLoading();
        // A failed call has no server description, so "general" is passed to reach the default
        // error key.
        showErrorSnackbar(context, vh, LocalizedText.getTextByKey(mapErrorCode("general", 0)));
        resetPin();
    }

    private void onComfortFeatureChanged(CompoundButton button, boolean isChecked) {
        // Passing true marks a change made from the checkbox, which may be routed through a
        // confirmation overlay.
        setComfortFeatureEnabled(button.getContext(), isChecked, true);
    }

    private static void onComfortFeatureInfoClicked(PinEntryViewHolder vh, View v) {
        ComfortFeatureOverlay.showInfo((Activity) vh.getContext());
    }

    private void onComfortFeatureConfirmed(Context context, View v) {
        setComfortFeatureEnabled(context, true, false);
    }

    private void onComfortFeatureDeclined(Context context, View v) {
        setComfortFeatureEnabled(context, false, false);
    }

    private void onLockSnackbarDismissed() {
        // The lock snackbar lasts the remaining lock time, so its dismissal is treated as the end
        // of the lock and input is re-enabled.
        defaultLockActive = false;
        setInputEnabled(true);
    }

    private void onLoadingCancelled(DialogInterface dialog) {
        // Cancelling the loading dialog also cancels the pending pin request.
        cancel();
    }

    /*
        Pin handling
     */

    private void checkPin(PinEntryViewHolder vh) {
        Context context = vh.getContext();
        // Compares the current Clock time with the stored lock end. The request is sent only when
        // the time is strictly after the end; otherwise a lock snackbar is shown and the pin is
        // cleared without a server call.
        if (new Date(Clock.getInstance().currentTimeMillis()).after(getLockEndDate())) {
            showLoading(vh.getContext());
            // The callbacks capture this view holder and context; the result goes to onPinChecked
            // and a failure to onPinCheckFailed.
            pinRequest = ServiceLocator.authManager.async().checkPin(pin,
                    error -> onPinChecked(context, vh, error),
                    exception -> onPinCheckFailed(context, vh, exception));
        } else {
            setInputEnabled(false);
            showLockedSnackbar(context, vh, LocalizedText.getTextByKey("3000005"));
            resetPin();
        }
    }

    private Date getLockEndDate() {
        return new Date(Settings.getPinLockedUntil());
    }

    private void updateComfortFeatureViews(PinEntryViewHolder vh) {
        // The comfort option appears only when it is offered and four digits are entered; at other
        // times it stays INVISIBLE, keeping its layout space, and the no-pin link is shown
        // instead.
        if (comfortFeatureAvailable && pin.length() >= 4) {
            vh.comfortFeatureCheckBox.setVisibility(View.VISIBLE);
            vh.comfortFeatureCheckBox.setOnCheckedChangeListener(this::onComfortFeatureChanged);
            vh.comfortFeatureInfoButton.setVisibility(View.VISIBLE);
            vh.comfortFeatureInfoButton.setOnClickListener(v -> onComfortFeatureInfoClicked(vh, v));
            vh.noPinText.setVisibility(View.GONE);
        } else {
            vh.comfortFeatureCheckBox.setVisibility(View.INVISIBLE);
            vh.comfortFeatureInfoButton.setVisibility(View.INVISIBLE);
            vh.noPinText.setVisibility(View.VISIBLE);
        }
    }

    private void updatePinAccessibility(PinEntryViewHolder vh) {
        int length = pin.length();
        String description;
        // For example, with 1 digit the description asks for a "count" of 3 more; 3 digits use the
        // single-required text and 4 the full text.
        if (length == 4) {
            description = LocalizedText.getContentDescription(StringResources.cd_pin_input_circle_full);
        } else if (length == 3) {
            description = LocalizedText.getContentDescription(StringResources.cd_pin_input_circle_required);
        } else if (length < 3) {
            KeyValue[] values = KeyValue.ofSingle("count", "" + (4 - length));
            description = LocalizedText.getFormattedContentDescription(StringResources.cd_pin_input_circle_multiple_required, values);
        } else {
            description = "";
        }
        vh.pinCirclesView.setContentDescription(description);
        // The description is also announced, so screen readers report each change straight away.
        vh.pinCirclesView.announceForAccessibility(description);
    }

    /**
     * Resets the circles directly on this holder, unlike resetPin, which relies on the adapter to
     * rebind.
     */
    private void clearPin(PinEntryViewHolder vh) {
        pin = "";
        for (ImageView circle : vh.pinCircles) {
            circle.setImageResource(DrawableIds.parental_pin_code_circle);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void resetPin() {
        pin = "";
        // Rebinding through the adapter redraws the circles and the confirm state from the now
        // empty pin; without an attached adapter only the field is cleared.
        if (getAttachedAdapter() != null) {
            getAttachedAdapter().notifyDataSetChanged();
        }
    }

    private void lockFor(int seconds) {
        // The end time comes from the AppUtils calendar, while lock checks read Clock.
        Calendar calendar = AppUtils.getServerCalendar();
        calendar.add(Calendar.SECOND, seconds);
        Settings.setPinLockedUntil(calendar.getTimeInMillis());
        Logger.debug("The user is blocked until:" + calendar.getTime());
    }

    private void setViewEnabled(View view, boolean enabled) {
        // Disabled views are dimmed to 40% opacity as well as made non-interactive.
        view.setAlpha(enabled ? 1.0F : 0.4F);
        view.setEnabled(enabled);
    }

    private void setCircleImage(PinEntryViewHolder vh, int index, int imageResId) {
        vh.pinCircles.get(index).setImageResource(imageResId);
    }

    // Enabling from the checkbox may first ask the user for confirmation
    @SuppressLint("NotifyDataSetChanged")
    private void setComfortFeatureEnabled(Context context, boolean enabled, boolean fromUser) {
        // Only a user-initiated enable while the info setting is on shows the overlay and returns
        // early. Confirming or declining calls back with fromUser false, so the overlay does not
        // reopen and the choice is applied directly.
        if (enabled && fromUser && AppSettings.isParentalControlShowComfortInfo()) {
            ComfortFeatureOverlay.showConfirmation((Activity) context,
                    v -> onComfortFeatureConfirmed(context, v),
                    v -> onComfortFeatureDeclined(context, v));
            return;
        }
        comfortFeatureEnabled = enabled;
        ParentalControl.getInstance().setComfortMode(enabled);
        RecyclerView.Adapter<?> attachedAdapter = getAttachedAdapter();
        if (attachedAdapter != null) {
            // Rebinding makes the checkbox show the new state; onBindViewHolder sets it while its
            // listener is detached.
            attachedAdapter.notifyDataSetChanged();
        }
    }

    private void showLockedSnackbar(Context context, PinEntryViewHolder vh, String text) {
        clearPin(vh);
        // Remaining lock time in milliseconds; if the lock has already run out, the snackbar keeps
        // its default duration.
        long remaining = Settings.getPinLockedUntil() - Clock.getInstance().currentTimeMillis();
        Snackbar.Builder builder = createErrorSnackbar(context, text).dismissListener(() -> onLockSnackbarDismissed());
        if (remaining > 0L) {
            builder.duration(remaining);
        }
        builder.show();
    }

    private void showErrorSnackbar(Context context, PinEntryViewHolder vh, String text) {
        clearPin(vh);
        createErrorSnackbar(context, text).show();
    }

    private void showLoading(Context context) {
        // A dialog that is still open is reused, so repeated confirms do not stack dialogs.
        if (loadingDialog != null && !loadingDialog.isDismissed()) {
            return;
        }
        dismissLoading();
        loadingDialog = new ProgressDialogFragment().showProgress(context);
        loadingDialog.setCancelListener(this::onLoadingCancelled);
    }

    protected void openPinReset(Activity activity, CustomTabsIntent tabIntent, Uri uri) {
        tabIntent.intent.setData(uri);
        if (AppUtils.isActivityAlive(activity)) {
            activity.startActivityForResult(tabIntent.intent, 104, tabIntent.startAnimationBundle);
        } else {
            Logger.warn("WebViewActivity", "Parent activity is already dismissed.");
        }
    }

    /*
        Module
     */

    @Override
    public void onBindViewHolder(PinEntryViewHolder vh) {
        if (!AppUtils.isTablet()) {
            // On phones the item is stretched to the full screen height taken from the system
            // display metrics.
            vh.itemView.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        vh.titleText.setText(LocalizedText.getResourceText(StringResources.parental_control_title));
        vh.noPinText.setText(LocalizedText.getResourceText(StringResources.parental_control_no_pin));
        vh.messageText.setText(message);
        vh.comfortFeatureCheckBox.setText(LocalizedText.getResourceText(StringResources.parental_control_section_comfort_feature_option));
        // The listener is detached before setChecked so that restoring the state does not trigger
        // onComfortFeatureChanged; updateComfortFeatureViews reattaches it when the option is
        // shown.
        vh.comfortFeatureCheckBox.setOnCheckedChangeListener(null);
        vh.comfortFeatureCheckBox.setChecked(comfortFeatureEnabled);
        setViewEnabled(vh.confirmButton, pin.length() == 4);

        // Restore the circles of the digits entered so far
        int filledCount = Math.min(pin.length(), 4);
        for (int i = 0; i < filledCount; i++) {
            setCircleImage(vh, i, i < pin.length() ? DrawableIds.parental_pin_code_filled_circle : DrawableIds.parental_pin_code_circle);
        }
        updatePinAccessibility(vh);
        updateComfortFeatureViews(vh);

        inputViews.addAll(vh.digitButtons);
        inputViews.add(vh.backspaceButton);
        inputViews.add(vh.confirmButton);

        for (TextView digitButton : vh.digitButtons) {
            digitButton.setOnClickListener(v -> onDigitClicked(digitButton, vh, v));
        }
        vh.backspaceButton.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_pin_backspace));
        vh.backspaceButton.setOnClickListener(v -> onBackspaceClicked(vh, v));
        vh.confirmButton.setOnClickListener(v -> onConfirmClicked(vh, v));
        vh.closeButton.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_overlay_close));
        vh.closeButton.setOnClickListener(this::onCloseClicked);
        vh.noPinText.setOnClickListener(v -> onNoPinClicked(vh, v));

        // A lock stored by an earlier attempt is applied again on every bind, so reopening the
        // screen keeps the inputs disabled; the message depends on whether the default duration
        // was used.
        if (isPinLocked()) {
            setInputEnabled(false);
            showLockedSnackbar(vh.getContext(), vh, defaultLockActive
                    ? LocalizedText.getResourceText(StringResources.pin_locked_message)
                    : LocalizedText.getTextByKey("3000005"));
        }

        // On API 35 and later, phones get top padding equal to the top inset and every device gets
        // bottom padding equal to the navigation bar height; earlier versions get no padding.
        int topPadding = AppUtils.isTablet() || Build.VERSION.SDK_INT < 35 ? 0 : WindowInsetsManager.getTopInset();
        int bottomPadding = Build.VERSION.SDK_INT >= 35 ? WindowInsetsManager.getBottomNavigationHeight() : 0;
        vh.contentView.setPadding(0, topPadding, 0, bottomPadding);
    }

    @Override
    public PinEntryViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new PinEntryViewHolder(moduleView);
    }

    @Override
    public void cancel() {
        // The handle is cleared after cancelling, so a second call does nothing.
        if (pinRequest != null) {
            pinRequest.cancel();
            pinRequest = null;
        }
    }

    /*
     Interfaces
     */

    public interface Listener {
        void onClose(String reason);

        void onPinVerified(boolean verified);
    }
}
