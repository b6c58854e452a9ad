/*
 * Loads one image from a URL in the background and, when it arrives, replaces a loading
 * placeholder in a module list with a module that shows the downscaled bitmap. The loader's fetch
 * starts the download through a target that reports back through a callback. The result is posted
 * to the list view's thread, where the loader either adds the image module or reveals the
 * description title, and then removes itself. A rebind is then scheduled for when item animations
 * should have ended, and the blur controller is told that modules were added.
 */
package app.modules;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.resources.LayoutIds;
import app.ui.holder.BitmapHolder;
import app.ui.holder.DeviceHolder;

import de.meldalio.entertaintv.smartphone.components.DetailBlurController;
import de.meldalio.entertaintv.smartphone.modules.modules.details.DescriptionTitleModule;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.ModuleLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

/**
 * Holds a bitmap produced by the loader; the constructor is private, so only code in this file
 * creates it.
 */
public class BitmapModule extends Module<BitmapHolder> {

	private Bitmap bitmap;

	private String label;

	/**
	 * For modules made by the loader, the label is the image URL.
	 */
	public String getLabel() {
		return label;
	}

	@Override
	public void onBindViewHolder(BitmapHolder holder) {
		holder.image.setImageBitmap(bitmap);
	}

	@Override
	public BitmapHolder onCreateViewHolder(ModuleView view) {
		return new BitmapHolder(view);
	}

	private BitmapModule(Bitmap bitmap, String label) {
		this.bitmap = bitmap;
		this.label = label;
	}

	public static class BlurredImageLoader extends ModuleLoader {

		private String url;
		private DetailBlurController blurController;

		public BlurredImageLoader(String url, DetailBlurController blurController) {
			this.url = url;
			this.blurController = blurController;
			this.layoutResId = LayoutIds.module_logo_loading;
		}

		private void refreshDescription() {
			if (getAttachedAdapter() != null) {
				Module module = getAttachedAdapter().findModuleByTag("DESCRIPTION_TITLE");
				if (module instanceof DescriptionTitleModule) {
					((DescriptionTitleModule) module).setVisible(true);
				}
			}
		}

		/**
		 * A null bitmap from a cancelled load leaves this loader in place. A failure that was not
		 * cancelled removes the loader and shows the description title.
		 */
		private void onImageLoaded(final Bitmap bitmap, boolean wasCancelled, DeviceHolder deviceHolder) {
			if (bitmap != null) {
				addLoadedModule(new BitmapModule(bitmap, url));
				removeThisLoader();
			} else if (!wasCancelled) {
				refreshDescription();
				removeThisLoader();
			}

			if (deviceHolder.moduleView != null)
				postRebind(deviceHolder.moduleView);
		}

		private void postImageLoaded(final DeviceHolder holder, final Bitmap bitmap, final boolean wasCancelled) {
			holder.moduleView.post(() -> onImageLoaded(bitmap, wasCancelled, holder));
		}

		private void finishLoad(ModuleView moduleView) {
			moduleView.rebindVisibleModules();
			blurController.onModulesAdded();
		}

		private void scheduleRebind(final ModuleView moduleView) {
			final RecyclerView.ItemAnimator animator = moduleView.getItemAnimator();
			long delay;
			if (animator != null) {
				// Waits for the longer of the move and change animations plus the add animation;
				// with 250, 250 and 120 ms the delay is 370 ms.
				delay = Math.max(animator.getMoveDuration(), animator.getChangeDuration())
					+ animator.getAddDuration();
			} else {
				delay = 200;
			}
			moduleView.postDelayed(() -> finishLoad(moduleView), delay);
		}

		private void postRebind(final ModuleView moduleView) {
			moduleView.post(() -> scheduleRebind(moduleView));
		}

		@Override
		public Cancellable fetch(final DeviceHolder holder) {
			// Cancelling the returned target only sets a flag, so the download still finishes and
			// is then reported as a cancelled null bitmap.
			return new PicassoBitmapTarget(url, (bitmap, wasCancelled) -> postImageLoaded(holder, bitmap, wasCancelled));
		}
	}

	private interface BitmapCallback {
		void onBitmap(Bitmap bitmap, boolean wasCanceled);
	}

	private static class PicassoBitmapTarget implements Target, Cancellable {
		private BitmapCallback callback;
		private boolean cancelled;

		public PicassoBitmapTarget(String url, BitmapCallback callback) {
			this.callback = callback;
			ImageLoader.load(url).into(this);
		}

		@Override
		public void onPrepareLoad(Drawable drawable) {

		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			if (cancelled) {
				callback.onBitmap(null, true);
			} else {
				callback.onBitmap(AppUtils.downscaleBitmap(bitmap), cancelled);
			}
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable drawable) {
			callback.onBitmap(null, cancelled);
		}

		@Override
		public void cancel() {
			this.cancelled = true;
		}
	}
}
