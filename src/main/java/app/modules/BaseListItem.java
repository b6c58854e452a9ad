/*
 * Abstract base for list-row modules that show one item in an AssetListItemViewHolder. The
 * constructor reads the accessibility and wrap-title flags once and uses a grid layout on tablets.
 * It also precomputes the title width and thumbnail height that the wrap layout later compares.
 * onBindViewHolder runs a fixed sequence: recount the position, call the abstract bind hooks,
 * route container clicks to the subclass's onClick, then set accessibility text, title layout and
 * swipe-tutorial state. Thumbnail and recording image are bound only after measurement.
 */
package app.modules;

import android.content.Context;
import android.content.res.Resources;
import android.text.StaticLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.DimenResources;
import app.resources.StringResources;
import app.resources.ViewIds;

import app.ui.holder.AssetListItemViewHolder;

import ui.expandable.ExpandableModule;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

public abstract class BaseListItem<T> extends ExpandableModule<AssetListItemViewHolder> implements View.OnClickListener {

    protected T item;
    /**
     * 1-based index of this row among the BaseListItem modules in the attached adapter, kept
     * current only while accessibility is on.
     */
    protected int position;
    /**
     * Number of BaseListItem modules found in the last recount.
     */
    protected int count;
    protected boolean chevronHidden;
    protected boolean recordingIconVisible;
    protected boolean swipeTutorialVisible;
    /**
     * Pixel height of the recording image, halved on tablets. A title taller than this counts as
     * wrapping on phones.
     */
    protected int thumbnailHeight;
    protected boolean accessibilityEnabled;
    protected boolean wrapTitle;
    protected boolean checkboxVisible;
    /**
     * The delete checkbox of the holder most recently bound, kept for subclasses.
     */
    protected CheckBox checkBox;
    /**
     * Pixel width available for the title, used only to measure how tall the title text renders.
     */
    protected int titleWidth;

    /**
     * Callback types that subclasses can use to report a row action or a toggle on an item.
     */
    public interface ItemAction<S> {
        void onAction(S item);
    }

    public interface ItemToggleListener<S> {
        void onToggle(S item, boolean toggled);
    }

    public BaseListItem(Context context, T item) {
        super(false);
        this.item = item;
        // Both flags are read only here, so a setting change after construction does not reach
        // this item.
        this.accessibilityEnabled = DeviceFlags.isAccessibilityEnabled();
        this.wrapTitle = DeviceFlags.isWrapTitle();
        boolean isTablet = AppUtils.isTablet();
        Resources resources = context.getResources();
        if (AppUtils.isTablet()) {
            // On tablets the item uses a grid module layout instead of the default one.
            setModuleLayout(AppUtils.createGridModuleLayout(context));
        }
        // The available width is the list module width on tablets or the screen width on phones,
        // minus image width, two common spaces, two half spaces and the action button width.
        // Example: 1080 - 300 - 64 - 32 - 96 = 588 px.
        titleWidth = (int) ((isTablet ? resources.getDimension(DimenResources.list_module_view_width) : resources.getDisplayMetrics().widthPixels)
                - resources.getDimension(DimenResources.recording_image_width)
                - resources.getDimension(DimenResources.common_space) * 2
        - resources.getDimension(DimenResources.common_space_half) * 2
        - resources.getDimension(DimenResources.recording_action_button_width));
        this.thumbnailHeight = resources.getDimensionPixelSize(DimenResources.recording_image_height);
        // Halved on tablets, so a tablet row treats a shorter title as tall.
        if (isTablet) {
            this.thumbnailHeight /= 2;
        }
    }

    // Recounts the list items in the adapter so the accessibility text can announce this item's position.
    private void updatePosition() {
        ModuleAdapter adapter = getAttachedAdapter();
        if (adapter != null) {
            // The recount is skipped when accessibility is off or when the stored count equals the
            // adapter's total module count.
            if (this.accessibilityEnabled && adapter.getModuleCount() != count) {
                count = 0;
                // Example: with modules [header, row A, this row] the loop ends with count 2 and
                // position 2, because non-list modules are skipped.
                for (Module module : adapter) {
                    if (module instanceof BaseListItem<?>) {
                        count++;
                        if (module == this) {
                            position = count;
                        }
                    }
                }
            }
        }
    }


    public void setCheckboxVisible(boolean checkboxVisible) {
        this.checkboxVisible = checkboxVisible;
    }

    public void setChevronHidden(boolean chevronHidden) {
        this.chevronHidden = chevronHidden;
    }

    public void setRecordingIconVisible(boolean recordingIconVisible) {
        this.recordingIconVisible = recordingIconVisible;
    }

    public void setSwipeTutorialVisible(boolean visible) {
        this.swipeTutorialVisible = visible;
    }

    protected abstract void bindTitle(TextView title);

    protected abstract void bindSubtitle(TextView subtitle);

    protected abstract void bindBadge(DetailTypeBadgeView detailTypeBadge);

    protected abstract void bindProgress(ProgressBar progressBar);

    protected abstract void bindThumbnail(ImageView image);

    protected abstract void bindActions(AssetListItemViewHolder holder);

    protected abstract void bindInfo(AssetListItemViewHolder holder);

    protected abstract void bindRecordingImage(ImageView channelLogo);

    protected void describePlayButton(ImageView playButton) {
        playButton.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_player_play));
    }

    // Moves the details container below the title when the title wraps past the thumbnail height.
    protected void layoutTitleAndDetails(AssetListItemViewHolder holder) {
        CharSequence text = holder.title.getText();
        // A null title is treated as empty so that the StaticLayout measurement below still gets a
        // valid range.
        if (text == null) {
            text = "";
        }
        int len = text.length();
        // Lays the title out at titleWidth to get its wrapped pixel height without waiting for the
        // view to be laid out.
        final int height = StaticLayout.Builder.obtain(text, 0, len, holder.title.getPaint(), this.titleWidth).build().getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomContainer.getLayoutParams();
        boolean isTablet = AppUtils.isTablet();
        // On a tablet, the wrap branch is taken whenever wrapTitle is on. On a phone, it is taken
        // only when the measured title is taller than the thumbnail.
        if (this.wrapTitle && (isTablet || height > this.thumbnailHeight)) {
            if (isTablet) {
                // Rules from the other branch are removed explicitly because the same params
                // survive holder reuse. The container moves under the thumbnail, start-aligned,
                // with no margin.
                params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                params.removeRule(RelativeLayout.END_OF);
                params.addRule(RelativeLayout.BELOW, ViewIds.thumbnailHolder);
                params.addRule(RelativeLayout.ALIGN_START, ViewIds.thumbnailHolder);
                params.setMarginStart(0);
            } else {
                // On phones, addRule replaces any earlier BELOW anchor, so the container now sits
                // under the title.
                params.addRule(RelativeLayout.BELOW, ViewIds.textViewTitle);
            }
        } else {
            if (isTablet) {
                // The container goes beside the thumbnail, bottom-aligned, with a half-space start
                // margin, and the wrap-branch rules are cleared.
                params.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.thumbnailHolder);
                params.addRule(RelativeLayout.END_OF, ViewIds.thumbnailHolder);
                params.removeRule(RelativeLayout.ALIGN_START);
                params.removeRule(RelativeLayout.BELOW);
                params.setMarginStart(holder.getContext().getResources().getDimensionPixelSize(DimenResources.common_space_half));
            } else {
                // Re-anchors BELOW to the thumbnail, overwriting the title anchor from a wrapping
                // bind.
                params.addRule(RelativeLayout.BELOW, ViewIds.thumbnailHolder);
            }
        }
        // The container is vertical only on phones with wrap-title on, and horizontal everywhere
        // else.
        holder.bottomContainer.setOrientation(!isTablet && wrapTitle ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public T getItem() {
        return item;
    }

    @Override
    public void onBindViewHolder(AssetListItemViewHolder holder) {
        // Runs first so the accessibility text below uses the current position and count.
        updatePosition();
        bindInfo(holder);
        bindTitle(holder.title);
        bindSubtitle(holder.detailsText);
        bindBadge(holder.detailTypeBadge);
        bindProgress(holder.progressBar);
        describePlayButton(holder.playIcon);
        // Assigned before bindActions, so that hook already finds this row's checkbox in the
        // field.
        checkBox = holder.deleteCheckBox;
        bindActions(holder);
        // Container taps go to this item's onClick, which this abstract class leaves to
        // subclasses.
        holder.container.setOnClickListener(this);
        holder.bottomLine.setVisibility(chevronHidden ? View.GONE : View.VISIBLE);
        holder.arrowIcon.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_right_arrow));
        if (accessibilityEnabled) {
            // The position and count from updatePosition are filled into the cd_list_item text,
            // for example position 2 and count 5.
            holder.contentHolder.setAppendedAccessibilityText(LocalizedText.getFormattedContentDescription(StringResources.cd_list_item,
                    new KeyValue.Builder()
                    .add("position", "" + position)
                    .add("count", "" + count)
                    .build()));
        } else {
            // Cleared when accessibility is off so that a reused holder does not keep a stale
            // announcement.
            holder.contentHolder.setAppendedAccessibilityText(null);
        }
        // Must follow bindTitle because it measures the text already set on holder.title.
        layoutTitleAndDetails(holder);
        if (swipeTutorialVisible) {
            holder.swipeTutorialLayout.setVisibility(View.VISIBLE);
            // Shifts the container by the tutorial dimension to reveal the tutorial layout. The
            // else branch resets it to 0 for reused holders.
            holder.container.setTranslationX(holder.getContext().getResources().getDimension(DimenResources.swipe_to_delete_tutorial_visibility));
        } else {
            holder.swipeTutorialLayout.setVisibility(View.GONE);
            holder.container.setTranslationX(0);
        }
    }

    @Override
    public AssetListItemViewHolder onCreateViewHolder(ModuleView parent) {
        return new AssetListItemViewHolder(parent);
    }

    @Override
    public void onViewMeasured(AssetListItemViewHolder holder) {
        // The parent's measurement handling runs before the images load, and both images are bound
        // only once the views have a size.
        super.onViewMeasured(holder);
        bindThumbnail(holder.coverImage);
        bindRecordingImage(holder.channelLogo);
    }
}
