/*
 * A list row that stands for a set of recording downloads under one PVR name. The base class binds
 * the first download. This class overrides the badge, title and subtitle, and hides the play
 * button and description. In selection mode the checkbox and a row tap both report a copy of the
 * whole set to the listener. Outside selection mode a tap opens DownloadsListFragment with the
 * set.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.details.DownloadsListFragment;
import app.resources.ColorIds;
import app.resources.StringResources;
import app.ui.holder.AssetListItemViewHolder;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadRecordingsModule extends DownloadRecordingItemModule {

    private final List<Download> recordings;

    public DownloadRecordingsModule(Activity activity, List<Download> downloads,
                                    ItemToggleListener<List<Download>> listener, boolean hideDeleteCheckbox) {
        // The list must not be empty, since get(0) throws on an empty list. The list is then kept
        // by reference.
        super(activity, downloads.get(0), hideDeleteCheckbox);
        this.recordings = downloads;
        this.listener = listener;
    }

    @Override
    public boolean isTrackingDownload() {
        return false;
    }

    @Override
    protected void bindBadge(DetailTypeBadgeView detailTypeBadgeView) {
        // The badge shows only its left text, in the error color; the right text is cleared on
        // every bind so no text is left over from a recycled view.
        detailTypeBadgeView.setLeftText(getBadgeLeftText());
        detailTypeBadgeView.setLeftColorResId(ColorIds.error);
        detailTypeBadgeView.setRightText("");
    }

    @Override
    protected void bindActions(AssetListItemViewHolder itemView) {
        // The listener is cleared before setChecked so that restoring state on a recycled holder
        // does not fire a stale toggle callback.
        itemView.deleteCheckBox.setOnCheckedChangeListener(null);

        if (checkboxVisible) {
            itemView.deleteCheckBox.setVisibility(View.VISIBLE);
            itemView.deleteCheckBox.setChecked(recordingIconVisible);
            itemView.deleteCheckBox.setOnCheckedChangeListener(this::onRecordingToggled);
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
    protected void bindInfo(AssetListItemViewHolder itemView) {
        // In selection mode the action icons are hidden completely, so the checkbox takes their
        // place.
        if (checkboxVisible) {
            itemView.actionImagesLayout.setVisibility(View.GONE);
        } else {
            itemView.actionImagesLayout.setVisibility(View.VISIBLE);
            itemView.errorIcon.setVisibility(View.INVISIBLE);
            itemView.arrowIcon.setVisibility(View.VISIBLE);
            itemView.downloadButton.setVisibility(View.INVISIBLE);
            itemView.shiftToTvIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void bindSubtitle(TextView textView) {
        // The count is the list size, so duplicate entries are counted more than once.
        textView.setText(LocalizedText.getFormattedResource(StringResources.my_recordings_count, KeyValue.ofSingle("recording", String.valueOf(recordings.size()))));
    }

    @Override
    protected void bindTitle(TextView textView) {
        textView.setText(recordingContent.getPvrName());
    }

    @Override
    protected boolean isDescriptionVisible() {
        return false;
    }

    /**
     * The checked state is stored in recordingIconVisible so bindActions can restore it on rebind.
     * The listener gets a copy of the list.
     */
    private void onRecordingToggled(CompoundButton buttonView, boolean isChecked) {
        recordingIconVisible = isChecked;
        if (listener != null) {
            listener.onToggle(new ArrayList<>(recordings), isChecked);
        }
    }

    private void openDownloads(Context context) {
        // Navigation happens only when the context resolves to a NavigationHost; otherwise the tap
        // does nothing.
        NavigationHost navigationHost = AppUtils.getProgressContext(context);

        if (navigationHost != null) {
            navigationHost.getNavigationManager()
                    .pushFragment(DownloadsListFragment.newInstance(recordings), NavigationManager.TransitionType.SLIDE_AUTO);
        }
    }

    @Override
    public void onBindViewHolder(AssetListItemViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.container.setAlpha(1f);
    }

    @Override
    public void onClick(View v) {
        // In selection mode the whole row acts as the checkbox, so a tap flips checkBox instead of
        // navigating.
        if (checkboxVisible) {
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            openDownloads(v.getContext());
        }
    }
}
