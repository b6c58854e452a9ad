/*
 * First step of the in-app rating prompt: a full-screen overlay offering a positive answer, a
 * negative answer or "not now". Either answer closes it and opens RatingFeedbackOverlay with the
 * matching flag. "Not now" defers the prompt by 60 days and closes it. Callers can observe the
 * overlay through the layout status listener passed to show.
 */
package de.meldalio.entertaintv.smartphone.components.rating;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.OverlayId;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

public class RatingOverlay extends FullScreenOverlay {
    private LinearLayout linearLayoutPositive, linearLayoutNegative;
    private TextView textViewNegativeText, textViewNotNow, textViewPositiveText;

    public RatingOverlay(Builder builder) {
        super(builder);
    }

    /**
     * Built with the base FullScreenOverlay.Builder, since this overlay needs no extra builder
     * state.
     */
    public static void show(final Activity context, final OnLayoutStatusChangeListener listener) {
        new FullScreenOverlay.Builder(context)
                .id(OverlayId.RATING)
                .content(LocalizedText.getResourceText(StringResources.rating_message))
                .contentGravity(Gravity.CENTER)
                .title(LocalizedText.getResourceText(StringResources.rating_title))
                .layoutStatusChangeListener(listener)
                .layoutResId(LayoutIds.rating_overlay)
                .show();
    }

    @Override
    protected void setUpViews(final FullScreenOverlay.Builder builder) {
        super.setUpViews(builder);

        // These ids must exist in the rating_overlay layout set in show; otherwise findViewById
        // returns null and the setText calls below fail.
        linearLayoutPositive = findViewById(ViewIds.linearLayoutPositive);
        linearLayoutNegative = findViewById(ViewIds.linearLayoutNegative);
        textViewNotNow = findViewById(ViewIds.textViewNotNow);
        textViewNegativeText = findViewById(ViewIds.textViewNegativeText);
        textViewPositiveText = findViewById(ViewIds.textViewPositiveText);

        textViewNotNow.setText(LocalizedText.getResourceText(StringResources.rating_not_now));
        textViewPositiveText.setText(LocalizedText.getResourceText(StringResources.rating_positive_button));
        textViewNegativeText.setText(LocalizedText.getResourceText(StringResources.rating_negative_button));

        // The answer buttons do not defer the prompt themselves; the deferral happens when the
        // feedback overlay's OK button is pressed.
        linearLayoutPositive.setOnClickListener(v -> {
            animateOut(false);
            RatingFeedbackOverlay.show((Activity) v.getContext(), true);
        });

        linearLayoutNegative.setOnClickListener(v -> {
            animateOut(false);
            RatingFeedbackOverlay.show((Activity) v.getContext(), false);
        });

        // The deferral is recorded before the overlay closes.
        textViewNotNow.setOnClickListener(v -> {
            AppUtils.deferPromptDays(60);
            animateOut(false);
        });
    }
}
