/*
 * Extends a swipeable module list so that only chosen view holder classes can be swiped, and
 * paints a colored band with an optional icon over the gap that opens while rows slide after a
 * swipe. setupSwipe returns a SwipeSettingsEditor whose setters collect options; applySettings
 * then copies them onto the view, wraps the caller's swipe listener so it records the swiped
 * holder and raises a swipe flag, and adds the background decoration. That flag,
 * lastTouchWasSwipe, is shared: the wrapped listener sets it, dispatchTouchEvent clears it on a
 * later touch once no item animation runs, and the decoration draws only while it is set and the
 * animator runs. Touches can also be blocked outright, and a scroll offset can be saved and
 * restored.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import hu.sydator.commons.widgets.SwipeableModuleView;
import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectivelySwipeableModuleView extends SwipeableModuleView {

	private TouchObserver observer;
	/**
	 * Exact view holder classes allowed to swipe; when this is null or empty, the class filter in
	 * SelectivelySwipeableCallback lets every holder through to the wrapped callback.
	 */
	private List<Class> swipeableViewHolderClasses;
	/**
	 * Holders handed to the wrapped swipe listener; replaced by a fresh list on each
	 * applySettings.
	 */
	private List<ModuleAdapter.ModuleViewHolder> swipedViewHolders;
	/**
	 * Set by the listener built in applySettings when a row is swiped; it gates the swipe
	 * background drawing.
	 */
	private boolean lastTouchWasSwipe = false;
	private boolean blockTouch = false;

	private View.OnClickListener viewClickedWhileTouchBlockedListener = null;
	private boolean enableBackgroundItemDecoration = false;
	/**
	 * Saved scroll offset; -1 means nothing is saved, which is why hasSavedScrollPosition and
	 * restoreSavedScrollPosition test for zero or more.
	 */
	private int scrollTmp = -1;

	public interface TouchObserver {
		void onTouchEvent(MotionEvent event);
	}

	public void blockTouch(boolean b) {
		blockTouch = b;
	}

	public void clearSavedScrollPosition() {
		scrollTmp = -1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While blocked, every event fires the listener and returns false, so the list and its
		// children receive nothing; the listener is given this view, not the touched child.
		if (blockTouch) {
			if (viewClickedWhileTouchBlockedListener != null) {
				viewClickedWhileTouchBlockedListener.onClick(this);
			}
			return false;

		} else {
			// The swipe flag is kept while removal animations still run, so a new touch in
			// mid-animation does not stop the background band from being drawn.
			if (getItemAnimator() == null || !getItemAnimator().isRunning()) {
				lastTouchWasSwipe = false;
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	public void enableBackgroundItemDecoration(boolean enable) {
		enableBackgroundItemDecoration = enable;
	}

	public boolean getBackgroundItemDecorationEnabled() {
		return enableBackgroundItemDecoration;
	}

	public boolean hasSavedScrollPosition() {
		return scrollTmp >= 0;
	}

	public SelectivelySwipeableModuleView(Context context) {
		super(context);
	}

	public SelectivelySwipeableModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectivelySwipeableModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (observer != null) {
			observer.onTouchEvent(e);
		}

		return super.onTouchEvent(e);
	}

	@Override
	public void prepareSwipeModuleView(ItemTouchHelper.SimpleCallback capp) {
		SelectivelySwipeableCallback callback = new SelectivelySwipeableCallback();
		callback.setSwipeableModuleViewCallback(capp);
		super.prepareSwipeModuleView(callback);
	}

	public void restoreSavedScrollPosition() {
		// A negative value means no saved position, so restoring then leaves the scroll as it is.
		if (scrollTmp >= 0) {
			setScroll(scrollTmp);
		}
	}

	public void saveCrollPosition() {
		scrollTmp = getScroll();
	}

	public void setTouchObserver(TouchObserver observer) {
		this.observer = observer;
	}

	public SwipeSettingsEditor setupSwipe() {
		return new SwipeSettingsEditor(this);
	}

	public void swipeBack(ModuleAdapter.ModuleViewHolder moduleViewHolder) {
		if (moduleViewHolder != null) {
			swipeBack(moduleViewHolder.getModule());
		}
	}

	public void swipeBack(Module module) {
		if (module != null && getAdapter() != null) {
			swipeBack(getAdapter().indexOfModule(module));
		}
	}

	/**
	 * Rebinding the item through notifyItemChanged redraws the swiped row back in its normal
	 * place.
	 */
	public void swipeBack(int position) {
		if (getAdapter() != null) {
			getAdapter().notifyItemChanged(position);
		}
	}

	public class SwipeBackgroundItemDecoration extends RecyclerView.ItemDecoration {

		private final Drawable background;
		private final Drawable xMark;
		private final int xMarkMargin;

		private SwipeBackgroundItemDecoration(@ColorInt int backgroundColor, Drawable x, float margin) {
			background = new ColorDrawable(backgroundColor);
			xMark = x;
			xMarkMargin = (int) margin;
		}


		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

			// Paints only while applySettings enabled it, the last touch ended in a swipe, and the
			// item animator is still moving rows.
			if (enableBackgroundItemDecoration) {
				if (lastTouchWasSwipe && parent.getItemAnimator() != null && parent.getItemAnimator().isRunning()) {
					int childCount = parent.getChildCount();

					View topChild = null;
					View bottomChild = null;

					// topChild ends as the last child shifted up and bottomChild as the first
					// child shifted down; the gap between them is where the swiped row was.
					for (int i = 0; i < childCount; i++) {
						View child = parent.getChildAt(i);

						if (child.getTranslationY() < 0) {
							topChild = child;

						} else if (child.getTranslationY() > 0 && bottomChild == null) {
							bottomChild = child;
						}
					}

					int len = parent.getWidth();
					int max, min;

					// Example: a top child with bottom 300 and translation -100 and no bottom
					// child gives min 200 and max 300, a band 100 px high under the rising row.
					if (topChild != null && bottomChild != null) {
						min = topChild.getBottom() + (int) topChild.getTranslationY();
						max = bottomChild.getTop() + (int) bottomChild.getTranslationY();

					} else if (topChild != null) {
						min = topChild.getBottom() + (int) topChild.getTranslationY();
						max = topChild.getBottom();

					} else if (bottomChild != null) {
						max = bottomChild.getTop() + (int) bottomChild.getTranslationY();
						min = bottomChild.getTop();

					} else {
						// With no shifted child the bounds collapse to zero height, so the band
						// draws nothing.
						max = min = 0;
					}

					background.setBounds(0, min, len, max);
					background.draw(c);

					if (xMark != null) {
						final int intrinsicWidth = xMark.getIntrinsicWidth();
						final int intrinsicHeight = xMark.getIntrinsicHeight();

						final int height = max - min;

						// The icon is skipped when the band is shorter than it; otherwise it is
						// centered vertically and set xMarkMargin in from the right edge. With min
						// 200, height 100 and a 48 px icon, top is 200 + 26 = 226.
						if (height >= intrinsicHeight) {

							final int margin = xMarkMargin;
							final int top = min + (height - intrinsicHeight) / 2;
							xMark.setBounds(len - margin - intrinsicWidth, top, len - margin, top + intrinsicHeight);
							xMark.draw(c);
						}
					}
				}
			}

			super.onDraw(c, parent, state);
		}
	}

	public class SwipeSettingsEditor {

		int backgroundColor = 0;
		Drawable icon = new ColorDrawable(0);
		float iconMargin = 0f;
		int animationEnd = 3;
		OnSwipeListener listener;
		boolean isSwipeEnabled = false;
		boolean enableBackgroundItemDecoration = false;
		View.OnClickListener viewClickedWhileTouchBlockedListener = null;
		final List<Class> swipeableViewHolderClasses;

		SelectivelySwipeableModuleView selectivelySwipeableModuleView;

		public SwipeSettingsEditor(SelectivelySwipeableModuleView selectivelySwipeableModuleView) {
			this.selectivelySwipeableModuleView = selectivelySwipeableModuleView;
			swipeableViewHolderClasses = new ArrayList<>();
		}

		public SwipeSettingsEditor addSwipeEnabledViewHolderClass(Class clazz) {
			swipeableViewHolderClasses.add(clazz);
			return this;
		}

		public void applySettings() {
			// The class filter and a fresh swiped-holder list are installed before any swipe can
			// happen.
			selectivelySwipeableModuleView.swipeableViewHolderClasses = swipeableViewHolderClasses;
			swipedViewHolders = new ArrayList<>();

			// Wraps the caller's listener: it records the holder and raises the swipe flag before
			// forwarding, so the flag is already set when the caller reacts.
			OnSwipeListener swipeListener = viewHolder -> {
				if (viewHolder instanceof ModuleAdapter.ModuleViewHolder) {
					swipedViewHolders.add((ModuleAdapter.ModuleViewHolder) viewHolder);
				}
				lastTouchWasSwipe = true;
				if (listener != null) {
					listener.onSwiped(viewHolder);
				}
			};

			selectivelySwipeableModuleView.prepareSwipeModuleView(swipeListener, backgroundColor, icon, iconMargin, animationEnd);

			// The decoration is added regardless of this setting; the flag only decides whether
			// its onDraw paints anything.
			selectivelySwipeableModuleView.enableBackgroundItemDecoration = enableBackgroundItemDecoration;

			selectivelySwipeableModuleView.addItemDecoration(new SwipeBackgroundItemDecoration(backgroundColor, icon, iconMargin));

			selectivelySwipeableModuleView.enableSwipe(isSwipeEnabled);

			selectivelySwipeableModuleView.viewClickedWhileTouchBlockedListener = viewClickedWhileTouchBlockedListener;
		}

		public SwipeSettingsEditor setAnimationEnd(int animationEnd) {
			this.animationEnd = animationEnd;
			return this;
		}

		public SwipeSettingsEditor setBackgroundColor(@ColorInt int color) {
			this.backgroundColor = color;
			return this;
		}

		public SwipeSettingsEditor setBackgroundItemDecorationEnabled(boolean enable) {
			this.enableBackgroundItemDecoration = enable;
			return this;
		}

		public SwipeSettingsEditor setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		public SwipeSettingsEditor setIconMargin(float margin) {
			this.iconMargin = margin;
			return this;
		}

		public SwipeSettingsEditor setSwipeCallback(OnSwipeListener swipeCallback) {
			this.listener = swipeCallback;
			return this;
		}

		public SwipeSettingsEditor setSwipeEnabled(boolean enabled) {
			this.isSwipeEnabled = enabled;
			return this;
		}

		public SwipeSettingsEditor setViewClickedWhileTouchBlockedListener(View.OnClickListener l) {
			this.viewClickedWhileTouchBlockedListener = l;
			return this;
		}
	}

	private class SelectivelySwipeableCallback extends ItemTouchHelper.SimpleCallback {

		private ItemTouchHelper.SimpleCallback callback;

		public SelectivelySwipeableCallback() {
			// No drag directions; the LEFT swipe default is not consulted, because getSwipeDirs is
			// overridden and delegates.
			super(0, ItemTouchHelper.LEFT);
		}

		@Override
		public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// A holder whose exact class is not listed gets 0 and cannot swipe; subclasses of a
			// listed class do not match, because contains compares Class objects.
			if (swipeableViewHolderClasses != null && !swipeableViewHolderClasses.isEmpty()
					&& !swipeableViewHolderClasses.contains(viewHolder.getClass())) {
				return 0;
			}
			// callback must already be set through setSwipeableModuleViewCallback, as
			// prepareSwipeModuleView does.
			return callback.getSwipeDirs(recyclerView, viewHolder);
		}

		@Override
		public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
				int actionState, boolean isCurrentlyActive) {
			callback.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			return callback.onMove(recyclerView, viewHolder, target);
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			callback.onSwiped(viewHolder, direction);
		}

		public void setSwipeableModuleViewCallback(ItemTouchHelper.SimpleCallback c) {
			this.callback = c;
		}

	}
}
