/*
 * Shows a transient message bar that slides up from the bottom of an activity's content view or of
 * a given parent, with an optional action button, icon and colors set through Builder.
 * Builder.show checks that the activity is alive and picks the parent. If that parent already
 * holds a bar with the shared id, the old bar slides out and the new one is shown only when the
 * old one reports GONE through its single status listener. show inflates and attaches the view
 * while invisible, waits for the first layout to measure heights, then setUp slides it in. After
 * the duration, a posted runnable slides it out, removes it and calls the dismiss listener.
 */
package de.meldalio.entertaintv.smartphone.components;

import animation.AnimationEndListener;
import app.core3.SessionApplication;
import app.core.ServiceLocator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.core.content.ContextCompat;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

public class Snackbar extends ConstraintLayout {

	public static final long DEFAULT_DURATION = 2750;

	public interface OnDismissListener {
		void onDismiss();
	}

	public interface OnLayoutStatusChangeListener {
		void onLayoutStatusChange(Snackbar snackbar, LayoutStatus layoutStatus);
	}

	public static class Builder {

		Activity activity;
		View.OnClickListener actionClickListener;
		OnDismissListener dismissListener;
		String actionText;
		String message;
		String tag;
		/**
		 * The default display time comes from the control metadata once the service locator is
		 * ready, otherwise it is 2750 ms.
		 */
		long duration = ServiceLocator.isReady() ? ServiceLocator.serviceRegistry.getControlMetadata().
				getDefaultFloatingMessageTime() : DEFAULT_DURATION;
		/**
		 * Default colors are resolved from the application context when the Builder is created;
		 * the setters simply overwrite them.
		 */
		int backgroundColor = ContextCompat.getColor(SessionApplication.getAppContext(), ColorIds.snackbar_default_background);
		int messageColor = ContextCompat.getColor(SessionApplication.getAppContext(), ColorIds.snackbar_default_message);
		int actionColor = ContextCompat.getColor(SessionApplication.getAppContext(), ColorIds.snackbar_default_action);
		boolean clickToHide;
		ViewGroup parent;
		int iconResId;
		int bottomOffset;
		/**
		 * When true the timer never hides the bar; it stays until it is closed, clicked away when
		 * clickToHide is set, or replaced.
		 */
		boolean fix;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder actionClickListener(View.OnClickListener actionClickListener) {
			this.actionClickListener = actionClickListener;
			return this;
		}

		public Builder actionColor(@ColorInt int actionColor) {
			this.actionColor = actionColor;
			return this;
		}

		public Builder actionText(String actionText) {
			this.actionText = actionText;
			return this;
		}

		public Builder backgroundColor(@ColorInt int backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}

		public Builder bottomOffset(@Dimension int bottomOffset) {
			this.bottomOffset = bottomOffset;
			return this;
		}

		public Builder clickToHide() {
			this.clickToHide = true;
			return this;
		}

		public Builder dismissListener(OnDismissListener dismissListener) {
			this.dismissListener = dismissListener;
			return this;
		}

		public Builder duration(long duration) {
			this.duration = duration;
			return this;
		}

		public Builder fix(boolean fix) {
			this.fix = fix;
			return this;
		}

		public Builder icon(@DrawableRes int iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder messageColor(@ColorInt int messageColor) {
			this.messageColor = messageColor;
			return this;
		}

		public Builder parent(ViewGroup parent) {
			this.parent = parent;
			return this;
		}

		public Snackbar show() {
			return Snackbar.initiateShow(this);
		}

		public Builder tag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder with(Activity activity) {
			this.activity = activity;
			return this;
		}
	}

	private static final int TRANSLATION_DURATION = 270;
	private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so bars must be
	 * created on a looper thread; it runs the delayed hide.
	 */
	private final Handler handler = new Handler();
	private final Runnable hideRunnable;

	private ViewGroup parent;
	private ConstraintLayout layout;

	private OnDismissListener dismissListener;

	private OnLayoutStatusChangeListener onLayoutStatusChangeListener;

	private long duration;
	private int bottomOffset;
	private boolean fix;
	private boolean waitForHide;
	private float parentHeight;
	private float layoutHeight;
	private String tag;
	private boolean clickToHide;

	public Snackbar(Context context) {
		this(context, null, 0);
	}

	public Snackbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Snackbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final Snackbar thisView = this;
		// One runnable instance is kept so removeCallbacks can cancel a pending hide before
		// another is posted.
		hideRunnable = () -> thisView.animateOut();
	}

	private void animateIn() {
		updateLayoutStatus(LayoutStatus.ANIMATING_IN);
		// Example: parentHeight 2000, layoutHeight 150 and bottomOffset 100 move the bar down by
		// 1750, so its bottom sits 100 px above the parent's bottom.
		animate()
				.translationY(parentHeight - layoutHeight - bottomOffset)
				.setDuration(TRANSLATION_DURATION)
				.setInterpolator(INTERPOLATOR)
				.setListener(new AnimationEndListener() {
					@Override
					public void onAnimationEnd(Animator animator) {
						updateLayoutStatus(LayoutStatus.VISIBLE);
						// A duration of zero or less, or fix, leaves the bar up with no timer; any
						// earlier pending hide is cancelled before rescheduling.
						if (Snackbar.this.duration > 0 && !fix) {
							handler.removeCallbacks(hideRunnable);
							handler.postDelayed(hideRunnable, duration);
						}
					}
				})
				.start();
	}

	private void animateOut() {
		// The timer is cancelled so that a click or close does not trigger a second animateOut
		// later.
		handler.removeCallbacks(hideRunnable);
		updateLayoutStatus(LayoutStatus.ANIMATING_OUT);
		// Sliding down by the full parent height carries the bar past the bottom edge before it is
		// removed.
		animate()
				.translationY(parentHeight)
				.setDuration(TRANSLATION_DURATION)
				.setInterpolator(INTERPOLATOR)
				.setListener(new AnimationEndListener() {
					@Override
					public void onAnimationEnd(Animator animator) {
						// Removal happens before GONE is reported, so a bar queued on that status
						// is added only after the old one has left the parent.
						parent.removeView(Snackbar.this);
						updateLayoutStatus(LayoutStatus.GONE);
						if (dismissListener != null) {
							dismissListener.onDismiss();
						}
					}
				})
				.start();
	}

	public static void debug(Context context, String message) {
	}

	public static void error(Context context, String message) {
		// These helpers silently ignore non-Activity contexts; this variant lifts the bar above
		// the bottom navigation.
		if (context instanceof Activity) {
			new Snackbar.Builder((Activity) context).message(message).bottomOffset(WindowInsetsManager.
					getBottomNavigationHeight()).backgroundColor(context.getColor(ColorIds.error)).show();
		}
	}

	public static void error(Context context, String message, long timeout) {
		if (context instanceof Activity) {
			new Snackbar.Builder((Activity) context).message(message).
					backgroundColor(context.getColor(ColorIds.error)).duration(timeout).show();
		}
	}

	public static void message(Context context, String message, ViewGroup parent, int bottomOffset) {
		if (context instanceof Activity) {
			new Snackbar.Builder((Activity) context).message(message).parent(parent).bottomOffset(bottomOffset).
					clickToHide().show();
		}
	}

	public static void error(Context context, String message, ViewGroup parent, int bottomOffset) {
		if (context instanceof Activity) {
			new Snackbar.Builder((Activity) context).message(message).
					backgroundColor(context.getColor(ColorIds.error)).parent(parent).bottomOffset(bottomOffset).show();
		}
	}

	public static void message(Context context, String message) {
		if (context instanceof Activity) {
			new Snackbar.Builder((Activity) context).message(message).bottomOffset(WindowInsetsManager.
					getBottomNavigationHeight()).clickToHide().show();
		}
	}

	private static Snackbar createSnackbar(final ViewGroup currentParent, final Builder builder) {
		final int snackBarId = ViewIds.snackbarInternal;
		// Only the first view with the shared snackbar id inside this parent is checked.
		final View currentSnackbar = currentParent.findViewById(snackBarId);

		if (currentSnackbar instanceof Snackbar) {
			Snackbar _currentSnackbar = (Snackbar) currentSnackbar;
			// Queues behind an existing bar: the new one is marked waitForHide so initiateShow
			// does not show it, and it is shown with the same builder once the old bar reports
			// GONE.
			if (_currentSnackbar.parent == currentParent) {
				Snackbar newSnackbar = new Snackbar(builder.activity);
				newSnackbar.waitForHide = true;
				_currentSnackbar.onLayoutStatusChangeListener = (snackbar, layoutStatus) -> {
					if (layoutStatus == LayoutStatus.GONE) {
						// The listener is cleared so that later status changes of the old bar do
						// not show the new one again.
						_currentSnackbar.onLayoutStatusChangeListener = null;
						newSnackbar.parent = currentParent;
						newSnackbar.show(builder);
					}
				};
				_currentSnackbar.animateOut();
				return newSnackbar;
			}
		}
		return new Snackbar(builder.activity);
	}

	public static Snackbar getInstance(Activity activity) {
		Snackbar snackbar = null;

		if (AppUtils.isActivityAlive(activity)) {
			View view = AppUtils.getContentFrameLayout(activity).findViewById(ViewIds.snackbarInternal);
			if (view instanceof Snackbar) {
				snackbar = (Snackbar) view;
			}
		}

		return snackbar;
	}

	private int getMargin(Builder builder) {
		if (AppUtils.isTablet()) {
			// On tablets, a bar in the default parent gets equal side margins of half the leftover
			// width, centering it at bottom-sheet width; for example a 1600 px screen and an 800
			// px sheet give 400 px on each side.
			if (builder.parent == null) {
				return (getResources().getDisplayMetrics().widthPixels -
						getResources().getDimensionPixelSize(DimenResources.bottom_sheet_width)) / 2;
			}
		}
		return 0;
	}

	private static Snackbar initiateShow(Builder builder) {
		if (AppUtils.isActivityAlive(builder.activity)) {
			// Without an explicit parent the activity's content frame is used, which is also where
			// getInstance and tryToClose look.
			ViewGroup currentParent = (builder.parent != null) ? builder.parent : AppUtils.
					getContentFrameLayout(builder.activity);
			Snackbar snackbar = createSnackbar(currentParent, builder);
			// Set here as well as in the queued path, so that show can add the view to it.
			snackbar.parent = currentParent;
			if (!snackbar.waitForHide) {
				snackbar.show(builder);
			}
			return snackbar;
		}
		// Returns null and shows nothing when the activity is not alive.
		return null;
	}

	private void setUp() {
		// Runs after the first layout, when measured heights are known; these cached heights also
		// drive adjustPosition.
		layoutHeight = layout.getMeasuredHeight();
		parentHeight = parent.getMeasuredHeight();
		// The bar starts fully below the parent and is made visible again, since show set alpha to
		// 0 before measuring.
		setTranslationY(parentHeight);
		setAlpha(1f);
		animateIn();
	}

	private void setUpViews(Builder builder) {

		layout = findViewById(ViewIds.layoutContainer);
		TextView textView = findViewById(ViewIds.textView);
		Button button = findViewById(ViewIds.button);
		ImageView imageView = findViewById(ViewIds.imageViewIcon);

		button.setText(builder.actionText);
		textView.setText(builder.message);

		// Null or empty action text hides the button, and its click listener is then not set.
		if (TextUtils.isEmpty(builder.actionText)) {
			button.setVisibility(View.GONE);

		} else {
			button.setOnClickListener(builder.actionClickListener);
		}

		if (clickToHide) {
			// A tap hides the bar at once through the same runnable, then detaches itself so that
			// a second tap does nothing extra.
			layout.setOnClickListener(view -> {
				handler.removeCallbacks(hideRunnable);
				handler.post(hideRunnable);
				layout.setOnClickListener(null);
			});
		}

		layout.setBackgroundColor(builder.backgroundColor);
		textView.setTextColor(builder.messageColor);
		button.setTextColor(builder.actionColor);

		// A resource id of 0 means no icon, so the image view is hidden.
		if (builder.iconResId == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setImageResource(builder.iconResId);
			imageView.setVisibility(View.VISIBLE);
		}

		layout.announceForAccessibility(builder.message);
	}

	private void show(Builder builder) {

		// The shared id is how createSnackbar and getInstance find the current bar in a parent.
		setId(ViewIds.snackbarInternal);
		LayoutInflater.from(builder.activity).inflate(LayoutIds.snackbar, this, true);
		int margin = getMargin(builder);
		ViewGroup.MarginLayoutParams params = new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		// Added before the builder fields are copied and the views filled; the view is measured on
		// the next layout pass.
		parent.addView(this, params);

		duration = builder.duration;
		clickToHide = builder.clickToHide;
		fix = builder.fix;
		dismissListener = builder.dismissListener;
		bottomOffset = builder.bottomOffset;
		tag = builder.tag;

		setUpViews(builder);

		setAlpha(0f); // Avoid flickering before measuring
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed first, so setUp and the slide-in run once rather than on
				// every later layout.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				setUp();
			}
		});
	}

	public static boolean tryToClose(Activity activity) {
		// Finds a bar only in the activity's content frame; returns true when one was found and is
		// now sliding out.
		Snackbar snackbar = getInstance(activity);
		boolean result = snackbar != null;

		if (result) {
			snackbar.animateOut();
		}
		return result;
	}

	private void updateLayoutStatus(LayoutStatus layoutStatus) {
		// Holds at most one listener, set only by createSnackbar when another bar waits on this
		// one.
		if (onLayoutStatusChangeListener != null) {
			onLayoutStatusChangeListener.onLayoutStatusChange(this, layoutStatus);
		}
	}

	public void adjustPosition(int bottomOffset) {
		// Uses the heights cached in setUp, which are 0 before the first layout; the new offset is
		// not stored in the bottomOffset field.
		animate()
				.translationY(parentHeight - layoutHeight - bottomOffset)
				.setDuration(TRANSLATION_DURATION)
				.setInterpolator(INTERPOLATOR)
				.start();
	}

	public void close() {
		animateOut();
	}

	public String getSnackbarTag() {
		return tag;
	}
}
