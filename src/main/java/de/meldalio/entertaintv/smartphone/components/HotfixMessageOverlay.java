/*
 * Full-screen overlay that shows a title, a message with clickable links and a close button. The
 * static show configures a Builder with a fixed id, a close label, a title looked up by key, and a
 * dedicated layout. setUpViews then binds the Builder's values to the views that layout inflates.
 * Tapping the close button starts the overlay's exit animation.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

public class HotfixMessageOverlay extends FullScreenOverlay {
    public HotfixMessageOverlay(final Builder builder) {
        super(builder);
    }

    public static void show(final Activity context, final String message, final OnLayoutStatusChangeListener listener) {
        new Builder(context)
                .statusBarHiddenOnOpen(false)
                .layoutStatusChangeListener(listener)
                .id(OverlayId.HOTFIX_MESSAGE)
                .buttonCancelText(LocalizedText.getResourceText(StringResources.common_close))
                .title(LocalizedText.getTextByKey("hotfix_overlay_title"))
                .content(message)
                .layoutResId(LayoutIds.hotfix_message_overlay)
                .show();
    }

    @Override
    protected void setUpViews(Builder builder) {
        // Making the root clickable lets it consume taps so they do not fall through to views
        // behind the overlay.
        setClickable(true);

        buttonCancel = (Button) findViewById(ViewIds.buttonCancel);
        TextView textViewTitle = findViewById(ViewIds.textViewTitle);
        TextView textViewContent = findViewById(ViewIds.textViewContent);

        // An empty or null cancel text hides the button entirely instead of showing an unlabeled
        // button.
        if (TextUtils.isEmpty(builder.buttonCancelText)) {
            buttonCancel.setVisibility(View.GONE);
        } else {
            buttonCancel.setText(builder.buttonCancelText);
            buttonCancel.setOnClickListener(view -> animateOut(false));
        }

        textViewTitle.setText(builder.title);
        textViewContent.setText(builder.content);
        textViewContent.setGravity(builder.contentGravity);

        // LinkMovementMethod lets links inside the content text receive taps.
        textViewContent.setMovementMethod(LinkMovementMethod.getInstance());

        DeviceFlags.applyTo(this);
    }
}
