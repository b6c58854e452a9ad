/*
 * Shows a bar of up to two buttons at the bottom of an activity and slides it in and out.
 * Builder.show looks up an existing sheet by its fixed view id and reuses it, or else inflates a
 * new one and adds it. It then rebinds the buttons, listeners and back key, and slides the sheet
 * in unless it is already fully visible. The layoutStatus field tracks GONE, ANIMATING_IN, VISIBLE
 * and ANIMATING_OUT, and each change goes through setLayoutStatus so the status listener hears it.
 * tryToClose slides the sheet down and removes it when the slide ends, while tryToCloseImmediately
 * cancels any slide and removes it at once.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

/**
 * A bar of one or two buttons that slides in at the bottom of a screen (reset / save, confirm),
 * one at a time: showing it again reuses the one that is open.
 */
public class ButtonSheet extends FrameLayout {

    /**
     * Length in milliseconds of both the slide in and the slide out.
     */
    private static final int ANIMATION_DURATION = 250;

    public interface OnClickListener {
        /**
         * @param button1Pressed true for the first (left) button, false for the second
         */
        void onButtonClicked(boolean button1Pressed);
    }

    public interface OnLayoutStatusChangeListener {
        void onLayoutStatusChange(ButtonSheet buttonSheet, LayoutStatus layoutStatus, boolean visible);
    }

    private OnLayoutStatusChangeListener layoutStatusChangeListener;
    /**
     * Read by tryToClose and show to decide whether to start a slide.
     */
    private LayoutStatus layoutStatus = LayoutStatus.GONE;

    public ButtonSheet(Context context) {
        super(context);
    }

    /**
     * Returns null for a dead activity. Otherwise it searches the whole window's view tree by id,
     * so it finds a sheet added to any parent attached to that window.
     */
    private static ButtonSheet find(Activity activity) {
        if (!AppUtils.isActivityAlive(activity)) {
            return null;
        }
        return activity.getWindow().getDecorView().findViewById(ViewIds.buttonSheetInternal);
    }

    /**
     * Slides the open sheet out. Returns whether one was open.
     */
    public static boolean tryToClose(Activity activity) {
        ButtonSheet sheet = find(activity);
        // Returning false for a sheet already sliding out stops a second back press from
        // restarting the slide, and leaves the key unconsumed.
        if (sheet == null || sheet.layoutStatus == LayoutStatus.ANIMATING_OUT) {
            return false;
        }
        sheet.animateOut();
        return true;
    }

    /**
     * Removes the open sheet at once, without the slide.
     */
    public static boolean tryToCloseImmediately(Activity activity) {
        ButtonSheet sheet = find(activity);
        if (sheet == null) {
            return false;
        }
        // The listener is cleared before cancel because a cancelled animator still reports its
        // end. Without this, a pending remove or VISIBLE update would run after the sheet is gone.
        sheet.animate().setListener(null).cancel();
        sheet.remove();
        return true;
    }

    private void setLayoutStatus(LayoutStatus status) {
        layoutStatus = status;
        if (layoutStatusChangeListener != null) {
            // The visible flag is true for ANIMATING_IN and VISIBLE, and false for ANIMATING_OUT
            // and GONE.
            layoutStatusChangeListener.onLayoutStatusChange(this, status,
                    status == LayoutStatus.VISIBLE || status == LayoutStatus.ANIMATING_IN);
        }
    }

    private void animateIn() {
        setLayoutStatus(LayoutStatus.ANIMATING_IN);
        // Posted so that a sheet just added has been laid out. Before layout getHeight() is 0, and
        // the sheet would not start below its own bottom edge.
        post(() -> {
            setTranslationY(getHeight());
            animate().translationY(0).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setLayoutStatus(LayoutStatus.VISIBLE);
                }
            }).start();
        });
    }

    private void animateOut() {
        setLayoutStatus(LayoutStatus.ANIMATING_OUT);
        // Uses the current height, since a shown sheet has already been laid out.
        animate().translationY(getHeight()).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Does not run if show reuses the sheet mid-slide, because show clears this
                // listener first.
                remove();
            }
        }).start();
    }

    private void remove() {
        // Guarded so a sheet that is already detached is still marked GONE.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setLayoutStatus(LayoutStatus.GONE);
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private String button1Text;
        private String button2Text;
        private boolean button2Enabled = true;
        private OnClickListener clickListener;
        private OnLayoutStatusChangeListener layoutStatusChangeListener;
        private boolean disallowBackPress;
        private int bottomOffset;
        private int widthOverride = ViewGroup.LayoutParams.MATCH_PARENT;
        /**
         * Only a positive pixel width is applied. The default -1, and any other non-positive
         * value, keeps the button's inflated width.
         */
        private int button2WidthOverride = -1;
        /**
         * Always combined with Gravity.BOTTOM when the sheet is added.
         */
        private int gravityOverride = Gravity.CENTER_HORIZONTAL;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The view the sheet is laid over; by default the activity's content. */
        public Builder parent(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        /** A null text leaves the button out. */
        public Builder button1Text(String text) {
            this.button1Text = text;
            return this;
        }

        /** A null text leaves the button out. */
        public Builder button2Text(String text) {
            this.button2Text = text;
            return this;
        }

        public Builder button2Enabled(boolean enabled) {
            this.button2Enabled = enabled;
            return this;
        }

        public Builder clickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder layoutStatusChangeListener(OnLayoutStatusChangeListener listener) {
            this.layoutStatusChangeListener = listener;
            return this;
        }

        /** When set, the back key does not close the sheet; the screen closes it itself. */
        public Builder disallowBackPress(boolean disallowBackPress) {
            this.disallowBackPress = disallowBackPress;
            return this;
        }

        /** Space kept free below the sheet, e.g. for the bottom navigation. */
        public Builder bottomOffset(int bottomOffset) {
            this.bottomOffset = bottomOffset;
            return this;
        }

        public Builder widthOverride(int width) {
            this.widthOverride = width;
            return this;
        }

        public Builder button2WidthOverride(int width) {
            this.button2WidthOverride = width;
            return this;
        }

        public Builder gravityOverride(int gravity) {
            this.gravityOverride = gravity;
            return this;
        }

        public ButtonSheet show() {
            // Callers get null here and must handle it.
            if (!AppUtils.isActivityAlive(activity)) {
                return null;
            }
            ButtonSheet sheet = find(activity);
            boolean reused = sheet != null;
            if (!reused) {
                sheet = new ButtonSheet(activity);
                sheet.setId(ViewIds.buttonSheetInternal);
                LayoutInflater.from(activity).inflate(LayoutIds.button_sheet, sheet, true);
                // Parent, width, gravity and bottom offset only take effect for a new sheet. A
                // reused sheet keeps its first placement.
                ViewGroup container = parent != null ? parent : AppUtils.getContentFrameLayout(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthOverride,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | gravityOverride);
                params.bottomMargin = bottomOffset;
                container.addView(sheet, params);
            }
            // Stops a running slide-out so a reused sheet is not removed when that slide ends.
            sheet.animate().setListener(null).cancel();
            // Replaces any listener set by an earlier show.
            sheet.layoutStatusChangeListener = layoutStatusChangeListener;

            Button button1 = sheet.findViewById(ViewIds.button1);
            Button button2 = sheet.findViewById(ViewIds.button2);
            setUpButton(button1, button1Text, true);
            setUpButton(button2, button2Text, false);
            // Applied even when the second button is hidden.
            button2.setEnabled(button2Enabled);
            if (button2WidthOverride > 0) {
                ViewGroup.LayoutParams params = button2.getLayoutParams();
                params.width = button2WidthOverride;
                button2.setLayoutParams(params);
            }

            final ButtonSheet shown = sheet;
            // The sheet must hold focus for its key listener to receive the back key. Touch-mode
            // focusability lets it take focus after touch input.
            sheet.setFocusableInTouchMode(true);
            sheet.requestFocus();
            sheet.setOnKeyListener((v, keyCode, event) -> {
                // Acting only on ACTION_UP closes once per press. When back is disallowed or
                // another key is pressed, false passes the key on to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && !disallowBackPress && event.getAction() == KeyEvent.ACTION_UP) {
                    return tryToClose(activity);
                }
                return false;
            });
            // A new sheet always slides in, and so does a reused one that is not VISIBLE. For
            // example, a sheet caught mid slide-out has just had its slide cancelled, and here it
            // jumps to its full height below and slides back up.
            if (!reused || shown.layoutStatus != LayoutStatus.VISIBLE) {
                shown.animateIn();
            }
            return sheet;
        }

        private void setUpButton(Button button, String text, boolean first) {
            // A null text hides the button but still binds its click listener.
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setText(text);
            // clickListener is read when the button is clicked, and first tells the listener which
            // button it was.
            button.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onButtonClicked(first);
                }
            });
        }
    }
}
