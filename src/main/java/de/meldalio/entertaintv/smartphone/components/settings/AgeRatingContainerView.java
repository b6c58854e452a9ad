/*
 * A five-step age rating selector, built from five item views joined by four connector lines
 * inflated from one layout. Tapping a step goes through pick to setAgeRating, which locks each
 * step whose rating the chosen one is less than and dims every line that leads to a locked step.
 * Picking 16 or 18 while that step is locked first opens a confirmation sheet, and only its
 * confirm action calls pick again with forceUnlock set. The listener is told only when
 * setAgeRating returns true. The view's context must be an Activity, because confirmUnlock casts
 * it to one.
 */
package de.meldalio.entertaintv.smartphone.components.settings;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.meldalio.entertaintv.smartphone.model.settings.AgeRating;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

public class AgeRatingContainerView extends ConstraintLayout
{
    /**
     * Called after a tapped step's rating is applied (for 16 or 18 once confirmed), with that rating.
     */
    public interface OnRatingChangedListener
    {
        void onRatingChanged(AgeRating ageRating);
    }

    /**
     * Steps in ascending order, wired in init to the ratings 0, 6, 12, 16 and 18.
     */
    private AgeRatingItemView itemView1;
    private AgeRatingItemView itemView2;
    private AgeRatingItemView itemView3;
    private AgeRatingItemView itemView4;
    private AgeRatingItemView itemView5;

    /**
     * Each lineViewN takes its alpha from the lock state of the step after it, itemView N+1.
     */
    private View              lineView1;
    private View              lineView2;
    private View              lineView3;
    private View              lineView4;
    /**
     * Stays null until setListener is called, so pick checks it before each use.
     */
    @Nullable
    private OnRatingChangedListener listener;

    public AgeRatingContainerView(final Context context)
    {
        this(context, null);
    }

    public AgeRatingContainerView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The other constructors end here, so the layout is inflated and the listeners are wired
     * during construction.
     */
    public AgeRatingContainerView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * The cast of getContext fails with a ClassCastException outside an Activity. The message
     * fills its "age" key with the plain number, for example "16". Confirming calls pick with
     * forceUnlock true, which skips the lock check, applies the rating and notifies the listener.
     */
    private void confirmUnlock(AgeRating ageRating)
    {
        DialogUtils.showConfirmSheet((Activity) getContext(), // @formatter:off
                LocalizedText.getResourceText(StringResources.parental_control_confirmation_age_rating_title),
                LocalizedText.getFormattedResource(StringResources.parental_control_confirmation_age_rating_message,
                        KeyValue.ofSingle("age", ageRating.getRating() + "")),
                LocalizedText.getResourceText(StringResources.common_cancel),
                LocalizedText.getResourceText(StringResources.common_confirm), false, null, (view) -> pick(ageRating, true)); // @formatter:on
    }

    private void init()
    {
        // With attachToRoot set to true, the layout's children become children of this view, which
        // the findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(LayoutIds.age_rating_container, this, true);

        itemView1 = findViewById(ViewIds.ageRatingView1);
        itemView2 = findViewById(ViewIds.ageRatingView2);
        itemView3 = findViewById(ViewIds.ageRatingView3);
        itemView4 = findViewById(ViewIds.ageRatingView4);
        itemView5 = findViewById(ViewIds.ageRatingView5);

        lineView1 = findViewById(ViewIds.viewLine1);
        lineView2 = findViewById(ViewIds.viewLine2);
        lineView3 = findViewById(ViewIds.viewLine3);
        lineView4 = findViewById(ViewIds.viewLine4);

        // Taps pass forceUnlock as false, so a tap on a locked 16 or 18 step leads to the
        // confirmation instead of applying at once.
        setListener(itemView1, AgeRating.AGE_0);
        setListener(itemView2, AgeRating.AGE_6);
        setListener(itemView3, AgeRating.AGE_12);
        setListener(itemView4, AgeRating.AGE_16);
        setListener(itemView5, AgeRating.AGE_18);

        // Each label is the rating's number as text, for example "12".
        setTexts();
    }

    /**
     * Dims to 40% alpha with the same interpolator and duration as AgeRatingItemView, so a line
     * fades in step with its item.
     */
    private void setLineEnabled(final View view, final boolean enabled)
    {
        view.animate()
                .alpha(enabled ? 1 : 0.4F)
                .setInterpolator(AgeRatingItemView.INTERPOLATOR)
                .setDuration(AgeRatingItemView.ANIM_DURATION)
                .start();
    }

    private void setListener(final AgeRatingItemView view, final AgeRating ageRating)
    {
        view.setOnClickListener(v -> pick(ageRating, false));
    }

    private void pick(final AgeRating ageRating, final boolean forceUnlock)
    {
        if (setAgeRating(ageRating, forceUnlock) && listener != null)
        {
            listener.onRatingChanged(ageRating);
        }
    }

    private void setRatingText(final AgeRatingItemView view, final AgeRating rating)
    {
        view.setText(rating.getRating() + "");
    }

    private void setTexts()
    {
        setRatingText(itemView1, AgeRating.AGE_0);
        setRatingText(itemView2, AgeRating.AGE_6);
        setRatingText(itemView3, AgeRating.AGE_12);
        setRatingText(itemView4, AgeRating.AGE_16);
        setRatingText(itemView5, AgeRating.AGE_18);
    }

    /**
     * Unless forceUnlock is set, picking 16 or 18 while that step is locked only opens the
     * confirmation, changes no state and gives false. Lower steps, or a step already unlocked, apply at once.
     */
    public boolean setAgeRating(final AgeRating ageRating, final boolean forceUnlock)
    {
        // The check reads the lock state from before this call. If 12 is current, then 16 and 18
        // are locked: tapping 18 opens the sheet, while tapping 6 applies at once. If 16 is
        // already unlocked, tapping it applies directly.
        if (!forceUnlock && (itemView4.isLocked() && ageRating.isEqualTo(AgeRating.AGE_16) ||
                             itemView5.isLocked() && ageRating.isEqualTo(AgeRating.AGE_18)))
        {
            confirmUnlock(ageRating);
            return false;
        }

        // For a choice of 12, steps 16 and 18 become locked and 0, 6 and 12 stay open.
        itemView1.setLocked(ageRating.isLessThan(AgeRating.AGE_0));
        itemView2.setLocked(ageRating.isLessThan(AgeRating.AGE_6));
        itemView3.setLocked(ageRating.isLessThan(AgeRating.AGE_12));
        itemView4.setLocked(ageRating.isLessThan(AgeRating.AGE_16));
        itemView5.setLocked(ageRating.isLessThan(AgeRating.AGE_18));

        setLineEnabled(lineView1, !itemView2.isLocked());
        setLineEnabled(lineView2, !itemView3.isLocked());
        setLineEnabled(lineView3, !itemView4.isLocked());
        setLineEnabled(lineView4, !itemView5.isLocked());
        return true;
    }

    /**
     * Replaces any earlier listener; pass null to stop the notifications.
     */
    public void setListener(@Nullable final OnRatingChangedListener listener)
    {
        this.listener = listener;
    }
}
