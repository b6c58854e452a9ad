/*
 * Shows a recorded programme as a tile whose tap starts playback of that recording. The title,
 * subtitle and icon come from RecordingDisplayUtils, the channel logo from the recording's channel
 * picture, and the progress from a cached bookmark. A tap shows a progress overlay and creates a
 * PvrPlayback whose callback hides the overlay again. cancel stops the playback start that is
 * running at the time.
 */
package app.modules;

import app.ui.holder.VodAssetViewHolder;

import app.core.ServiceLocator;

import app.core3.Callback;

import app.player.PvrPlayback;

import app.resources.ColorIds;
import app.resources.DrawableIds;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrPicture;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.RecordingDisplayUtils;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import logging.Logger;

import ui.aspect.AspectRatioHelper;

public class RecordingModule extends Module<VodAssetViewHolder> implements Cancellable {

    private static final String TAG = "S";

    private Activity activity;

    private String imageCacheKey;

    private HuaweiPvrContent recording;

    /**
     * Holds the playback start from the latest tap so cancel can reach it; each tap replaces it.
     */
    private PvrPlayback initiator;

    private View.OnClickListener clickListener = v -> onRecordingClick(v);

    public RecordingModule(Activity activity, HuaweiPvrContent recording) {
        this.activity = activity;
        this.recording = recording;
    }

    private Callback<PvrPlayback.PlaybackResult> createInitiatorCallback() {
        return response -> onInitiatorResult(response);
    }

    /**
     * The overlay is shown before playback starts and is only hidden by the callback in
     * onInitiatorResult.
     */
    private void startInitiator() {
        lockScreen();
        initiator = new PvrPlayback(activity, recording, createInitiatorCallback());
        initiator.play();
    }

    private void unlockScreen() {
        AppUtils.hideProgress(activity);
    }

    /**
     * The overlay is hidden for every response, whatever its outcome; the response itself is only
     * logged.
     */
    private void onInitiatorResult(PvrPlayback.PlaybackResult response) {
        Logger.info(TAG, "Initiator response: " + response);
        unlockScreen();
    }

    private void onRecordingClick(View view) {
        if (recording != null) {
            startInitiator();
        }
    }

    private void lockScreen() {
        AppUtils.showProgress(activity);
    }

    @Override
    public void cancel() {
        TaskCanceller.cancelIfPossible(initiator);
    }

    @Override
    public void onBindViewHolder(VodAssetViewHolder holder) {
        holder.itemView.setOnClickListener(clickListener);
        holder.setTitles(RecordingDisplayUtils.getPvrDisplayName(recording), RecordingDisplayUtils.getRecordingSubtitle(recording));
        RecordingDisplayUtils.setRecordingIcon(holder.title, recording);

        // A fixed 16:9 frame, unlike live tiles, which take the aspect from their item.
        holder.frameLayout.setAspect(1.7777778f);
        holder.frameLayout.setAdjust(holder.moduleView.isVertical() ? AspectRatioHelper.Dimension.HEIGHT : AspectRatioHelper.Dimension.WIDTH);

        HuaweiPvrPicture channelPicture = recording.getChannelPicture();
        // A missing picture becomes an empty string, so the isUrl check below decides visibility.
        String url = channelPicture != null ? channelPicture.getHref() : "";

        if (ServiceTools.isUrl(url)) {
            ImageLoader.load(url).placeholder(0).into(holder.channelLogo);
            holder.channelLogo.setVisibility(View.VISIBLE);
        } else {
            holder.channelLogo.setVisibility(View.GONE);
        }

        holder.gradient.setVisibility(View.VISIBLE);
        // No progress is shown for multi-recordings or for recordings without a positive real
        // length, since that length becomes the bar's maximum.
        if (recording.isMultiRecording() || recording.getRealRecordLength() <= 0) {
            holder.progressBar.setVisibility(View.GONE);
        } else {


            HuaweiUserBookmark contentBookmarkFromCache = ServiceLocator.huaweiService.pvr().getContentBookmarkFromCache(recording.getPvrId());
            // the bookmark position is only used when it is a plain integer
            boolean hasPosition = contentBookmarkFromCache != null && !TextUtils.isEmpty(contentBookmarkFromCache.getRangeTime()) && contentBookmarkFromCache.getRangeTime().matches("^[+-]?[0-9]+$");

            // A missing bookmark, an empty range time or one that is not a signed integer hides
            // the bar.
            if (!hasPosition) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                int position = Integer.parseInt(contentBookmarkFromCache.getRangeTime());
                // A zero position hides the bar rather than showing it empty.
                if (position == 0) {
                    holder.progressBar.setVisibility(View.GONE);
                } else {

                    // The maximum is the real record length and the progress is the raw bookmark
                    // position. For example, 900 against 3600 fills a quarter of the bar.
                    holder.progressBar.setMax(recording.getRealRecordLength());
                    holder.progressBar.setProgress(position);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // The tint uses the AgeRatingOverride value, or accentDarker when that has no
                    // value.
                    holder.progressBar.setProgressTintList(ColorStateList.valueOf(AgeRatingOverride.getInstance().getValueOrDefault(holder.getContext().getColor(ColorIds.accentDarker))));
                }
            }

        }
    }

    @Override
    public VodAssetViewHolder onCreateViewHolder(ModuleView root) {
        return new VodAssetViewHolder(root);
    }

    /**
     * Runs after measuring and passes the measured image view, with imageCacheKey, to the URL
     * builder; the recording placeholder shows until the image loads.
     */
    @Override
    public void onViewMeasured(VodAssetViewHolder holder) {
        String url = ImageUrlBuilder.buildDualSourceImageUrl(recording.getBackgroundImageUrl(), imageCacheKey, holder.image);
        ImageLoader.load(url).placeholder(DrawableIds.placeholder_recording).into(holder.image);
    }

}
