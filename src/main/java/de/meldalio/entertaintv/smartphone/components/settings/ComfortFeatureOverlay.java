/*
 * A full-screen overlay that explains the parental-control comfort feature, in two modes. showInfo
 * opens it as information only, with no switch. showConfirmation adds confirm and cancel callbacks
 * and a switch that stores whether the info should be shown again. Both paths finish in
 * showInternal, which sets the shared id, title, message and layout and turns off the close button
 * and the back press. isConfirmed tells a confirm apart from any other close, so the cancel
 * callback runs only when confirm was not pressed.
 */
package de.meldalio.entertaintv.smartphone.components.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.OverlayId;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

@SuppressLint("ViewConstructor")
public class ComfortFeatureOverlay extends FullScreenOverlay
{
    /**
     * When true, the switch is hidden and the button handlers from the base overlay are left in
     * place.
     */
    private boolean infoOnly;
    /**
     * Set by the OK handler before animateOut runs, so the override does not also report a cancel.
     */
    private boolean isConfirmed;

    @Nullable
    private View.OnClickListener onConfirmListener;
    @Nullable
    private View.OnClickListener onCancelListener;

    private SwitchCompat switchView;

    public ComfortFeatureOverlay(Builder builder)
    {
        super(builder);

        this.infoOnly = builder.infoOnly;
        this.onConfirmListener = builder.onConfirmationListener;
        this.onCancelListener = builder.onCancelListener;
    }

    public static void showConfirmation(final Activity activity, final View.OnClickListener onConfirmationButtonClick, final View.OnClickListener onCancelButtonClick)
    {
        showInternal(new Builder(activity).infoOnly(false)
                .onConfirmationListener(onConfirmationButtonClick)
                .onCancelListener(onCancelButtonClick)
                .showBack(false)
                .statusBarHiddenOnOpen(false)
                .buttonOkText(LocalizedText.getResourceText(StringResources.common_confirm))
                .buttonCancelText(LocalizedText.getResourceText(StringResources.common_cancel)));
    }

    public static void showInfo(final Activity activity)
    {
        showInternal(new Builder(activity).infoOnly(true)
                .statusBarHiddenOnOpen(false)
                .showBack(true));
    }

    private static void showInternal(final FullScreenOverlay.Builder builder)
    {
        // With showClose false and disallowBackPress true, the overlay is left through its own
        // buttons or back control.
        builder.id(OverlayId.COMFORT_FEATURE).content(LocalizedText.getResourceText(StringResources.parental_control_comfort_info_message))
                .title(LocalizedText.getResourceText(StringResources.parental_control_comfort_info_title))
                .showClose(false)
                .disallowBackPress(true)
                .layoutResId(LayoutIds.comfort_feature_overlay)
                .show();
    }

    /**
     * Runs on every close that reaches animateOut. Without a prior confirm, it reports a cancel
     * with buttonCancel as the view. In info mode no cancel listener is set, so nothing is called.
     */
    @Override
    protected void animateOut(final boolean animate)
    {
        super.animateOut(animate);

        if (!isConfirmed && onCancelListener != null)
        {
            onCancelListener.onClick(buttonCancel);
        }
    }

    @Override
    protected void setUpViews(@NonNull final FullScreenOverlay.Builder builder)
    {
        super.setUpViews(builder);

        switchView = findViewById(ViewIds.switchView);

        if (infoOnly)
        {
            switchView.setVisibility(GONE);
        }
        else
        {
            switchView.setVisibility(VISIBLE);
            // The stored setting means "show the info", so the switch shows its inverse: checked
            // means do not show again.
            switchView.setChecked(!AppSettings.isParentalControlShowComfortInfo());
            switchView.setText(LocalizedText.getResourceText(StringResources.parental_control_comfort_info_do_not_show_option));

            // Order matters: the flag is set, then the switch is saved, then the overlay closes,
            // and only then does the confirm callback run.
            buttonOk.setOnClickListener(v -> {
                isConfirmed = true;

                AppSettings.setParentalControlShowComfortInfo(!switchView.isChecked());

                animateOut(false);

                if (onConfirmListener != null)
                {
                    onConfirmListener.onClick(buttonOk);
                }
            });

            // Only closes the overlay. animateOut then fires the cancel listener because
            // isConfirmed is still false.
            buttonCancel.setOnClickListener(v -> animateOut(false));
        }
    }

    /**
     * Adds the mode flag and the two callbacks to the base builder. The overlay's constructor
     * reads them from here.
     */
    public static class Builder extends FullScreenOverlay.Builder
    {
        boolean            infoOnly;
        View.OnClickListener onConfirmationListener;
        View.OnClickListener onCancelListener;

        public Builder(final Activity activity)
        {
            super(activity);
        }

        public Builder infoOnly(final boolean infoOnly)
        {
            this.infoOnly = infoOnly;
            return this;
        }

        public Builder onCancelListener(final View.OnClickListener onCancelListener)
        {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder onConfirmationListener(final View.OnClickListener onConfirmationListener)
        {
            this.onConfirmationListener = onConfirmationListener;
            return this;
        }
    }
}
