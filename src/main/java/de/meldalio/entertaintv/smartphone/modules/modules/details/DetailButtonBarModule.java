/*
 * Abstract base for a row of circular action buttons on a detail page; subclasses supply the
 * actions, the click listener and cancel(). On each bind it fills or hides the buttons according
 * to the actions. When the measured width or the action count has changed, it searches for the
 * largest label size, from 14 sp down to 9 sp, at which all the buttons fit. It then places the
 * buttons side by side. It also holds an optional pending Cancellable and a progress dialog whose
 * cancellation calls cancel().
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.components.CircleActionButtonView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import app.details.ProgressDialogFragment;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import hu.sydator.commons.widgets.modular.Module;
import holders.CircleButtonsViewHolder;

import hu.sydator.commons.widgets.modular.ModuleView;

import hu.sydator.commons.threading.Cancellable;

import java.util.List;

public abstract class DetailButtonBarModule extends Module<CircleButtonsViewHolder> implements Cancellable {

    /**
     * Each action pairs a label string with an icon; the background is the standard circle unless
     * the three-argument constructor supplies another, as REMOVE_FROM_FAVORITE does.
     */
    public enum Action {
        DOWNLOAD(R.string.details_button_download, R.drawable.ic_download),
        SHIFT_TO_TV(R.string.details_button_shift_to_tv, R.drawable.ic_shift_to_stb_full),
        TRAILER(R.string.details_button_trailer, R.drawable.ic_player_play),
        ADD_TO_FAVORITE(R.string.details_button_merken, R.drawable.ic_pin_inactive),
        REMOVE_FROM_FAVORITE(R.string.details_button_merken, R.drawable.ic_pin_active, R.drawable.detail_circle_button_background_selected),
        ON_TV(R.string.details_button_im_tv, R.drawable.ic_on_tv);

        int textResId;
        int iconResId;
        int backgroundResId = R.drawable.detail_circle_button_background;

        Action(int textResId, int iconResId) {
            this.textResId = textResId;
            this.iconResId = iconResId;
        }

        Action(int textResId, int iconResId, int backgroundResId) {
            this.textResId = textResId;
            this.iconResId = iconResId;
            this.backgroundResId = backgroundResId;
        }
    }

    protected Activity activity;
    protected int backgroundColor = Color.TRANSPARENT;
    /**
     * Pending operation set by subclasses; cancelPending cancels it and clears it, so repeat calls
     * do nothing.
     */
    protected Cancellable cancelable;
    protected ProgressDialogFragment dialog;

    /**
     * Measured view width used by the last size fit; a different width on bind triggers a refit.
     */
    protected int lastMeasuredWidth;
    /**
     * Button widths in pixels, indexed like getActions(); layoutButtons reads them, so fitTextSize
     * must have run for the current action count.
     */
    protected float[] buttonWidths;
    /**
     * Width of the first label at the chosen size; layoutButtons uses it to shift the row.
     */
    protected float firstLabelWidth;
    protected float titleSize = 14f;

    public DetailButtonBarModule(Activity activity) {
        this.activity = activity;
    }

    protected void layoutButtons(CircleButtonsViewHolder holder) {
        final int ACTION_COUNT = getActions().size();

        int currentPosition = holder.getContext().getResources().getDimensionPixelSize(R.dimen.details_side_margin);
        float circleDiameter = activity.getResources().getDimension(R.dimen.circle_action_button_width);

        // If the first label is smaller than the button diameter, compensate the side gap by this amount
        if (firstLabelWidth < circleDiameter) {
            // Example: a 16 px margin, a 48 px circle and a 30 px label shift the start by
            // (48-30)/2 = 9 px to 7 px; the result is clamped at 0.
            currentPosition = Math.max(0, (int)(currentPosition - (circleDiameter - firstLabelWidth) / 2f));
        }

        // Buttons past the action count get zero width; actions beyond the number of buttons are
        // not shown.
        for (int i = 0 ; i < holder.buttons.length ; i++) {
            CircleActionButtonView buttonView = holder.buttons[i];
            if (i < ACTION_COUNT) {
                buttonView.setTitleSize(titleSize);
                AppUtils.setViewWidth(buttonView, (int)buttonWidths[i]);
                buttonView.setX(currentPosition);
                // Buttons sit edge to edge, so each x is the margin plus the sum of the widths
                // before it.
                currentPosition += buttonWidths[i];
            }
            else
                AppUtils.setViewWidth(buttonView, 0);
        }
    }

    protected void fitTextSize(float size) {
        final Resources res = activity.getResources();

        TextPaint paint = new TextPaint();
        // The size is in sp and is converted to pixels, so it follows the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, res.getDisplayMetrics()));

        float circleDiameter = res.getDimension(R.dimen.circle_action_button_width);

        final int ACTION_COUNT = getActions().size();
        // Available width is the measured width minus the side margin on both sides.
        float width = (float) (lastMeasuredWidth - 2 * res.getDimensionPixelSize(R.dimen.details_side_margin));
        float currentWidth = 0f;
        // The running maximum starts at the circle diameter, so no button is narrower than its
        // circle.
        float currentRequiredWidth = circleDiameter;
        buttonWidths = new float[ACTION_COUNT];

        for (int i = 0; i < ACTION_COUNT; i++) {
            float textBounds = paint.measureText(LocalizedText.getResourceText(getActions().get(i).textResId));
            float requiredWidth = Math.max(currentRequiredWidth, textBounds);
            if (i == 0) {
                firstLabelWidth = textBounds;
            }

            // All buttons share the widest width so far. Example: with a 48 px circle and labels
            // of 40 and 60 px, button 0 takes 48; label 60 then widens button 0 by 12, giving a
            // total of 60, and adding button 1 makes 120.
            if (requiredWidth > currentRequiredWidth) {
                // Button wider than the current maximum, widen all preceding buttons
                for (int j = i - 1 ; j >= 0 ; j--) {
                    currentWidth += Math.max(requiredWidth - buttonWidths[j], 0f);
                    buttonWidths[j] = requiredWidth;
                }
                currentRequiredWidth = requiredWidth;
            }

            buttonWidths[i] = requiredWidth;
            currentWidth += requiredWidth;
        }

        // The size shrinks 1 sp per recursive call until the row fits or the size reaches 9. The 9
        // sp result is kept even if still too wide, and the last call leaves buttonWidths and
        // firstLabelWidth matching titleSize.
        if (currentWidth > width && size > 9) {
            fitTextSize(size - 1);
        }
        else
            titleSize = size;

    }

    protected void cancelPending() {
        if (cancelable != null) {
            cancelable.cancel();
            cancelable = null;
        }
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismissProgress();
            dialog = null;
        }
    }

    protected abstract List<Action> getActions();
    protected abstract View.OnClickListener getClickListener();

    @Override
    public void onBindViewHolder(CircleButtonsViewHolder holder) {
        holder.container.setBackgroundColor(backgroundColor);
        bindActions(holder);

        int newWidth = holder.measuredView.getMeasuredWidth();

        // Widths are recomputed, starting again at 14 sp, only on the first bind or when the
        // measured width or the number of actions changes.
        if (buttonWidths == null || newWidth != lastMeasuredWidth || buttonWidths.length != getActions().size()) {
            lastMeasuredWidth = newWidth;

            fitTextSize(14f);
        }

        layoutButtons(holder);
    }

    @Override
    public CircleButtonsViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new CircleButtonsViewHolder(moduleView);
    }

    protected void bindActions(CircleButtonsViewHolder holder) {
        List<Action> actionsToShow = getActions();
        ViewGroup.LayoutParams containerLayoutParams = holder.container.getLayoutParams();
        // With no actions the container collapses to zero height and the buttons are left
        // untouched.
        containerLayoutParams.height = AppUtils.isEmptyCollection(actionsToShow) ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.container.setLayoutParams(containerLayoutParams);

        if (!AppUtils.isEmptyCollection(actionsToShow)) {
            // Update visibility of the button based on which actions are to be shown
            for (int i = 0; i < holder.buttons.length; i++) {
                CircleActionButtonView buttonView = holder.buttons[i];

                if (i < actionsToShow.size()) {
                    Action action = actionsToShow.get(i);

                    buttonView.setTitle(LocalizedText.getResourceText(action.textResId));
                    buttonView.setImage(action.iconResId);
                    buttonView.setImageBackground(action.backgroundResId);
                    buttonView.setVisibility(View.VISIBLE);
                    buttonView.setOnClickListener(getClickListener());
                    // The tag carries the Action, so the shared click listener can tell which
                    // button was pressed.
                    buttonView.setTag(action);

                    if (action == Action.REMOVE_FROM_FAVORITE) {
                        // The remove-from-favourite icon takes the override colour, or
                        // accentDarker by default; all other icons are tinted white.
                        buttonView.setImageTint(AgeRatingOverride.getInstance().getValueOrDefault(holder.getContext().getColor(R.color.accentDarker)));
                        buttonView.setContentDescription("removeFromFavorite");
                    }
                    else {
                        buttonView.setImageTint(Color.WHITE);
                        if (action == Action.ADD_TO_FAVORITE)
                            buttonView.setContentDescription("addToFavorite");
                        else
                            buttonView.setContentDescription("");
                    }
                }
                else {
                    // The tag and listener are cleared, so an unused button cannot trigger a stale
                    // action.
                    buttonView.setVisibility(View.INVISIBLE);
                    buttonView.setTag(null);
                    buttonView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Returns this for chaining; the colour applies on the next bind.
     */
    public DetailButtonBarModule setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    protected void showMessage(String message) {
        if (AppUtils.isActivityAlive(activity))
            Snackbar.message(activity, message);
    }

    protected void showDialog() {
        // A dialog still showing is kept, so at most one progress dialog is open; a dismissed one
        // is replaced.
        if (dialog != null && !dialog.isDismissed())
            return;

        dismissDialog();
        dialog = new ProgressDialogFragment();
        dialog.showProgress(activity);
        // Cancelling the dialog calls the module's cancel().
        dialog.setCancelListener(dialogInterface -> cancel());
    }

    @Override
    public abstract void cancel();
}
