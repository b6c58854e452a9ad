/*
 * Shows full-screen overlays on top of an activity's content frame, fills their title, text, icon
 * and buttons from a Builder, and fades them in and out. Callers fill a Builder and call show().
 * show() either reuses a visible generic overlay found under the builder's view id or creates a
 * new one, choosing a subclass by overlay id. It then inflates the layout into a new overlay,
 * applies the builder in setUpViews and fades the overlay in after its first layout. Closing
 * always goes through animateOut, which reports ANIMATING_OUT and then GONE to the status listener
 * and removes the view. Static helpers find the current overlay by view id to answer back presses
 * and queries.
 */
package de.meldalio.entertaintv.smartphone.components;

import animation.AnimationEndListener;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.entertaintv.smartphone.components.rating.RatingFeedbackOverlay;
import de.meldalio.entertaintv.smartphone.components.rating.RatingOverlay;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteChooserOverlay;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteControllerOverlay;
import de.meldalio.entertaintv.smartphone.components.settings.ComfortFeatureOverlay;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.ErrorTextFormatter;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

@SuppressLint("ViewConstructor")
public class FullScreenOverlay extends LinearLayout {

    /**
     * Length of both the fade-in and the fade-out, in milliseconds.
     */
    public static final int FADE_DURATION = 250;

    /**
     * One interpolator is shared by every overlay's fade animations.
     */
    protected static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    protected Button buttonCancel;
    protected Button buttonOk;
    protected Button buttonExtra;
    /**
     * Overlay id copied from the builder on every show, including reuse; isShowingAny compares it
     * and getOverlayId returns it.
     */
    protected int id;
    /**
     * When true, a back press is consumed but does not close the overlay; tryToClose still closes
     * it.
     */
    protected boolean disallowBackPress;
    /**
     * When false, closing switches the activity back to immersive mode.
     */
    protected boolean statusBarHiddenOnClose;
    protected boolean statusBarHiddenOnOpen;
    /**
     * Set only by createOverlay when an existing view is returned; show then skips inflating,
     * adding and fading in.
     */
    protected boolean isReused;
    protected OnLayoutStatusChangeListener onLayoutStatusChangeListener;
    /**
     * Last state passed to updateLayoutStatus; canBeReused only reuses an overlay whose state is
     * VISIBLE.
     */
    protected LayoutStatus layoutStatus;
    /**
     * Player overlays get no bottom padding for the navigation bar.
     */
    protected boolean fromPlayer;

    /**
     * Only the builder's activity is used here; show and setUpViews apply all other builder
     * settings.
     */
    public FullScreenOverlay(Builder builder) {
        super(builder.activity, null, 0);
    }

    /**
     * Reuse needs an existing overlay that has finished fading in. Neither the requested id nor
     * the existing view's class may be one of the seven special overlays. For example, a second
     * show while the first overlay is still ANIMATING_IN builds a new overlay instead of reusing
     * it.
     */
    protected static boolean canBeReused(Builder builder, View existingView) {
        if (existingView instanceof FullScreenOverlay && ((FullScreenOverlay) existingView).layoutStatus == LayoutStatus.VISIBLE) {
            return builder.id != OverlayId.COMFORT_FEATURE &&
                    (!(existingView instanceof ComfortFeatureOverlay)) &&
                    builder.id != OverlayId.DATA_PRIVACY &&
                    (!(existingView instanceof DataPrivacyOverlay)) &&
                    builder.id != OverlayId.REMOTE_CONTROLLER &&
                    (!(existingView instanceof RemoteControllerOverlay)) &&
                    builder.id != OverlayId.REMOTE_CHOOSER &&
                    (!(existingView instanceof RemoteChooserOverlay)) &&
                    builder.id != OverlayId.RATING &&
                    (!(existingView instanceof RatingOverlay)) &&
                    builder.id != OverlayId.RATING_FEEDBACK &&
                    (!(existingView instanceof RatingFeedbackOverlay)) &&
                    builder.id != OverlayId.HOTFIX_MESSAGE &&
                    (!(existingView instanceof HotfixMessageOverlay));
        } else {
            return false;
        }
    }

    /**
     * The close flag marks a back press. It decides whether disallowBackPress applies, and
     * animateOut passes it on to the status listener.
     */
    protected static boolean close(Activity activity, boolean close) {
        FullScreenOverlay instance = getInstance(activity);
        if (instance != null) {
            // A back press on an overlay that disallows it is swallowed. Nothing animates, but
            // true is still returned so the caller treats the press as handled.
            if (!close || !instance.disallowBackPress) {
                instance.animateOut(close);
            }
            // True means an overlay was found, whether or not it started closing.
            return true;
        }
        return false;
    }

    protected static FullScreenOverlay createOverlay(Builder builder) {
        // Looks up the builder's view id, so only an overlay added under that same id can be
        // reused.
        View existingView = AppUtils.getContentFrameLayout(builder.activity).findViewById(builder.viewId);
        if (canBeReused(builder, existingView)) {
            FullScreenOverlay fullScreenOverlay = (FullScreenOverlay) existingView;
            fullScreenOverlay.isReused = true;
            return fullScreenOverlay;
        } else {
            // Each special id maps to its own subclass. Several of them cast the builder, so those
            // ids need a builder of the matching subclass or the cast fails. Any other id falls
            // through to a plain FullScreenOverlay.
            switch (builder.id) {
                case OverlayId.COMFORT_FEATURE:
                    return new ComfortFeatureOverlay((ComfortFeatureOverlay.Builder) builder);
                case OverlayId.DATA_PRIVACY:
                    return new DataPrivacyOverlay(builder);
                case OverlayId.REMOTE_CONTROLLER:
                    return new RemoteControllerOverlay((RemoteControllerOverlay.Builder) builder);
                case OverlayId.REMOTE_CHOOSER:
                    return new RemoteChooserOverlay((RemoteChooserOverlay.Builder) builder);
                case OverlayId.RATING:
                    return new RatingOverlay(builder);
                case OverlayId.RATING_FEEDBACK:
                    return new RatingFeedbackOverlay((RatingFeedbackOverlay.Builder) builder);
                case OverlayId.HOTFIX_MESSAGE:
                    return new HotfixMessageOverlay(builder);
            }
            return new FullScreenOverlay(builder);
        }
    }

    /**
     * Returns null when the activity is no longer alive. Otherwise the lookup order is the generic
     * overlay id, then the remote controller id, then the remote chooser id, and the first match
     * wins.
     */
    public static FullScreenOverlay getInstance(Activity activity) {
        if (AppUtils.isActivityAlive(activity)) {
            View parent = AppUtils.getContentFrameLayout(activity);
            View findViewById = parent.findViewById(ViewIds.fullScreenOverlayInternal);
            if (findViewById instanceof FullScreenOverlay) {
                return (FullScreenOverlay) findViewById;
            }
            findViewById = parent.findViewById(ViewIds.remoteControllerInternal);
            if (findViewById instanceof RemoteControllerOverlay) {
                return (RemoteControllerOverlay) findViewById;
            }
            findViewById = parent.findViewById(ViewIds.remoteChooserInternal);
            if (findViewById instanceof RemoteChooserOverlay) {
                return (RemoteChooserOverlay) findViewById;
            }
        }
        return null;
    }

    public static boolean handleBackPress(Activity activity) {
        return close(activity, true);
    }

    /**
     * With no ids, or a null array, any overlay counts. Otherwise the current overlay's id must
     * equal one of them. For example, isShowingAny(a) is true whenever getInstance(a) is non-null.
     */
    public static boolean isShowingAny(Activity activity, int... ids) {
        FullScreenOverlay fullScreenOverlay = getInstance(activity);
        if (fullScreenOverlay != null) {
            if (ids == null || ids.length == 0) {
                return true;
            }
            for (int id : ids) {
                if (fullScreenOverlay.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null without touching any views when the activity is no longer alive.
     */
    protected static FullScreenOverlay show(final Builder builder) {
        if (!AppUtils.isActivityAlive(builder.activity)) {
            return null;
        }
        ViewGroup contentFrame = AppUtils.getContentFrameLayout(builder.activity);
        FullScreenOverlay overlay = createOverlay(builder);
        overlay.fromPlayer = builder.fromPlayer;
        // Inflating, adding and padding happen only once per overlay view, so a reused overlay
        // keeps its layout and place in the content frame.
        if (!overlay.isReused) {
            overlay.setId(builder.viewId);
            LayoutInflater.from(builder.activity).inflate(builder.layoutResId, overlay, true);
            // The two -1 values are MATCH_PARENT, so the overlay covers the whole content frame.
            contentFrame.addView(overlay, -1, -1);
            if (!overlay.fromPlayer) {
                overlay.setPadding(0, 0, 0, WindowInsetsManager.getBottomNavigationHeight());
            }
        }
        // These fields are overwritten on every show, so a reused overlay takes on the newest
        // builder's listener, back-press rule and status bar flags.
        overlay.onLayoutStatusChangeListener = builder.layoutStatusChangeListener;
        overlay.disallowBackPress = builder.disallowBackPress;
        overlay.statusBarHiddenOnClose = builder.statusBarHiddenOnClose;
        overlay.statusBarHiddenOnOpen = builder.statusBarHiddenOnOpen;
        overlay.id = builder.id;
        // Runs before the fade-in is scheduled, so texts and listeners are in place before the
        // overlay becomes visible.
        overlay.setUpViews(builder);

        if (!overlay.isReused) {
            // A new overlay starts fully transparent so animateIn can fade it from 0 to 1; a
            // reused overlay keeps its current alpha.
            overlay.setAlpha(0f);
            overlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the fade-in starts only once, after the
                    // first layout pass, even though later layouts call it again.
                    overlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    overlay.animateIn();
                }
            });
        }

        return overlay;
    }

    public static boolean tryToClose(Activity activity) {
        return close(activity, false);
    }

    /**
     * Reports ANIMATING_IN at once and VISIBLE when the fade ends. closedWithOk is always false
     * here.
     */
    protected void animateIn() {
        if (statusBarHiddenOnOpen) {
            AppUtils.setLowProfileUi((Activity) getContext());
        }
        updateLayoutStatus(LayoutStatus.ANIMATING_IN, false);
        animate().alpha(1f)
                .setDuration(FADE_DURATION)
                .setInterpolator(INTERPOLATOR)
                .setListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only after this state change can canBeReused return true for this
                        // overlay.
                        updateLayoutStatus(LayoutStatus.VISIBLE, false);
                    }
                })
                .start();
    }

    /**
     * fromBack is passed to the status listener as closedWithOk for both ANIMATING_OUT and GONE.
     * The view stays in the content frame until the fade ends.
     */
    protected void animateOut(final boolean fromBack) {
        if (!statusBarHiddenOnClose) {
            AppUtils.setImmersiveMode((Activity) getContext());
        }
        // Unregisters right away, before the fade, matching the registerOverlay call at the end of
        // setUpViews.
        DeviceFlags.unregisterOverlay(this);
        updateLayoutStatus(LayoutStatus.ANIMATING_OUT, fromBack);
        animate().alpha(0f)
                .setDuration(FADE_DURATION)
                .setInterpolator(INTERPOLATOR)
                .setListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateLayoutStatus(LayoutStatus.GONE, fromBack);
                        // Removing the view at the end means getInstance no longer finds this
                        // overlay.
                        AppUtils.getContentFrameLayout((Activity) getContext()).removeView(FullScreenOverlay.this);
                    }
                })
                .start();
    }

    public Button getCancelButton() {
        return buttonCancel;
    }

    public Button getOkButton() {
        return buttonOk;
    }

    public int getOverlayId() {
        return id;
    }

    /**
     * Closes with true as the flag passed on to the status listener.
     */
    public void hide() {
        hide(true);
    }

    /**
     * Every child lookup may return null, since the layout is chosen by layoutResId. Each part is
     * set only when its view exists. On a reused overlay this runs again and overwrites the
     * previous builder's settings.
     */
    protected void setUpViews(final Builder builder) {
        // The clickable state depends on DeviceFlags at the time of showing.
        setClickable(!DeviceFlags.isInteractionLocked());
        buttonCancel = findViewById(ViewIds.buttonCancel);
        buttonOk = findViewById(ViewIds.buttonOk);
        buttonExtra = findViewById(ViewIds.buttonExtra);
        TextView textViewTitle = findViewById(ViewIds.textViewTitle);
        TextView textViewContent = findViewById(ViewIds.textViewContent);
        ImageView imageViewClose = findViewById(ViewIds.imageViewClose);
        ImageView imageViewIcon = findViewById(ViewIds.imageViewIcon);
        TextView textViewBack = findViewById(ViewIds.textViewBack);
        View layoutContent = findViewById(ViewIds.layoutContent);

        if (buttonCancel != null) {
            // A null or empty text hides the button; otherwise text, visibility and content
            // description all come from the builder. The same rule holds for the ok and extra
            // buttons.
            if (TextUtils.isEmpty(builder.buttonCancelText)) {
                buttonCancel.setVisibility(View.GONE);
            } else {
                buttonCancel.setText(builder.buttonCancelText);
                buttonCancel.setVisibility(View.VISIBLE);
                buttonCancel.setContentDescription(builder.buttonCancelContentDescription);
            }
        }

        if (buttonOk != null) {
            if (TextUtils.isEmpty(builder.buttonOkText)) {
                buttonOk.setVisibility(View.GONE);
            } else {
                buttonOk.setText(builder.buttonOkText);
                buttonOk.setVisibility(View.VISIBLE);
                buttonOk.setContentDescription(builder.buttonOkContentDescription);
            }
        }

        if (buttonExtra != null) {
            if (TextUtils.isEmpty(builder.buttonExtraText)) {
                buttonExtra.setVisibility(View.GONE);
            } else {
                buttonExtra.setText(builder.buttonExtraText);
                buttonExtra.setVisibility(View.VISIBLE);
                buttonExtra.setContentDescription(builder.buttonExtraContentDescription);
            }
        }

        if (textViewTitle != null) {
            textViewTitle.setText(builder.title);
        }

        if (textViewContent != null) {
            // Content that ErrorTextFormatter recognises is converted by it before display; any
            // other content is shown as given.
            if (ErrorTextFormatter.hasErrorPattern(builder.content)) {
                textViewContent.setText(ErrorTextFormatter.fromCharSequence(builder.content));
            } else {
                textViewContent.setText(builder.content);
            }
            textViewContent.setGravity(builder.contentGravity);
            // Makes links inside the content text respond to taps.
            textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The ok and cancel listeners are wired only when both buttons exist. The ok button
        // reports true and cancel reports false.
        if (buttonOk != null && buttonCancel != null) {
            if (builder.clickListener != null) {
                buttonCancel.setOnClickListener(v -> {
                    builder.clickListener.onButtonClicked(FullScreenOverlay.this, false);
                });
                buttonOk.setOnClickListener(v -> {
                    builder.clickListener.onButtonClicked(FullScreenOverlay.this, true);
                });
            } else {
                // Clearing matters on reuse: without it, the previous builder's callbacks would
                // stay attached.
                buttonOk.setOnClickListener(null);
                buttonCancel.setOnClickListener(null);
            }
        }

        if (buttonExtra != null) {
            if (builder.extraButtonClickListener != null) {
                buttonExtra.setOnClickListener(builder.extraButtonClickListener);
            } else {
                buttonExtra.setOnClickListener(null);
            }
        }

        // The back text starts the fade-out with false, then reports closeAction. OK reports true,
        // CANCEL reports false and NOTHING reports nothing.
        if (textViewBack != null) {
            textViewBack.setText(LocalizedText.getResourceText(StringResources.common_back));
            textViewBack.setVisibility(builder.showBack ? VISIBLE : GONE);
            textViewBack.setOnClickListener(v -> {
                animateOut(false);
                if (builder.closeAction != CloseAction.NOTHING && builder.clickListener != null) {
                    builder.clickListener.onButtonClicked(FullScreenOverlay.this, builder.closeAction == CloseAction.OK);
                }
            });
        }

        if (imageViewClose != null) {
            imageViewClose.setVisibility(builder.showClose ? VISIBLE : GONE);
            imageViewClose.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_overlay_close));
            imageViewClose.setOnClickListener(v -> {
                // The close icon starts the fade-out with true, unlike the back text's false, and
                // then reports closeAction in the same way.
                animateOut(true);
                if (builder.closeAction != CloseAction.NOTHING && builder.clickListener != null) {
                    builder.clickListener.onButtonClicked(FullScreenOverlay.this, builder.closeAction == CloseAction.OK);
                }
            });
        }

        if (imageViewIcon != null) {
            // A resource id of 0 means no icon, so the image view is hidden.
            if (builder.drawableResId == 0) {
                imageViewIcon.setVisibility(GONE);
            } else {
                imageViewIcon.setImageResource(builder.drawableResId);
                imageViewIcon.setVisibility(VISIBLE);
            }
        }

        // The bottom padding is the back-bar height when the back text is shown, and the normal
        // bottom padding otherwise.
        if (layoutContent != null) {
            Resources resources = getResources();
            layoutContent.setPadding(
                    0,
                    0,
                    0,
                    resources.getDimensionPixelSize(
                            builder.showBack ?
                                    DimenResources.full_screen_overlay_back_height :
                                    DimenResources.full_screen_overlay_padding_bottom));
        }

        View layoutContainer = findViewById(ViewIds.layoutContainer);
        if (layoutContainer != null) {
            // With the default statusBarHiddenOnOpen of true, the top padding is 0. Otherwise it
            // matches the status bar inset so the content starts below it. Left, right and bottom
            // padding are kept.
            int topInset = builder.statusBarHiddenOnOpen ? 0 : WindowInsetsHolder.getInstance().getTopInset();
            layoutContainer.setPadding(
                    layoutContainer.getPaddingLeft(),
                    topInset,
                    layoutContainer.getPaddingRight(),
                    layoutContainer.getPaddingBottom());
        }

        // Registration happens on every show, including reuse; animateOut unregisters.
        DeviceFlags.registerOverlay(this);
    }

    /**
     * Stores the state before notifying, so a listener that checks this overlay already sees the
     * new state.
     */
    protected void updateLayoutStatus(LayoutStatus layoutStatus, boolean closedWithOk) {
        this.layoutStatus = layoutStatus;
        if (onLayoutStatusChangeListener != null) {
            onLayoutStatusChangeListener.onLayoutStatusChange(this, layoutStatus, closedWithOk);
        }
    }

    /**
     * The flag goes only to the status listener, through animateOut; no click listener is called.
     */
    public void hide(boolean closedWithOk) {
        animateOut(closedWithOk);
    }

    /**
     * Holds settings until show() copies them onto an overlay. Every setter returns this for
     * chaining.
     */
    public static class Builder {

        Activity activity;
        boolean disallowBackPress;
        boolean showBack;
        CharSequence content;
        String title;
        int drawableResId;
        boolean showClose;
        String buttonCancelText;
        String buttonOkText;
        String buttonExtraText;
        String buttonCancelContentDescription;
        String buttonOkContentDescription;
        String buttonExtraContentDescription;
        FullScreenOverlay.OnClickListener clickListener;
        View.OnClickListener extraButtonClickListener;
        OnLayoutStatusChangeListener layoutStatusChangeListener;
        int id;
        /**
         * By default the overlay is added under the generic overlay id, which is the first id
         * getInstance checks.
         */
        int viewId = ViewIds.fullScreenOverlayInternal;
        int layoutResId = LayoutIds.full_screen_overlay;
        int contentGravity = Gravity.START;
        /**
         * Only statusBarHiddenOnOpen is initialised to true; statusBarHiddenOnClose starts false,
         * so closing restores immersive mode by default.
         */
        boolean statusBarHiddenOnClose, statusBarHiddenOnOpen = true;
        CloseAction closeAction = CloseAction.NOTHING;
        boolean fromPlayer;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder buttonCancelContentDescription(String buttonCancelContentDescription) {
            this.buttonCancelContentDescription = buttonCancelContentDescription;
            return this;
        }

        public Builder buttonCancelText(String buttonCancelText) {
            this.buttonCancelText = buttonCancelText;
            return this;
        }

        public Builder buttonExtraContentDescription(String buttonExtraContentDescription) {
            this.buttonExtraContentDescription = buttonExtraContentDescription;
            return this;
        }

        public Builder buttonExtraText(String buttonExtraText) {
            this.buttonExtraText = buttonExtraText;
            return this;
        }

        public Builder buttonOkContentDescription(String buttonOkContentDescription) {
            this.buttonOkContentDescription = buttonOkContentDescription;
            return this;
        }

        public Builder buttonOkText(String buttonOkText) {
            this.buttonOkText = buttonOkText;
            return this;
        }

        public Builder clickListener(FullScreenOverlay.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder closeAction(CloseAction action) {
            // A null action is stored as NOTHING, so closeAction is never null when setUpViews
            // compares it.
            this.closeAction = action == null ? CloseAction.NOTHING : action;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        public Builder disallowBackPress(boolean disallowBackPress) {
            this.disallowBackPress = disallowBackPress;
            return this;
        }

        public Builder drawableResId(int drawableResId) {
            this.drawableResId = drawableResId;
            return this;
        }

        public Builder extraButtonClickListener(View.OnClickListener extraButtonClickListener) {
            this.extraButtonClickListener = extraButtonClickListener;
            return this;
        }

        /**
         * There is no way to unset this flag on the same builder.
         */
        public Builder fromPlayer() {
            this.fromPlayer = true;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder layoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder layoutStatusChangeListener(OnLayoutStatusChangeListener layoutStatusChangeListener) {
            this.layoutStatusChangeListener = layoutStatusChangeListener;
            return this;
        }

        /**
         * May return null when the activity is no longer alive, or a reused overlay instead of a
         * new one.
         */
        public FullScreenOverlay show() {
            return FullScreenOverlay.show(this);
        }

        public Builder showBack(boolean showBack) {
            this.showBack = showBack;
            return this;
        }

        public Builder showClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public Builder statusBarHiddenOnClose(boolean statusBarHiddenOnClose) {
            this.statusBarHiddenOnClose = statusBarHiddenOnClose;
            return this;
        }

        public Builder statusBarHiddenOnOpen(boolean statusBarHiddenOnOpen) {
            this.statusBarHiddenOnOpen = statusBarHiddenOnOpen;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder viewId(int viewId) {
            this.viewId = viewId;
            return this;
        }
    }

    /**
     * Just means overlay has been closed. Doesn't have anything to do with client click.
     */
    public enum CloseAction {
        /**
         * With NOTHING, the back text and close icon close the overlay without calling the click
         * listener.
         */
        NOTHING,
        OK,
        CANCEL
    }

    /**
     * ok is true for the ok button and for closing with CloseAction.OK, and false for the cancel
     * button and CloseAction.CANCEL.
     */
    public interface OnClickListener {
        void onButtonClicked(FullScreenOverlay instance, boolean ok);
    }

    /**
     * Called on every state change, in order ANIMATING_IN, VISIBLE, ANIMATING_OUT, GONE.
     * closedWithOk is always false while showing.
     */
    public interface OnLayoutStatusChangeListener {
        void onLayoutStatusChange(FullScreenOverlay instance, LayoutStatus layoutStatus, boolean closedWithOk);
    }
}
