/*
 * Full-screen overlay shown after the user answers the rating prompt. A positive answer opens the
 * app's store page and a negative one opens a pre-filled feedback email. The positive flag travels
 * from show through the Builder into the overlay and picks the texts, the icon and the OK button
 * action. Pressing OK in either case closes the overlay and defers the rating prompt by 180 days.
 */
package de.meldalio.entertaintv.smartphone.components.rating;

import app.core.ServiceLocator;

import app.core3.DeviceUtils;
import app.core3.SessionApplication;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import logging.Logger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.OverlayId;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

public class RatingFeedbackOverlay extends FullScreenOverlay {
    private static final String PACKAGE_NAME = "de.meldalio.entertaintv.smartphone";
    private static final String RATING_EMAIL = "contact@mailbox.example";
    private ImageView imageView;
    private boolean isPositive;

    public RatingFeedbackOverlay(Builder builder) {
        super(builder);
        // Copied from the builder, so isPositive must be set on the Builder before show is called.
        isPositive = builder.isPositive;
    }

    /**
     * Tries the store app URI first. If no activity can handle it, it falls back to the same
     * details page over http.
     */
    private void rateApp(final Activity context) {
        Uri uri = Uri.parse("market://details?id=" + PACKAGE_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // No history and a new document in a separate task keep the store page out of this app's
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // In case the market:// URI cannot be handled
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
        }
    }

    /**
     * The body carries device model, user display name, user group, Android release and client ID,
     * followed by a localized request text and a separator line. Subject and body are URI-encoded
     * so spaces and line breaks survive the mailto URI.
     */
    private void sendEmail(final Activity context) {
        String device = AppUtils.isTablet() ? "Android Tablet" : "Android Phone";
        String subject = device + " - " + DeviceUtils.getVersionName(SessionApplication.getAppContext());
        String serial = ServiceLocator.huaweiService.device().getClientId();
        String msg = "Sent from " + Build.MODEL + ", " +
                "user logged in as " + ServiceLocator.authManager.getAuthentication().getUserInfo().getDisplayName() + ", " +
                "Customer ID: " + ServiceLocator.serviceRegistry.getUserGroup() + ", Android " + Build.VERSION.RELEASE +
                ", Client ID: " + serial + "\n" + LocalizedText.getResourceText(StringResources.rating_email_request) + "\n***************************************";
        String uriText = "mailto:" + RATING_EMAIL +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(msg);
        // ACTION_SENDTO with a mailto URI targets only email apps; if none is installed, only a
        // warning is logged.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("No email app is available");
        }
    }

    /**
     * The same flag chooses the button text, title and message, with centered content, a close
     * button and no back button.
     */
    public static void show(final Activity context, final boolean isPositive) {
        new Builder(context)
                .isPositive(isPositive)
                .id(OverlayId.RATING_FEEDBACK)
                .buttonOkText(LocalizedText.getResourceText(isPositive ? StringResources.rating_positive_button : StringResources.rating_negative_button))
                .title(LocalizedText.getResourceText(isPositive ? StringResources.rating_positive_feedback_title : StringResources.rating_negative_feedback_title))
                .content(LocalizedText.getResourceText(isPositive ? StringResources.rating_positive_feedback_message : StringResources.rating_negative_feedback_message))
                .contentGravity(Gravity.CENTER)
                .showBack(false)
                .showClose(true)
                .layoutResId(LayoutIds.rating_feedback_overlay)
                .show();
    }

    @Override
    protected void setUpViews(final FullScreenOverlay.Builder builder) {
        super.setUpViews(builder);

        imageView = findViewById(ViewIds.imageViewIcon);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(isPositive ? DrawableIds.ic_rating_feedback_smile : DrawableIds.ic_rating_feedback_sad);

        // The overlay is animated out before the store or mail app is launched, and the 180-day
        // deferral applies whichever way the user answered.
        buttonOk.setOnClickListener(v -> {
            final Activity context = (Activity) v.getContext();
            if (isPositive) {
                animateOut(false);
                rateApp(context);
            } else {
                animateOut(false);
                sendEmail(context);
            }
            AppUtils.deferPromptDays(180);
        });
    }

    /**
     * Extends the base builder only to carry the positive flag into the overlay constructor.
     */
    public static class Builder extends FullScreenOverlay.Builder {
        boolean isPositive;

        public Builder(final Activity activity) {
            super(activity);
        }

        public Builder isPositive(boolean isPositive) {
            this.isPositive = isPositive;
            return this;
        }
    }
}
