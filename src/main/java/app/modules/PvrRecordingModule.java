/*
 * Shows one recording as a clickable tile with a title, subtitle, record icon, 16:9 image frame,
 * optional channel logo and a progress bar for the saved watch position. A click on a periodic
 * recording opens a list of its recordings. A click on any other recording shows a progress
 * indicator and starts playback, and the indicator is hidden when the playback callback returns.
 * The playback object is kept so that cancel can stop it, and it is null before the first click.
 * The main image is loaded only after the view is measured, so its URL can be built for the view's
 * size.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.ServiceLocator;
import app.core3.Callback;
import app.details.RecordingsListFragment;
import logging.Logger;
import app.player.PvrPlayback;
import app.resources.DrawableIds;
import app.ui.holder.VodAssetViewHolder;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrPicture;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.RecordingDisplayUtils;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import ui.aspect.AspectRatioHelper;

public class PvrRecordingModule extends Module<VodAssetViewHolder> implements Cancellable {

	private static final String TAG = "h0";

	private HuaweiPvrContent pvrContent;
	private Activity activity;
	private String imageUrl;
	private View.OnClickListener clickListener = this::onItemClicked;

	private PvrPlayback recorder;

	public PvrRecordingModule(Activity activity, HuaweiPvrContent content) {
		this.activity = activity;
		pvrContent = content;
	}

	private void bindTitle(VodAssetViewHolder holder) {
		holder.setTitles(RecordingDisplayUtils.getPvrDisplayName(pvrContent), RecordingDisplayUtils.getRecordingSubtitle(pvrContent));
		RecordingDisplayUtils.setRecordingIcon(holder.title, pvrContent);
	}

	private void showBusy() {
		AppUtils.showProgress(activity);
	}

	private void startRecording() {
		showBusy();
		// The field keeps the latest playback so that cancel reaches it; a second click replaces
		// it.
		recorder = new PvrPlayback(activity, pvrContent, createCallback());
		recorder.play();
	}

	private Callback<PvrPlayback.PlaybackResult> createCallback() {
		return this::onInitiatorResult;
	}

	private void onActionClicked() {
		if (pvrContent.isPeriodic()) {
			openRecordingDetails(activity);
		} else {
			startRecording();
		}
	}

	private void dismissBusy() {
		AppUtils.hideProgress(activity);
	}

	/**
	 * Only logs the result and hides the progress indicator; the result is not examined further.
	 */
	private void onInitiatorResult(PvrPlayback.PlaybackResult result) {
		Logger.log(TAG, "Initiator response: " + result);

		dismissBusy();
	}

	@Override
	public void cancel() {
		// Hands the latest playback to the canceller; it is null if no playback was started.
		TaskCanceller.cancelIfPossible(recorder);
	}


	private void onItemClicked(View view) {
		if (pvrContent != null) {
			onActionClicked();
		}
	}

	private void openRecordingDetails(Context context) {
		// Nothing opens if this context has no navigation host.
		NavigationHost host = AppUtils.getProgressContext(context);
		if (host == null) {
			return;
		}

		Fragment recordingFragment = new RecordingsListFragment();
		Bundle bundle = new Bundle();

		bundle.putBoolean("EXTRA_IS_MOBILE", true);
		// Completed is true only for a recording whose status is recorded successfully.
		bundle.putBoolean("EXTRA_IS_COMPLETED", pvrContent.getStatus() == HuaweiPvrStatus.RECORDED_SUCCESSFULLY);
		bundle.putSerializable("EXTRA_MAIN_PVR", pvrContent);

		recordingFragment.setArguments(bundle);
		host.getNavigationManager().pushFragment(recordingFragment, NavigationManager.TransitionType.SLIDE_AUTO);

	}

	private void bindProgress(VodAssetViewHolder holder) {
		// Multi-recordings, and recordings without a positive real length, show no progress.
		if (pvrContent.isMultiRecording() || pvrContent.getRealRecordLength() <= 0) {
			holder.progressBar.setVisibility(View.GONE);
			return;
		}

		HuaweiUserBookmark pvrBookmark = ServiceLocator.huaweiService.pvr().getContentBookmarkFromCache(pvrContent.getPvrId());
		// Hides the bar unless a cached bookmark has a range time made only of an optional sign
		// and digits.
		if (pvrBookmark == null || TextUtils.isEmpty(pvrBookmark.getRangeTime()) || !pvrBookmark.getRangeTime().matches("^[+-]?[0-9]+$")) {
			holder.progressBar.setVisibility(View.GONE);
			return;
		}

		int bookmarkPosition = Integer.parseInt(pvrBookmark.getRangeTime());

		// A zero position hides the bar as well.
		if (bookmarkPosition == 0) {
			holder.progressBar.setVisibility(View.GONE);
			return;
		}

		// With a real length of 3600 and a bookmark of 900, the bar is a quarter filled.
		holder.progressBar.setMax(pvrContent.getRealRecordLength());
		holder.progressBar.setProgress(bookmarkPosition);
		holder.progressBar.setVisibility(View.VISIBLE);
	}

	private void bindImage(VodAssetViewHolder holder) {
		// Sets a 16:9 ratio; vertical lists adjust the height, and all others adjust the width.
		holder.frameLayout.setAspect(1.7777778F);
		holder.frameLayout.setAdjust(holder.moduleView.isVertical() ? AspectRatioHelper.Dimension.HEIGHT : AspectRatioHelper.Dimension.WIDTH);

		HuaweiPvrPicture pvrPicture = pvrContent.getChannelPicture();
		// A missing picture gives an empty href, which goes through the same URL check.
		String imgUrl = pvrPicture != null ? pvrPicture.getHref() : "";
		if (ServiceTools.isUrl(imgUrl)) {
			ImageLoader.load(imgUrl).placeholder(0).into(holder.channelLogo);
			holder.channelLogo.setVisibility(View.VISIBLE);
		} else {
			holder.channelLogo.setVisibility(View.GONE);
		}
		holder.gradient.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBindViewHolder(VodAssetViewHolder holder) {
		holder.itemView.setOnClickListener(clickListener);
		bindTitle(holder);
		bindImage(holder);
		bindProgress(holder);
	}

	@Override
	public VodAssetViewHolder onCreateViewHolder(ModuleView view) {
		return new VodAssetViewHolder(view);
	}

	@Override
	public void onViewMeasured(VodAssetViewHolder holder) {
		String imgUrl = pvrContent.getBackgroundImageUrl();
		// Combines the background URL, the second image field and the view's size into the final
		// URL.
		imgUrl = ImageUrlBuilder.buildDualSourceImageUrl(imgUrl, imageUrl, holder.image);
		ImageLoader.load(imgUrl).placeholder(DrawableIds.placeholder_recording).into(holder.image);
	}
}
