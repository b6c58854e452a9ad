/*
 * Abstract detail-screen module that shows a row of circular action buttons, one for each
 * ButtonAction the subclass returns. On each bind, bindButtons fills in titles, icons, tints and
 * tags. When needed, the label text size and button widths are then fitted to the container width,
 * and layoutButtons places the buttons side by side. Subclasses supply the button list, the click
 * listener and the cancel logic. showDialog and dismissDialog manage one progress dialog whose
 * cancellation calls cancel(), and cancelTask cancels and clears the task field.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import de.meldalio.entertaintv.smartphone.components.CircleActionButtonView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;

import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ColorIds;

import app.detail.modules.DetailsModule;
import app.details.ProgressDialogFragment;
import holders.CircleButtonsViewHolder;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.List;

/**
 * Module displaying a row of button in the detail view screen.
 */
public abstract class DetailsActionsModule extends DetailsModule<CircleButtonsViewHolder> implements Cancellable {
    /**
     * Each action pairs a label string with an icon; ADD_TO_FAVORITE and REMOVE_FROM_FAVORITE
     * share a label and differ by icon and by the selected background that only
     * REMOVE_FROM_FAVORITE uses.
     */
    public enum ButtonAction {
        DOWNLOAD(StringResources.details_button_download, DrawableIds.ic_download),
        SHIFT_TO_TV(StringResources.details_button_shift_to_tv, DrawableIds.ic_shift_to_stb_full),
        TRAILER(StringResources.details_button_trailer, DrawableIds.ic_player_play),
        ADD_TO_FAVORITE(StringResources.details_button_merken, DrawableIds.ic_pin_inactive),
        REMOVE_FROM_FAVORITE(StringResources.details_button_merken, DrawableIds.ic_pin_active, DrawableIds.detail_circle_button_background_selected),
        ON_TV(StringResources.details_button_im_tv, DrawableIds.ic_on_tv);

        @StringRes
        int textResId;

        @DrawableRes
        int iconResId;

        /**
         * The field initializer runs before either constructor body, so this default holds unless
         * the three-argument constructor overwrites it.
         */
        @DrawableRes
        int backgroundResId = DrawableIds.detail_circle_button_background;

        ButtonAction(@StringRes int textResId, @DrawableRes int iconResId) {
            this.textResId = textResId;
            this.iconResId = iconResId;
        }

        ButtonAction(@StringRes int textResId, @DrawableRes int iconResId, int backgroundResId) {
            this.textResId = textResId;
            this.iconResId = iconResId;
            this.backgroundResId = backgroundResId;
        }
    }

    protected Cancellable task;

    protected ProgressDialogFragment dialog;

    protected Activity activity;

    protected int backgroundColor = Color.TRANSPARENT;

    /**
     * Container width in pixels used for the last fit; a change makes onBindViewHolder refit.
     */
    protected int viewWidth;

    /**
     * Label size in sp chosen by the last fitTextSize run; it starts at 14 and can drop as low as
     * 9.
     */
    protected float textSize = 14;

    /**
     * Measured pixel width of the first label at the fitted size, used by layoutButtons to shift
     * where the row starts.
     */
    protected float firstLabelWidth;

    protected float maxButtonWidth;

    /**
     * Pixel width of each visible button from the last fit; fitTextSize leaves all entries equal.
     */
    protected float[] buttonWidths;

    public DetailsActionsModule(Activity activity) {
        this.activity = activity;
    }

    abstract protected List<ButtonAction> getButtons();

    @Override
    public abstract void cancel();

    abstract protected View.OnClickListener getClickListener();

    /**
     * Registered as the dialog's cancel listener, so cancelling the dialog stops the module's work
     * through the subclass cancel().
     */
    private void onDialogDismissed(DialogInterface dialog) {
        cancel();
    }

    protected void showMessage(String message) {
        // Drops the message when the activity is no longer alive.
        if (AppUtils.isActivityAlive(activity)) {
            Snackbar.message(activity, message);
        }
    }

    protected void showDialog() {
        // Keep the current dialog while it is still showing.
        if (dialog != null && !dialog.isDismissed()) {
            return;
        }

        // Reached when there is no dialog or the old one was dismissed; this clears the stale
        // reference before a new dialog is shown.
        dismissDialog();

        dialog = new ProgressDialogFragment()
                .showProgress(activity);

        dialog.setCancelListener(this::onDialogDismissed);
    }

    /**
     * Places the first getButtons().size() buttons left to right from the side margin using
     * buttonWidths, and collapses the remaining holder buttons to zero width; buttonWidths must
     * already be fitted for the current button count.
     */
    protected void layoutButtons(CircleButtonsViewHolder holder) {
        int buttonCount = getButtons().size();

        Resources resources = holder.getContext().getResources();
        int sideMargin = resources.getDimensionPixelSize(DimenResources.details_side_margin);
        float minimumButtonWidth = activity.getResources().getDimension(DimenResources.circle_action_button_width);
        // A first label narrower than the minimum button width shrinks the margin by half the gap,
        // never below 0; e.g. margin 16, button 80 and label 60 give 16 - 10 = 6.
        if (firstLabelWidth < minimumButtonWidth) {
            sideMargin = Math.max(0, (int) (sideMargin - ((minimumButtonWidth - firstLabelWidth) / 2f)));
        }

        int x = sideMargin;
        for (int i = 0; i < holder.buttons.length; i++) {
            CircleActionButtonView button = holder.buttons[i];
            if (i < buttonCount) {
                button.setTitleSize(textSize);
                AppUtils.setViewWidth(button, (int) buttonWidths[i]);
                button.setX(x);
                x += buttonWidths[i];
            } else {
                AppUtils.setViewWidth(button, 0);
            }
        }
    }

    /**
     * Measures each label at the given sp size and makes every button as wide as the widest label,
     * but at least the minimum button width. If the total exceeds the container width minus both
     * side margins, it retries one sp smaller. At 9 sp it keeps the result even if it does not
     * fit.
     */
    protected void fitTextSize(float textSize) {
        Resources resources = activity.getResources();
        Paint paint = new TextPaint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, resources.getDisplayMetrics()));
        float minimumButtonWidth = resources.getDimension(DimenResources.circle_action_button_width);
        int buttonCount = getButtons().size();
        float availableWidth = viewWidth - resources.getDimensionPixelSize(DimenResources.details_side_margin) * 2f;

        buttonWidths = new float[buttonCount];
        float requiredWidth = 0;
        float maxWidth = minimumButtonWidth;
        for (int i = 0; i < buttonCount; ++i) {
            String text = LocalizedText.getResourceText(getButtons().get(i).textResId);
            float width = paint.measureText(text);
            // minimumButtonWidth is raised whenever a wider label appears, so maxWidth is the
            // running maximum, not just this label's width.
            maxWidth = Math.max(minimumButtonWidth, width);

            if (i == 0) {
                firstLabelWidth = width;
            }

            // A wider label widens every earlier button to match and adds the difference to
            // requiredWidth; e.g. minimum 80 and labels 60, 100, 70 give widths 80, then 100, 100,
            // then 100, 100, 100, with requiredWidth 300.
            if (maxWidth > minimumButtonWidth) {
                for (int j = i - 1; j >= 0; --j) {
                    requiredWidth += Math.max(maxWidth - buttonWidths[j], 0);
                    buttonWidths[j] = maxWidth;
                }
                minimumButtonWidth = maxWidth;
            }

            buttonWidths[i] = maxWidth;
            requiredWidth += maxWidth;
        }

        // The textSize > 9 check bounds the recursion: starting from 14 it runs at most six times.
        if (requiredWidth > availableWidth && textSize > 9) {
            // Does not fit, decrement text size and try again.
            fitTextSize(textSize - 1);
        } else {
            // Everything fits for this text size.
            this.textSize = textSize;
            // Records the common button width for the accepted size.
            this.maxButtonWidth = maxWidth;
        }
    }

    @Override
    public void onBindViewHolder(CircleButtonsViewHolder holder) {

        // The background is applied on every bind, so setBackgroundColor takes effect at the next
        // bind.
        holder.itemView.setBackgroundColor(backgroundColor);
        bindButtons(holder);

        // The text is refitted only on the first bind, after the container width changes or when
        // the number of buttons changes. Otherwise the last size and widths are reused.
        final int width = holder.container.getMeasuredWidth();
        if (buttonWidths == null || width != viewWidth || buttonWidths.length != getButtons().size()) {
            viewWidth = width;
            // Always restarts from 14 sp, so a wider container can make the text grow again.
            fitTextSize(14);
        }

        layoutButtons(holder);
    }

    /**
     * Nulling the task after cancelling makes repeated calls do nothing.
     */
    protected void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Clearing the reference right after means dismissProgress runs at most once per dialog.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismissProgress();
            dialog = null;
        }
    }

    @Override
    public CircleButtonsViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new CircleButtonsViewHolder(moduleView);
    }

    protected void bindButtons(@NonNull final CircleButtonsViewHolder holder) {
        final List<ButtonAction> actions = getButtons();

        // Visibility
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // An empty button list collapses the row to zero height and returns before any button is
        // touched.
        layoutParams.height = AppUtils.isEmptyCollection(actions) ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setLayoutParams(layoutParams);

        if (AppUtils.isEmptyCollection(actions)) {
            return;
        }

        for (int i = 0; i < holder.buttons.length; i++) {
            final CircleActionButtonView button = holder.buttons[i];

            if (i < actions.size()) {
                ButtonAction action = actions.get(i);
                button.setTitle(LocalizedText.getResourceText(action.textResId));
                button.setImage(action.iconResId);
                button.setImageBackground(action.backgroundResId);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(getClickListener());
                // The tag carries the ButtonAction, so the one shared listener from
                // getClickListener can tell the buttons apart.
                button.setTag(action);

                // Only the two favorite buttons get fixed content descriptions; all others are set
                // to empty so a reused button keeps no earlier one.
                if (action == ButtonAction.REMOVE_FROM_FAVORITE) {
                    // tint the active favorite icon with the accent color
                    button.setImageTint(AgeRatingOverride.getInstance().getValueOrDefault(holder.getContext().getColor(ColorIds.accentDarker)));
                    button.setContentDescription("removeFromFavorite");
                } else {
                    // tint the icon white for any other button
                    button.setImageTint(Color.WHITE);
                    if (action == ButtonAction.ADD_TO_FAVORITE) {
                        button.setContentDescription("addToFavorite");
                    } else {
                        button.setContentDescription("");
                    }
                }


            } else {
                // Unused holder buttons lose their tag and listener, so clicking them fires no
                // action; layoutButtons also sets their width to 0.
                button.setVisibility(View.INVISIBLE);
                button.setTag(null);
                button.setOnClickListener(null);
            }
        }
    }

    /**
     * Returns this for chaining; the color is applied on the next bind.
     */
    public DetailsActionsModule setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
