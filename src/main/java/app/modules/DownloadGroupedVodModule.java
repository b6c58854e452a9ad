/*
 * A list row that stands for a group of VOD downloads and draws them as one series entry. The base
 * class binds the first download, and this class overrides the parts that must reflect the whole
 * group. The title is the series title. The subtitle joins the year, a count of distinct season
 * titles and the rating. The play button, progress bar and description are hidden. Toggling the
 * row's checkbox reports a copy of the whole group to the listener. A tap opens
 * DownloadsListFragment with the same list.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.details.DownloadsListFragment;
import app.downloads.DownloadExpiry2;
import logging.Logger;
import app.resources.StringResources;
import app.ui.holder.AssetListItemViewHolder;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadGroupedVodModule extends VodDownloadItemModule {

    private final List<Download> downloads;

    public DownloadGroupedVodModule(Activity activity, List<Download> downloads, ItemToggleListener<List<Download>> toggleListener, boolean hideDeleteCheckbox) {
        // The list must not be empty, since get(0) throws on an empty list; the first download is
        // the one handed to the base class.
        super(activity, downloads.get(0), hideDeleteCheckbox);
        // The list is kept by reference, so later changes to it show up in the subtitle, in toggle
        // callbacks and in navigation.
        this.downloads = downloads;
        this.selectionListener = toggleListener;
        Logger.debug("DownloadGroupedVodItemModule", "DownloadGroupedVodItemModule Constructor(...)");
    }

    @Override
    protected void bindActions(AssetListItemViewHolder itemView) {
        // The listener is cleared before setChecked so that restoring state on a recycled holder
        // does not fire a toggle from an earlier binding or from this one.
        itemView.deleteCheckBox.setOnCheckedChangeListener(null);

        if (checkboxVisible) {
            itemView.deleteCheckBox.setVisibility(View.VISIBLE);
            // recordingIconVisible is reused here to hold the row's checked state, so the checkbox
            // keeps its state across rebinds.
            itemView.deleteCheckBox.setChecked(recordingIconVisible);
            itemView.deleteCheckBox.setOnCheckedChangeListener(this::onSeasonToggled);
        } else {
            itemView.deleteCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void describePlayButton(ImageView playButton) {
        super.describePlayButton(playButton);
        playButton.setVisibility(View.INVISIBLE);
        playButton.setOnClickListener(null);
    }

    @Override
    protected void bindProgress(ProgressBar progressView) {
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void bindInfo(AssetListItemViewHolder holder) {
        holder.actionImagesLayout.setVisibility(View.VISIBLE);
        holder.errorIcon.setVisibility(View.INVISIBLE);
        holder.arrowIcon.setVisibility(View.VISIBLE);
        holder.downloadButton.setVisibility(View.INVISIBLE);
        holder.shiftToTvIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void bindSubtitle(TextView subtitleView) {
        if (contentInfo == null) {
            subtitleView.setText("");
            return;
        }
        // An empty year falls back to getYearFrom.
        String year = !TextUtils.isEmpty(contentInfo.getYear()) ? contentInfo.getYear() : contentInfo.getYearFrom();

        List<String> seasonNames = new ArrayList<>();
        // Downloads with no content or no multi-asset info are skipped, and each season title is
        // counted once. For example, two episodes from "Season 1" and one from "Season 2" give a
        // count of 2.
        for (Download download : downloads) {
            VodasAssetDetailsContent detailsContent = (VodasAssetDetailsContent) DownloadExpiry2.getDownloadContent(download);
            if (detailsContent != null &&
                    detailsContent.getMultiAssetInformation() != null &&
                    !seasonNames.contains(detailsContent.getMultiAssetInformation().getSeasonTitle())) {
                seasonNames.add(detailsContent.getMultiAssetInformation().getSeasonTitle());
            }
        }

        // A count above 1 picks the plural resource. A count of 0 or 1 picks the singular one.
        int stringResId = seasonNames.size() > 1 ? StringResources.details_seasons_count : StringResources.details_season_count;
        String seasonText = LocalizedText.getFormattedResource(stringResId, KeyValue.ofSingle("seasons", String.valueOf(seasonNames.size())));

        subtitleView.setText(year + "  |  " + seasonText + "  |  " + getRatingText());
    }

    @Override
    protected void bindTitle(TextView textView) {
        if (multiAssetInfo != null) {
            textView.setText(multiAssetInfo.getSeriesTitle());
        } else {
            textView.setText("");
        }
    }

    @Override
    protected boolean isDescriptionVisible() {
        return false;
    }

    @Override
    public boolean isTrackingDownload() {
        return false;
    }

    /**
     * A copy of the list is passed, so the listener cannot change this module's list.
     */
    private void onSeasonToggled(CompoundButton buttonView, boolean isChecked) {
        recordingIconVisible = isChecked;
        if (selectionListener != null) {
            selectionListener.onToggle(new ArrayList<>(downloads), isChecked);
        }
    }

    private void openDownloads(Context context) {
        // Navigation happens only when the context resolves to a NavigationHost; otherwise the tap
        // does nothing.
        NavigationHost navigationHost = AppUtils.getProgressContext(context);

        if (navigationHost != null) {
            navigationHost.getNavigationManager()
                    .pushFragment(DownloadsListFragment.newInstance(downloads), NavigationManager.TransitionType.SLIDE_AUTO);
        }
    }

    @Override
    public void onBindViewHolder(AssetListItemViewHolder holder) {
        super.onBindViewHolder(holder);
        // Alpha is set back to fully opaque after the base binding, so the group row never appears
        // dimmed.
        holder.container.setAlpha(1f);
    }

    @Override
    public void onClick(View v) {
        // A tap always navigates, even while the delete checkbox is shown.
        openDownloads(v.getContext());
    }
}
