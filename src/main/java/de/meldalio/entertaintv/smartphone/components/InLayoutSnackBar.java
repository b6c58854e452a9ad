/*
 * Snackbar-style banner that lives inside a layout and fades in and out in place. The setters only
 * record the message, line limit, button label, and image URL or resource. Those values are
 * applied to the views when showRunnable runs on the view's message queue. show posts showRunnable
 * and can schedule hideRunnable after a delay. dismiss cancels anything pending and fades out at
 * once. resetComponent clears the recorded content so the view can be reused for the next message.
 */
package de.meldalio.entertaintv.smartphone.components;

import animation.AnimationEndListener;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class InLayoutSnackBar extends LinearLayout {
    /**
     * Default auto-hide delay in milliseconds used by show().
     */
    public static final long DEFAULT_SHOW_DURATION = 2750;
    public static final Interpolator ANIMATION_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final int ANIMATION_DURATION = 250;
    protected String message = "";
    protected int lines = 2;
    protected String button;
    protected String imageUrl;
    protected boolean localImage = false;
    /**
     * Remembers the last color passed to setBackgroundColor.
     */
    protected int color;
    protected TextView textViewMessage;
    protected TextView buttonActionSmall;
    protected TextView buttonActionLarge;
    protected ImageView imageView;
    protected Runnable showRunnable;
    protected Runnable hideRunnable;
    protected VisibilityListener visibilityListener;

    public InLayoutSnackBar(Context context) {
        this(context, null);
    }

    public InLayoutSnackBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InLayoutSnackBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public InLayoutSnackBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        // Built before inflation but only run later from the message queue, by which time the view
        // fields below have been assigned.
        showRunnable = () -> {
            animate().cancel();

            textViewMessage.setMaxLines(lines);
            textViewMessage.setText(message);

            // With no button label, both button variants are hidden.
            if (button == null) {
                buttonActionLarge.setVisibility(GONE);
                buttonActionSmall.setVisibility(GONE);
            } else {
                // Long button labels or messages use the large button layout
                if (!AppUtils.isTablet() && (button.length() > 6 || message.length() > 60)) {
                    buttonActionSmall.setVisibility(GONE);
                    buttonActionLarge.setText(button);
                    buttonActionLarge.setVisibility(VISIBLE);
                } else {
                    buttonActionSmall.setText(button);
                    buttonActionSmall.setVisibility(VISIBLE);
                    buttonActionLarge.setVisibility(GONE);
                }
            }

            // A local resource image takes precedence over imageUrl; the resource was already set
            // on the ImageView by setImageFromLocalResource.
            if (localImage) {
                imageView.setVisibility(VISIBLE);
            } else if (imageUrl == null) {
                imageView.setVisibility(GONE);
            } else {
                imageView.setVisibility(VISIBLE);
                ImageLoader.load(imageUrl).placeholder(0).into(imageView);
            }

            // The alpha is reset to 0 before the view is made visible, so each show fades in from
            // fully transparent, even after an interrupted hide.
            setAlpha(0);
            setVisibility(VISIBLE);

            animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(1)
                    .setInterpolator(ANIMATION_INTERPOLATOR)
                    .setListener(null)
                    .withEndAction(() -> textViewMessage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED));

            if (visibilityListener != null) {
                visibilityListener.onLayoutVisibilityChanged(true);
            }
        };

        hideRunnable = () -> {
            // Cancelling first stops a fade-in that is still running, so the fade-out starts from
            // the current alpha.
            animate().cancel();
            animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(0)
                    .setInterpolator(ANIMATION_INTERPOLATOR)
                    .setListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // INVISIBLE rather than GONE keeps the view's space in the layout.
                            setVisibility(INVISIBLE);
                            if (visibilityListener != null) {
                                visibilityListener.onLayoutVisibilityChanged(false);
                            }
                        }
                    });
        };

        LayoutInflater.from(context).inflate(LayoutIds.view_snackbar_layout, this);
        setVisibility(View.INVISIBLE);

        textViewMessage = findViewById(ViewIds.textViewMessage);
        buttonActionSmall = findViewById(ViewIds.buttonActionSmall);
        buttonActionLarge = findViewById(ViewIds.buttonActionLarge);
        imageView = findViewById(ViewIds.imageView);
    }

    /**
     * Pending show and hide callbacks are removed first, so repeated calls do not stack up and an
     * older hide cannot cut a newer show short. A delay of 0 or less keeps the bar visible until
     * dismiss is called.
     */
    public void show(long delay) {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);

        post(showRunnable);
        if (delay > 0) {
            postDelayed(hideRunnable, delay);
        }
    }

    public void show() {
        show(DEFAULT_SHOW_DURATION);
    }

    public void dismiss() {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        // Runs synchronously, so the fade-out starts in this call instead of on a later pass of
        // the message queue.
        hideRunnable.run();
    }

    /**
     * Restores the content fields to their defaults. Click listeners, the background color and any
     * image already set on the ImageView are left in place.
     */
    public void resetComponent() {
        message = "";
        button = null;
        imageUrl = null;
        lines = 2;
        localImage = false;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        super.setBackgroundColor(color);
    }

    public InLayoutSnackBar setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;

        return this;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMaxLines(int lines) {
        this.lines = lines;
    }

    /**
     * The same listener goes on both button variants because showRunnable decides which variant is
     * visible only at show time.
     */
    public void setButton(String button, OnClickListener listener) {
        this.button = button;
        buttonActionSmall.setOnClickListener(listener);
        buttonActionLarge.setOnClickListener(listener);
    }

    /**
     * Unlike the other setters, this one changes the view right away; the flag then keeps
     * showRunnable from hiding or overwriting the image.
     */
    public void setImageFromLocalResource(int resId) {
        this.localImage = true;
        this.imageView.setImageResource(resId);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public interface VisibilityListener {
        void onLayoutVisibilityChanged(boolean visible);
    }
}
