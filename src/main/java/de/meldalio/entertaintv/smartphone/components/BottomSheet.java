/*
 * Shows a modal sheet of modules that slides up from the bottom of an activity's content frame,
 * over a backdrop whose alpha follows how far the sheet is in. A Builder collects the options.
 * show() either inflates a new sheet and adds it to the content frame under a fixed id, or reuses
 * the sheet already there and swaps its modules. Once the module view has been laid out, setUp
 * measures the module layout plus the optional sticky bottom view; a new sheet is then placed
 * below the screen and animated in. Dragging the module layout moves the layout, the sticky view
 * and the module background together, and animateOut finally removes the sheet from the frame.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.SingleModuleView;
import hu.sydator.commons.widgets.modular.StaticModuleView;
import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.List;

import module.adapter.ModuleAdapter;

import animation.AnimationEndListener;

import androidx.core.math.MathUtils;

import app.modules.BottomSheetHeaderModule;

/**
 * At most one sheet lives in an activity's content frame, found through
 * ViewIds.bottomSheetInternal; static helpers reach it from the activity alone.
 */
@SuppressLint("ClickableViewAccessibility")
public class BottomSheet extends RelativeLayout implements BottomSheetHeaderModule.OnCloseListener {

    /**
     * CHANGING_DURATION times the module background following a relayout, and TRANSLATION_DURATION
     * times the slide in and out.
     */
    public static final int CHANGING_DURATION = 300;
    public static final int TRANSLATION_DURATION = 250;

    /**
     * Accumulated vertical drag a touch must exceed before it moves the sheet, unless the sheet
     * was already partly down when the touch began.
     */
    private static final float MIN_Y_DISTANCE_FOR_TRANSLATE = AppUtils.dpToPx(36.0F);
    private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * Pinned to the parent bottom and moved with the module layout; its measured height becomes
     * the module layout's bottom margin and part of moduleLayoutHeight.
     */
    private View stickyBottomView;

    private View backgroundView;
    /**
     * Translated on its own: it rests at getHeight() - moduleLayoutHeight and hides at
     * getHeight().
     */
    private View moduleBackgroundView;
    private ScrollView scrollView;
    private LayoutObservableStaticModuleView moduleView;
    private ModuleAdapter moduleAdapter;
    private LinearLayout moduleLayout;
    private SingleModuleView titleModuleView;

    private OnLayoutStatusChangeListener onLayoutStatusChangeListener;
    private BackAction backAction;
    /**
     * yDistance sums the raw deltas since ACTION_DOWN, and lastTouchY is the raw screen Y of the
     * previous event.
     */
    private float yDistance;
    private float lastTouchY;

    /**
     * 1 when the sheet is fully in and 0 when moved down by moduleLayoutHeight; with a height of
     * 400 and a translation of 100 it is 0.75.
     */
    private float translationPercent;
    private boolean translating;
    /**
     * Module layout height plus sticky view height, which is the full distance the sheet slides.
     */
    private float moduleLayoutHeight;
    private boolean disallowBackPress;
    /**
     * backgroundColor is the copy whose alpha gets scaled, while targetBackgroundColor keeps the
     * full resource alpha.
     */
    private SrgbColor backgroundColor;
    private SrgbColor targetBackgroundColor;

    private int id;
    /**
     * -1 means no custom flags: checkStatusBar then picks low profile or immersive itself, and
     * animateOut restores immersive mode.
     */
    private int systemUiVisibility;
    /**
     * Set by createSheet when an existing sheet is found; a reused sheet gets no slide-in and
     * keeps its sticky view visible.
     */
    private boolean isReused;

    /**
     * Registered by setUpNonReused. When the module layout is laid out again, it moves the module
     * background to the new top and recomputes sizes. setUp removes this listener first, so it
     * handles one layout change per registration.
     */
    private final View.OnLayoutChangeListener onModuleLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        moduleBackgroundView.animate()
                .translationY(top)
                .setDuration(CHANGING_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        setUp();
    };

    public BottomSheet(Context context) {
        this(context, null, 0);
    }

    public BottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views exist only after show() inflates the layout into the sheet, so only the colors
     * are set here.
     */
    public BottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Replaces any earlier sticky view, found by its internal id; null clears the field and leaves
     * none. The view is bottom-aligned, centered and sized by the sheet width dimension.
     */
    private void addStickyBottomView(final View stickyBottomView) {
        View existingStickyView = findViewById(ViewIds.viewStickyBottomInternal);
        if (existingStickyView != null) {
            removeView(existingStickyView);
        }

        this.stickyBottomView = stickyBottomView;
        if (stickyBottomView == null) {
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params.addRule(CENTER_HORIZONTAL);
        params.width = getResources().getDimensionPixelSize(DimenResources.bottom_sheet_width);

        stickyBottomView.setId(ViewIds.viewStickyBottomInternal);
        // A new sheet hides the view until setUpNonReused has moved it below the screen.
        if (!isReused) {
            stickyBottomView.setAlpha(0f);
        }

        addView(stickyBottomView, params);
    }

    /**
     * The header is hidden when there is neither a title nor a close button. Otherwise it closes
     * through the builder's listener if one is set, or through this sheet, which animates out.
     */
    private void addTitleModule(Builder builder) {
        titleModuleView = findViewById(ViewIds.moduleViewTitle);
        if (builder.title == null && !builder.showClose) {
            titleModuleView.setVisibility(View.GONE);
        } else {
            titleModuleView.setVisibility(View.VISIBLE);
            BottomSheetHeaderModule.OnCloseListener listener;
            if (builder.onCloseListener == null) {
                listener = this;
            } else {
                listener = builder.onCloseListener;
            }
            titleModuleView.setModule(new BottomSheetHeaderModule(builder.title, builder.logoUrl, builder.showClose, listener));
        }
    }

    /**
     * Slides the module layout and sticky view to 0 and the background to getHeight() -
     * moduleLayoutHeight; with heights 1000 and 400 the background ends at 600. Status goes
     * ANIMATING_IN, then VISIBLE when the layout animation ends.
     */
    private void animateIn() {
        updateLayoutStatus(LayoutStatus.ANIMATING_IN);

        // The update listener recomputes translationPercent every frame, so the backdrop fades in
        // step with the slide.
        moduleLayout.animate()
                .translationY(0)
                .setDuration(TRANSLATION_DURATION)
                .setInterpolator(INTERPOLATOR)
                .setListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateLayoutStatus(LayoutStatus.VISIBLE);
                    }
                })
                .setUpdateListener(animation -> refreshTranslationPercent())
                .start();

        if (stickyBottomView != null) {
            stickyBottomView.animate()
                    .translationY(0)
                    .setDuration(TRANSLATION_DURATION)
                    .setInterpolator(INTERPOLATOR)
                    .start();
        }

        moduleBackgroundView.animate()
                .translationY(getHeight() - moduleLayoutHeight)
                .setDuration(TRANSLATION_DURATION)
                .setInterpolator(INTERPOLATOR)
                .start();
    }

    /**
     * Moves every part down by the sheet's travel distance. Only the module layout animation's end
     * reports GONE and detaches the sheet, so the other animations just follow it.
     */
    private void animateOut() {
        DeviceFlags.removeInsetsListener(this);
        // Without custom flags, the automatic UI mode chosen by checkStatusBar is put back to
        // immersive.
        if (systemUiVisibility == -1) {
            AppUtils.setImmersiveMode((Activity) getContext());
        }

        updateLayoutStatus(LayoutStatus.ANIMATING_OUT);

        moduleLayout.animate()
                .translationY(moduleLayoutHeight)
                .setDuration(TRANSLATION_DURATION)
                .setInterpolator(INTERPOLATOR)
                .setUpdateListener(animation -> refreshTranslationPercent())
                .setListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateLayoutStatus(LayoutStatus.GONE);
                        // After this removal, getInstance returns null for the activity, and the
                        // next show() builds a fresh sheet.
                        ViewGroup contentFrameLayout = AppUtils.getContentFrameLayout((Activity) BottomSheet.this.getContext());
                        contentFrameLayout.removeView(BottomSheet.this);
                    }
                })
                .start();

        if (stickyBottomView != null) {
            stickyBottomView.animate()
                    .translationY(moduleLayoutHeight)
                    .setDuration(TRANSLATION_DURATION)
                    .setInterpolator(INTERPOLATOR)
                    .start();
        }

        moduleBackgroundView.animate()
                .translationY(getHeight())
                .setDuration(TRANSLATION_DURATION)
                .setInterpolator(INTERPOLATOR)
                .start();
    }

    /**
     * Runs 200 ms later on the module view's queue so the measured heights are current. With
     * custom flags it applies them. Otherwise a sheet plus sticky view at least as tall as the
     * height minus the bottom inset gets low profile: for example 900 + 100 >= 1000 - 50.
     */
    private void checkStatusBar() {
        if (moduleView == null) {
            return;
        }

        moduleView.postDelayed(() -> {
            if (systemUiVisibility != -1) {
                AppUtils.setSystemUiFlags((Activity) getContext(), systemUiVisibility);
            } else {
                int stickyHeight = stickyBottomView == null ? 0 : stickyBottomView.getMeasuredHeight();
                int spaceNeeded = moduleLayout.getMeasuredHeight() + stickyHeight;
                int availableSpace = getHeight() - WindowInsetsHolder.getInstance().getBottomInset();
                if (spaceNeeded >= availableSpace) {
                    AppUtils.setLowProfileUi((Activity) getContext());
                } else {
                    AppUtils.setImmersiveMode((Activity) getContext());
                }
            }
        }, 200);
    }

    /**
     * Returns false when there is no sheet, or when a back press is blocked, so the caller handles
     * back itself. A BackAction is asked only for back presses; if it returns false the sheet
     * stays open but true is still returned as consumed.
     */
    private static boolean close(Activity activity, boolean isBackPressed) {
        final BottomSheet instance = getInstance(activity);
        if (instance == null || (isBackPressed && instance.disallowBackPress)) {
            return false;
        }
        if (isBackPressed && instance.backAction != null) {
            if (!instance.backAction.onBackPressed()) {
                return true;
            }
        }
        instance.animateOut();
        return true;
    }

    /**
     * Returns the attached sheet, marked as reused, or a new sheet not yet attached; show()
     * attaches the new one.
     */
    private static BottomSheet createSheet(Activity activity) {
        ViewGroup contentFrameLayout = AppUtils.getContentFrameLayout(activity);
        View view = contentFrameLayout.findViewById(ViewIds.bottomSheetInternal);
        if (view instanceof BottomSheet) {
            BottomSheet bottomSheet = (BottomSheet) view;
            bottomSheet.isReused = true;
            return bottomSheet;
        }

        return new BottomSheet(activity);
    }

    /**
     * Null when the activity is not alive or holds no sheet.
     */
    public static BottomSheet getInstance(Activity activity) {
        if (AppUtils.isActivityAlive(activity)) {
            ViewGroup contentFrameLayout = AppUtils.getContentFrameLayout(activity);
            View view = contentFrameLayout.findViewById(ViewIds.bottomSheetInternal);
            if (view instanceof BottomSheet) {
                return (BottomSheet) view;
            }
        }
        return null;
    }

    /**
     * True means the back press was used by the sheet, including when a BackAction kept it open.
     */
    public static boolean handleBackPress(Activity activity) {
        return close(activity, true);
    }

    /**
     * Every event is consumed. DOWN stops any running slide so the finger takes over, and UP
     * decides by position. With moduleLayoutHeight 400, a release at 120 (more than 100) closes
     * the sheet and one at 80 animates it back in.
     */
    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moduleLayout.animate().cancel();
                lastTouchY = event.getRawY();
                yDistance = 0;
                // A sheet that is already partly down follows the finger at once, with no
                // threshold.
                translating = moduleLayout.getTranslationY() > 0;
                break;
            case MotionEvent.ACTION_MOVE:
                final float newTouchY = event.getRawY();
                final float deltaY = newTouchY - lastTouchY;
                yDistance += deltaY;
                lastTouchY = newTouchY;
                if (Math.abs(yDistance) > MIN_Y_DISTANCE_FOR_TRANSLATE) {
                    translating = true;
                }
                // Only the current delta is applied, so the movement made while below the
                // threshold is not replayed.
                if (translating) {
                    translate(deltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (translating) {
                    if (moduleLayout.getTranslationY() > moduleLayoutHeight / 4f) {
                        animateOut();
                    } else {
                        animateIn();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Both colors start from the same resource value; only backgroundColor has its alpha changed
     * later.
     */
    private void init() {
        int color = getContext().getColor(ColorIds.bottom_sheet_root_background);
        targetBackgroundColor = SrgbColor.valueOf(color);
        backgroundColor = SrgbColor.valueOf(color);
    }

    /**
     * The backdrop alpha is the target alpha times translationPercent, so a half-dragged sheet
     * shows half the target alpha.
     */
    private void refreshBackground() {
        backgroundColor.setAlpha(targetBackgroundColor.getAlpha() * translationPercent);
        backgroundView.setBackgroundColor(backgroundColor.get());
    }

    private void refreshTranslationPercent() {
        // Read from the module layout alone; the sticky view and background are moved in step with
        // it.
        translationPercent = 1 - moduleLayout.getTranslationY() / moduleLayoutHeight;
        refreshBackground();
    }

    /**
     * Needs measured sizes, so it runs from layout callbacks. The bottom margin keeps the modules
     * above the sticky view. Dragging is enabled only when the sheet is shorter than the whole
     * overlay and back presses are allowed.
     */
    private void setUp() {
        moduleLayout.removeOnLayoutChangeListener(onModuleLayoutChangeListener);
        int stickyHeight = stickyBottomView == null ? 0 : stickyBottomView.getMeasuredHeight();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) moduleLayout.getLayoutParams();
        layoutParams.bottomMargin = stickyHeight;
        moduleLayout.setLayoutParams(layoutParams);

        moduleLayoutHeight = moduleLayout.getMeasuredHeight() + stickyHeight;

        if (moduleLayoutHeight < getMeasuredHeight() && !disallowBackPress) {
            moduleLayout.setOnTouchListener((v, event) -> handleTouch(event));
        } else {
            moduleLayout.setOnTouchListener(null);
        }

        checkStatusBar();
    }

    /**
     * Puts every part fully below the visible area before making it opaque; show() set them
     * transparent so they never flash in their resting place. Then it starts the slide-in.
     */
    private void setUpNonReused() {
        setUp();

        moduleLayout.setTranslationY(moduleLayoutHeight);
        moduleLayout.setAlpha(1f);
        moduleBackgroundView.setTranslationY(getMeasuredHeight());
        moduleBackgroundView.setAlpha(1f);
        moduleLayout.addOnLayoutChangeListener(onModuleLayoutChangeListener);

        if (stickyBottomView != null) {
            stickyBottomView.setTranslationY(moduleLayoutHeight);
            stickyBottomView.setAlpha(1f);
        }

        animateIn();
    }

    /**
     * Runs on every show(), for reused sheets too, so lookups and listeners are set again each
     * time. Without insets support, taps on the backdrop can close the sheet; with it, the inset
     * listener is applied instead.
     */
    private void setUpViews() {
        scrollView = findViewById(ViewIds.scrollView);
        moduleView = findViewById(ViewIds.moduleView);
        moduleLayout = findViewById(ViewIds.layoutModules);
        backgroundView = findViewById(ViewIds.viewBackground);

        if (!DeviceFlags.hasInsetsSupport()) {
            // Tapping the backdrop closes unless back is blocked. A false BackAction result keeps
            // the sheet open.
            backgroundView.setOnClickListener(v -> {
                if (disallowBackPress) {
                    return;
                }
                if (backAction != null && !backAction.onBackPressed()) {
                    return;
                }
                animateOut();
            });
        } else {
            DeviceFlags.applyInsetsListener(this);
        }
        moduleBackgroundView = findViewById(ViewIds.viewModuleBackground);
    }

    /**
     * Returns null when the activity is gone, or when there are neither modules nor a sticky view.
     * The module list is copied, so later changes to the caller's list do not reach the adapter.
     */
    private static BottomSheet show(final Builder builder) {
        if (!AppUtils.isActivityAlive(builder.activity) || (AppUtils.isEmptyCollection(builder.modules) && builder.stickyBottomView == null)) {
            return null;
        }

        List<Module<?>> modules;
        if (builder.modules == null) {
            modules = new ArrayList<>();
        } else {
            modules = new ArrayList<>(builder.modules);
        }

        ViewGroup contentFrameLayout = AppUtils.getContentFrameLayout(builder.activity);
        final BottomSheet bottomSheet = createSheet(builder.activity);

        // A new sheet gets the internal id that getInstance and createSheet look up, and fills the
        // content frame with bottom padding for the navigation bar.
        if (!bottomSheet.isReused) {
            bottomSheet.setId(ViewIds.bottomSheetInternal);
            LayoutInflater.from(builder.activity).inflate(LayoutIds.bottom_sheet, bottomSheet, true);
            contentFrameLayout.addView(bottomSheet, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bottomSheet.setPadding(0, 0, 0, WindowInsetsManager.getBottomNavigationHeight());
        }
        // These builder options overwrite the earlier values on a reused sheet.
        bottomSheet.onLayoutStatusChangeListener = builder.listener;
        bottomSheet.backAction = builder.backAction;
        bottomSheet.systemUiVisibility = builder.systemUiVisibility;
        bottomSheet.id = builder.id;
        bottomSheet.setUpViews();
        bottomSheet.addTitleModule(builder);
        bottomSheet.addStickyBottomView(builder.stickyBottomView);
        // Set before setUp runs from the layout callbacks below, because setUp reads it to decide
        // whether dragging is allowed.
        bottomSheet.disallowBackPress = builder.disallowBackPress;

        // Hidden until setUpNonReused has placed the parts below the screen.
        if (!bottomSheet.isReused) {
            bottomSheet.moduleLayout.setAlpha(0f);
            bottomSheet.moduleBackgroundView.setAlpha(0f);

            bottomSheet.moduleAdapter = new ModuleAdapter();
            bottomSheet.moduleAdapter.addModules(modules);
            bottomSheet.moduleView.setAdapter(bottomSheet.moduleAdapter);

            // With only a sticky view, setup runs at once instead of waiting for the module view's
            // first layout.
            if (AppUtils.isEmptyCollection(modules)) {
                bottomSheet.setUpNonReused();
            } else {
                // Waits for the first layout with a nonzero height, since setUp measures the
                // views, then unregisters so the slide-in starts once.
                bottomSheet.moduleView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (bottom - top > 0) {
                            bottomSheet.moduleView.removeOnLayoutChangeListener(this);
                            bottomSheet.setUpNonReused();
                            DeviceFlags.applyInsetsListener(bottomSheet);
                        }
                    }
                });
            }
        } else {
            // The sheet is already on screen, so there is no slide-in; a CHANGING transition
            // animates the module layout's size as the modules are swapped.
            LayoutTransition layoutTransition = new LayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            bottomSheet.moduleLayout.setLayoutTransition(layoutTransition);

            final OnLayoutChangeListener reusedLayoutListener = new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Reacts only when the module view's new height differs from the stored
                    // moduleLayoutHeight.
                    if (bottom - top != bottomSheet.moduleLayoutHeight) {
                        bottomSheet.moduleView.removeOnLayoutChangeListener(this);
                        bottomSheet.setUp();
                        DeviceFlags.applyInsetsListener(bottomSheet);
                    }
                }
            };
            bottomSheet.moduleView.addOnLayoutChangeListener(reusedLayoutListener);
            // Either this or the layout listener can trigger setUp. Each unregisters itself, and
            // this one also unregisters the layout listener, so setUp may run once from each.
            bottomSheet.moduleView.setOnLayoutFinishedListener(() -> {
                bottomSheet.moduleView.setOnLayoutFinishedListener(null);
                bottomSheet.moduleView.removeOnLayoutChangeListener(reusedLayoutListener);
                bottomSheet.setUp();
                DeviceFlags.applyInsetsListener(bottomSheet);
            });

            // The listeners are registered before the modules are swapped, so they see the layout
            // pass the swap causes.
            bottomSheet.moduleAdapter.clearModules();
            bottomSheet.moduleAdapter.addModules(modules);
        }

        return bottomSheet;
    }

    /**
     * Clamps the module layout to 0..moduleLayoutHeight and the background to height -
     * moduleLayoutHeight..height. With height 1000 and travel 400, a drag of +50 from rest moves
     * them to 50 and 650.
     */
    private void translate(float delta) {
        float translation = moduleLayout.getTranslationY() + delta;
        translation = MathUtils.clamp(translation, 0, moduleLayoutHeight);
        moduleLayout.setTranslationY(translation);

        if (stickyBottomView != null) {
            stickyBottomView.setTranslationY(translation);
        }

        int height = getHeight();
        float bgTranslation = moduleBackgroundView.getTranslationY() + delta;
        bgTranslation = MathUtils.clamp(bgTranslation, height - moduleLayoutHeight, height);
        moduleBackgroundView.setTranslationY(bgTranslation);

        refreshTranslationPercent();
    }

    /**
     * Unlike a back press, this ignores disallowBackPress and any BackAction; it returns false
     * only when there is no sheet.
     */
    public static boolean tryToClose(Activity activity) {
        return close(activity, false);
    }

    /**
     * Every status is passed to the listener, and reaching VISIBLE also applies the insets
     * listener again.
     */
    private void updateLayoutStatus(final LayoutStatus layoutStatus) {
        if (layoutStatus == LayoutStatus.VISIBLE) {
            DeviceFlags.applyInsetsListener(this);
        }

        if (onLayoutStatusChangeListener != null) {
            onLayoutStatusChangeListener.onLayoutStatusChange(this, layoutStatus);
        }
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public ModuleAdapter getModuleAdapter() {
        return moduleAdapter;
    }

    public StaticModuleView getModuleView() {
        return moduleView;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public int getSheetId() {
        return id;
    }

    public SingleModuleView getTitleModuleView() {
        return titleModuleView;
    }

    /**
     * Animates out at once, with no check of disallowBackPress or BackAction.
     */
    public void hide() {
        animateOut();
    }

    @Override
    public void onCloseBottomSheet() {
        animateOut();
    }

    /**
     * Used by the next checkStatusBar and animateOut; -1 restores the automatic choice. show()
     * overwrites it from the builder.
     */
    public BottomSheet setCustomSystemUiVisibility(int systemUiVisibility) {
        this.systemUiVisibility = systemUiVisibility;
        return this;
    }

    /**
     * Kept only for callers through getSheetId; each show() replaces it with the builder's id.
     */
    public BottomSheet setSheetId(int id) {
        this.id = id;
        return this;
    }

    /**
     * Asked on back presses and backdrop taps, but not by tryToClose, hide or the header's close
     * button.
     */
    public interface BackAction {
        /**
         * @return False if back action should be aborted.
         */
        boolean onBackPressed();
    }

    /**
     * Defaults: automatic system UI (-1), no title or close button, back presses allowed and id 0.
     * show() needs modules or a sticky view, otherwise it returns null.
     */
    public static class Builder {

        Activity activity;

        BackAction backAction;
        OnLayoutStatusChangeListener listener;
        List<Module<?>> modules;
        int systemUiVisibility = -1;
        View stickyBottomView;
        String title;
        String logoUrl;
        BottomSheetHeaderModule.OnCloseListener onCloseListener;
        boolean showClose;
        boolean disallowBackPress;
        int id;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder backAction(BackAction backAction) {
            this.backAction = backAction;
            return this;
        }

        public Builder disallowBackPress(boolean disallowBackPress) {
            this.disallowBackPress = disallowBackPress;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder layoutStatusChangeListener(OnLayoutStatusChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder logoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public Builder modules(List<Module<?>> modules) {
            this.modules = modules;
            return this;
        }

        /**
         * Takes the place of this sheet as the header close listener, so the header's close button
         * no longer calls animateOut here.
         */
        public Builder setCloseListener(BottomSheetHeaderModule.OnCloseListener closeListener) {
            this.onCloseListener = closeListener;
            return this;
        }

        /**
         * Returns null when nothing was shown; otherwise returns the new or reused sheet.
         */
        public BottomSheet show() {
            return BottomSheet.show(this);
        }

        public Builder showClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public Builder stickyBottomView(View stickyBottomView) {
            this.stickyBottomView = stickyBottomView;
            return this;
        }

        public Builder systemUiVisibility(int systemUiVisibility) {
            this.systemUiVisibility = systemUiVisibility;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Gets ANIMATING_IN, VISIBLE, ANIMATING_OUT and GONE, including for slides started by drag
     * releases.
     */
    public interface OnLayoutStatusChangeListener {
        void onLayoutStatusChange(BottomSheet bottomSheet, LayoutStatus layoutStatus);
    }

}
