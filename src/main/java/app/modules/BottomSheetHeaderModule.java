/*
 * Binds a bottom sheet header row made of an optional title with a separator, an optional close
 * icon that calls back to the listener, and an optional logo loaded at a size derived from the
 * logo view. Each part is shown or hidden again on every bind, and the row's height is recorded
 * once the view is measured.
 */
package app.modules;

import android.text.TextUtils;
import android.view.View;

import app.resources.StringResources;

import app.ui.holder.BottomSheetTitleViewHolder;

import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class BottomSheetHeaderModule extends Module<BottomSheetTitleViewHolder> {

	private String title;
	private String imageUrl;
	private boolean closable;
	private OnCloseListener closeListener;
	private int measuredHeight;

	public BottomSheetHeaderModule(String title, String imageUrl, boolean closable, OnCloseListener closeListener) {
		this.title = title;
		this.closable = closable;
		this.closeListener = closeListener;
		this.imageUrl = imageUrl;
	}

	private void onCloseClicked(View view) {
		closeListener.onCloseBottomSheet();
	}

	@Override
	public void onBindViewHolder(BottomSheetTitleViewHolder holder) {
		// A null or empty title hides both the title and its separator.
		if (TextUtils.isEmpty(title)) {
			holder.title.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
		} else {
			holder.title.setText(title);
			holder.title.setContentDescription(title);
			holder.title.setVisibility(View.VISIBLE);
			holder.separator.setVisibility(View.VISIBLE);
		}

		if (closable) {
			holder.closeIcon.setVisibility(View.VISIBLE);
			holder.closeIcon.setOnClickListener(view -> onCloseClicked(view));
			holder.closeIcon.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_overlay_close));
		} else {
			holder.closeIcon.setVisibility(View.GONE);
			// Clearing the listener keeps a reused holder from closing the sheet when no close
			// icon should be active.
			holder.closeIcon.setOnClickListener(null);
		}

		if (imageUrl == null) {
			holder.logo.setVisibility(View.GONE);
		} else {
			holder.logo.setVisibility(View.VISIBLE);
			// Only a null URL hides the logo; any other value goes to the URL builder and is
			// loaded with placeholder 0.
			ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(imageUrl, holder.logo)).placeholder(0).into(holder.logo);
		}

	}

	@Override
	public BottomSheetTitleViewHolder onCreateViewHolder(ModuleView view) {
		return new BottomSheetTitleViewHolder(view);
	}

	@Override
	public void onViewMeasured(BottomSheetTitleViewHolder holder) {
		super.onViewMeasured(holder);
		measuredHeight = holder.itemView.getMeasuredHeight();
	}

	public interface OnCloseListener {
		void onCloseBottomSheet();
	}
}
