package app.modules;

import android.graphics.Rect;

import app.ui.holder.ScrollPositionHolder;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class ScrollPositionModule extends Module<ScrollPositionHolder> {

	/**
	 * Screen-space top of this row, kept from the last time any part of it was visible.
	 */
	protected int topOffset;
	protected Rect visibleRect = new Rect();

	private void updateTopOffset(ScrollPositionHolder holder) {
		// Fills the reused rect, so no Rect is allocated per call.
		holder.itemView.getGlobalVisibleRect(visibleRect);

		// Only update, if there is visible portion
		if (visibleRect.height() > 0) {
			topOffset = visibleRect.top;
		}
	}

	public int getTopOffset() {
		return topOffset;
	}

	@Override
	public void onBindViewHolder(ScrollPositionHolder holder) {
		updateTopOffset(holder);
	}

	@Override
	public ScrollPositionHolder onCreateViewHolder(ModuleView view) {
		return new ScrollPositionHolder(view);
	}

	@Override
	public void onViewMeasured(ScrollPositionHolder holder) {
		// This makes sure there's a valid vertical top offset once the view is measured
		updateTopOffset(holder);
	}

}
