/*
 * Binds a channel list held in a ChannelListData to RecyclerView rows. It supports favorites, drag
 * reordering, a visible-only selection mode with checkboxes, an edit mode with hide switches, and
 * name search. displayedChannels is the list being shown. Mode setters replace it and animate the
 * change through DiffUtil, while search swaps it for a filtered copy and keeps a snapshot in
 * backupChannels. Hide switches only record pending changes in channelsToShow and channelsToHide;
 * applyChanges writes them into the data and reorders the list. setChannelListData must run before
 * any row is bound, since binding reads channelListData.
 */
package app.hero;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.model.ChannelListData;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.CollectionUtils;

import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {
  /**
   * Drag starts from here when a row's handle is pressed.
   */
  private final ItemTouchHelper dragHelper;
  private final ChannelActionListener callback;
  private ChannelListData channelListData;
  /**
   * Held as returned by ChannelListData, with no copy made in this class. moveChannel edits it in
   * place, and applyChanges hands it back as the new order.
   */
  private List<HuaweiChannel> displayedChannels;
  /**
   * Non-null only while a search is active. It holds the list as it was before the first search.
   */
  private List<HuaweiChannel> backupChannels;
  private boolean visibleOnly;
  private boolean editMode;
  private boolean numberingMode;
  /**
   * Pending edit-mode changes. onHideToggled keeps these two sets disjoint, and membership depends
   * on HuaweiChannel equality.
   */
  private Set<HuaweiChannel> channelsToShow = new HashSet();
  private Set<HuaweiChannel> channelsToHide = new HashSet();
  /**
   * Selected rows in visible-only mode. The set is cleared each time that mode is switched on.
   */
  private final Set<HuaweiChannel> checkedChannels = new HashSet();

  public ChannelListAdapter(ItemTouchHelper dragHelper, ChannelActionListener callback) {
    super();
    this.dragHelper = dragHelper;
    this.callback = callback;
  }

  /**
   * Always filters the pre-search snapshot, so backupChannels must be set first. Matching is a
   * case-insensitive substring test on the name.
   */
  private List<HuaweiChannel> filterChannels(String searchPhrase) {
    List<HuaweiChannel> filtered = new ArrayList();
    for (HuaweiChannel channel : this.backupChannels) {
      if (ServiceTools.containsIgnoreCase(channel.getName(), searchPhrase)) {
        filtered.add(channel);
      }
    }
    return filtered;
  }

  @Override
  public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { // recycler view type
    return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.channel_item, parent, false));
  }

  @SuppressLint({"ClickableViewAccessibility", "NotifyDataSetChanged"})
  @Override
  public void onBindViewHolder(ChannelViewHolder holder, int position) {
    // Holders are recycled, so every view property and listener is set again for each binding
    // rather than relying on earlier state.
    HuaweiChannel channel = this.displayedChannels.get(position);
    String channelId = channel.getContentId();

    holder.titleView.setText(channel.getName());
    ((ViewGroup.MarginLayoutParams) holder.titleView.getLayoutParams())
            .setMarginEnd(this.visibleOnly
                    ? 0
                    : holder.itemView.getContext().getResources().getDimensionPixelSize(DimenResources.channel_management_title_margin_end));
    // Adds an end icon only for channels whose type is VIDEO_CHANNEL, in any case, and that are
    // not booked.
    holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
            "VIDEO_CHANNEL".equalsIgnoreCase(channel.getType()) && !this.channelListData.isBooked(channelId) ?
                    DrawableIds.ic_channel_management_add_channel : 0, 0);

    // With no device, an empty id is passed to the channel number lookup.
    String deviceId = this.channelListData.getDevice() != null ? this.channelListData.getDevice().getDeviceId() : "";
    // Numbering mode shows the 1-based position, for example position 0 shows "1". Otherwise the
    // number comes from the channel for the current device.
    String channelNumber = this.numberingMode ?
            position + 1 + "" :
            ChannelHelper.getChannelNumberForDevice(channel, deviceId, this.channelListData.getChannelType());
    holder.orderView.setText(channelNumber);

    boolean isFavorite = this.channelListData.isFavorite(channelId);
    holder.favoriteIcon.setImageResource(isFavorite ? DrawableIds.ic_heart_on : DrawableIds.ic_heart_off);
    holder.favoriteIcon.setContentDescription(AppUtils.toIdentifier(channel.getName()) + (isFavorite ? "_heartOn" : "_heartOff"));

    // Set on every row, including hidden ones whose handle is then GONE.
    holder.dragHandle.setOnTouchListener((v, event) -> ChannelListAdapter.this.onItemTouch(holder, v, event));
    // INVISIBLE keeps the view's space. Hidden channels lose the favorite and drag controls.
    if (this.channelListData.isHidden(channelId)) {
      holder.favoriteIcon.setVisibility(View.GONE);
      holder.favoriteIcon.setOnClickListener(null);
      holder.dragHandle.setVisibility(View.GONE);
      holder.orderView.setVisibility(View.INVISIBLE);
      // Hidden rows offer the unhide icon only outside edit mode.
      holder.unhideIcon.setVisibility(!this.editMode ? View.VISIBLE : View.INVISIBLE);
    } else {
      holder.unhideIcon.setVisibility(View.INVISIBLE);
      // Favorite and drag controls appear only when neither edit mode nor visible-only mode is on.
      holder.favoriteIcon.setVisibility(!this.editMode && !this.visibleOnly ? View.VISIBLE : View.GONE);
      holder.dragHandle.setVisibility(!this.editMode && !this.visibleOnly ? View.VISIBLE : View.GONE);
      holder.orderView.setVisibility(View.VISIBLE);
      holder.favoriteIcon.setContentDescription(LocalizedText.getContentDescription(
              this.channelListData.isFavorite(channelId)
                      ? StringResources.cd_channel_management_favorite_on
                      : StringResources.cd_channel_management_favorite_off));
      holder.favoriteIcon.setOnClickListener(v -> ChannelListAdapter.this.onFavoriteToggled(channelId, v));
    }

    if (this.editMode) {
      // Detaching the listener before setChecked stops a rebind from being recorded as a user
      // toggle.
      holder.hideSwitch.setOnCheckedChangeListener(null);
      boolean isManagedChannel = this.channelsToShow.contains(channel) || this.channelsToHide.contains(channel);
      boolean isChannelToShow = this.channelsToShow.contains(channel);
      boolean isChannelToHide = this.channelsToHide.contains(channel);
      // Checked means shown. An untouched channel shows its stored state, a channel pending to
      // show is checked, and one pending to hide is unchecked.
      holder.hideSwitch.setChecked(
              (!isManagedChannel
                      && !this.channelListData.isHidden(channelId))
                      || (isManagedChannel
                      && (isChannelToShow || !isChannelToHide)));
      holder.hideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> ChannelListAdapter.this.onHideToggled(channel, buttonView, isChecked));
    }

    // 0 is View.VISIBLE and 8 is View.GONE.
    holder.hideSwitch.setVisibility(this.editMode ? 0 : 8);
    holder.selectCheckBox.setVisibility(this.visibleOnly ? 0 : 8);
    // Cleared before setChecked for the same reason as the hide switch, so the check state and
    // checkedChannels stay in step.
    holder.selectCheckBox.setOnCheckedChangeListener(null);
    holder.selectCheckBox.setChecked(this.visibleOnly && this.checkedChannels.contains(channel));
    holder.selectCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> ChannelListAdapter.this.onSelectToggled(channel, buttonView, isChecked));
    // In visible-only mode a tap on the row toggles the checkbox, which goes through
    // onSelectToggled.
    holder.itemView.setOnClickListener(this.visibleOnly ? v -> ChannelListAdapter.toggleCheckBox(holder, v) : null);
    holder.itemView.setBackgroundResource(this.visibleOnly ? DrawableIds.selector_ripple : 0);

    // The last row has no separator.
    holder.separator.setVisibility(position == this.getItemCount() - 1 ? 8 : 0);
  }

  private void onFavoriteToggled(String channelId, View view) {
    this.channelListData.toggleFavorite(channelId);
    this.callback.onFavoritesChanged(this.channelListData);
    // Redraws every row, since changing a favorite alters that row's icon and description.
    this.notifyDataSetChanged();
  }

  /**
   * The reorder is recorded in channelListData, and numbering switches to positions so the numbers
   * follow the new order on the next bind.
   */
  public void moveItem(int fromPos, int toPos) {
    this.channelListData.swapPosition(fromPos, toPos);
    this.notifyItemMoved(fromPos, toPos);
    this.setNumberingMode(true);
  }

  /**
   * Diffs the previous list against the current displayedChannels and sends each insert, removal,
   * move or change to the adapter.
   */
  private void dispatchUpdates(List<HuaweiChannel> oldChannels) {
    DiffUtil.Callback diffCallback = new ChannelDiffCallback(this.displayedChannels, oldChannels);
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
    diffResult.dispatchUpdatesTo(new ChannelUpdateCallback(this));
  }

  @Override
  public int getItemCount() {
    // No data set yet means zero rows.
    return this.displayedChannels == null ? 0 : this.displayedChannels.size();
  }

  public ChannelListData getChannelListData() {
    return this.channelListData;
  }

  private void onHideToggled(HuaweiChannel channel, CompoundButton buttonView, boolean isChecked) {
    // Moving a channel into one set always removes it from the other, so a later toggle overrides
    // an earlier one. The data is untouched until applyChanges.
    if (isChecked) {
      this.channelsToShow.add(channel);
      this.channelsToHide.remove(channel);
    } else {
      this.channelsToHide.add(channel);
      this.channelsToShow.remove(channel);
    }
    this.callback.onHiddenChannelsChanged(this.channelListData);
  }

  public void applyChanges() {
    // Hides run before unhides. Each is applied only if the stored state differs, so toggles that
    // end where they began change nothing.
    for (HuaweiChannel channel : this.channelsToHide) {
      if (!this.channelListData.isHidden(channel.getContentId())) {
        this.channelListData.hide(channel.getContentId());
        this.moveChannel(channel, false);
      }
    }

    for (HuaweiChannel channel : this.channelsToShow) {
      if (this.channelListData.isHidden(channel.getContentId())) {
        this.channelListData.unHide(channel.getContentId());
        this.moveChannel(channel, true);
      }
    }

    // Pending sets are emptied, then the reordered displayed list is stored as the new channel
    // order.
    this.resetPendingChanges();
    this.channelListData.setNewChannels(this.displayedChannels);
  }

  private void moveChannel(HuaweiChannel channel, boolean isUnhide) {
    // The target index is the number of visible channels after the hide or unHide call, minus 1
    // when unhiding. If getVisibleChannels() returns 4 entries, a newly hidden channel goes to
    // index 4 and an unhidden one to index 3. An index past the list end throws
    // IndexOutOfBoundsException.
    int newPosition = this.channelListData.getVisibleChannels().size() - (isUnhide ? 1 : 0);
    this.displayedChannels.remove(channel);
    this.displayedChannels.add(newPosition, channel);
  }

  private void onSelectToggled(HuaweiChannel channel, CompoundButton buttonView, boolean isChecked) {
    // Flips membership regardless of isChecked. This relies on the bind code keeping the checkbox
    // state and the set in step.
    if (this.checkedChannels.contains(channel)) {
      this.checkedChannels.remove(channel);
    } else {
      this.checkedChannels.add(channel);
    }
    this.callback.onSelectionChanged(this.checkedChannels);
  }

  private static void toggleCheckBox(ChannelViewHolder holder, View view) {
    holder.selectCheckBox.toggle();
  }

  private boolean onItemTouch(ChannelViewHolder holder, View v, MotionEvent event) {
    // Drag starts on the first touch-down, and every event is consumed so the handle never passes
    // touches on.
    boolean isClicked = event.getActionMasked() == MotionEvent.ACTION_DOWN;
    if (isClicked) {
      this.dragHelper.startDrag(holder);
    }
    return true;
  }

  @SuppressLint("NotifyDataSetChanged")
  public void setChannelListData(ChannelListData listData) {
    this.channelListData = listData;
    // New data drops any search snapshot, and null data leaves the list empty.
    this.backupChannels = null;
    this.displayedChannels = listData == null ? null : this.channelListData.getNewChannels();
    this.notifyDataSetChanged();
  }

  @SuppressLint("NotifyDataSetChanged")
  public void search(String searchPhrase) {
    // A null or empty phrase does nothing; cancelSearch is the way back.
    if (!TextUtils.isEmpty(searchPhrase)) {
      // The snapshot is taken only on the first search, so later phrases filter the full list
      // rather than the previous result.
      if (this.backupChannels == null) {
        this.backupChannels = new ArrayList();
        this.backupChannels.addAll(this.displayedChannels);
      }
      List<HuaweiChannel> filteredChannels = this.filterChannels(searchPhrase);
      this.displayedChannels = filteredChannels;
      // Tells the listener whether anything matched.
      this.callback.onSearchResult(!filteredChannels.isEmpty());

      this.notifyDataSetChanged();
    }
  }

  @SuppressLint("NotifyDataSetChanged")
  public void cancelSearch() {
    if (this.backupChannels != null) {
      // Restores the pre-search list, then always reports that results exist, even when no search
      // was active.
      this.displayedChannels = this.backupChannels;
      this.notifyDataSetChanged();
    }
    this.backupChannels = null;
    this.callback.onSearchResult(true);
  }

  public void setVisibleOnly(boolean visibleOnly) {
    this.visibleOnly = visibleOnly;
    List<HuaweiChannel> oldChannels = this.displayedChannels;
    // Entering visible-only mode starts with nothing selected.
    if (visibleOnly) {
      this.checkedChannels.clear();
    }
    if (this.channelListData != null) {
      // Without data the list stays as it is, and the diff compares the list with itself.
      this.displayedChannels = this.visibleOnly ? this.channelListData.getVisibleChannels() : this.channelListData.getNewChannels();
      // A search snapshot of the replaced list must not come back on cancelSearch.
      this.backupChannels = null;
    }
    this.dispatchUpdates(oldChannels);
  }

  public void setNumberingMode(boolean numberingMode) {
    // Causes no redraw; the change shows on the next bind.
    this.numberingMode = numberingMode;
  }

  public void resetPendingChanges() {
    // Fresh sets are created rather than cleared.
    this.channelsToShow = new HashSet();
    this.channelsToHide = new HashSet();
  }

  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
    List<HuaweiChannel> oldChannels = this.displayedChannels;
    if (this.channelListData != null) {
      // Always reloads the full channel order, whatever edit mode is switched to.
      this.displayedChannels = this.channelListData.getNewChannels();
    }
    this.dispatchUpdates(oldChannels);
  }

  public interface ChannelActionListener {
    void onFavoritesChanged(ChannelListData channelListData);

    void onHiddenChannelsChanged(ChannelListData channelListData);

    void onSearchResult(boolean hasResults);

    void onSelectionChanged(Set<HuaweiChannel> selectedChannels);
  }

  /**
   * Looks up each row view once, when the holder is created.
   */
  public static class ChannelViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView orderView;
    public final ImageView favoriteIcon;
    public final ImageView dragHandle;
    public final SwitchCompat hideSwitch;
    public final View separator;
    public final ImageView unhideIcon;
    public final CheckBox selectCheckBox;
    public final View contentLayout;

    public ChannelViewHolder(View view) {
      super(view);
      unhideIcon = view.findViewById(ViewIds.imageViewUnhide);
      selectCheckBox = view.findViewById(ViewIds.checkBox);
      titleView = view.findViewById(ViewIds.textViewTitle);
      orderView = view.findViewById(ViewIds.textViewOrder);
      favoriteIcon = view.findViewById(ViewIds.imageViewFavorite);
      dragHandle = view.findViewById(ViewIds.imageViewDrag);
      separator = view.findViewById(ViewIds.viewSeparator);
      contentLayout = view.findViewById(ViewIds.layoutContent);
      hideSwitch = view.findViewById(ViewIds.switchHide);
    }
  }

  /**
   * Forwards DiffUtil results to the adapter's range notifications.
   */
  private static class ChannelUpdateCallback implements ListUpdateCallback {
    private final RecyclerView.Adapter<?> adapter;

    public ChannelUpdateCallback(RecyclerView.Adapter<?> adapter) {
      super();
      this.adapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
      this.adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
      this.adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int from, int to) {
      this.adapter.notifyItemMoved(from, to);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
      // Ignores the payload DiffUtil provides and always passes true.
      this.adapter.notifyItemRangeChanged(position, count, true);
    }
  }

  /**
   * The constructor takes the new list first, then the old one.
   */
  private static class ChannelDiffCallback extends DiffUtil.Callback {
    List<HuaweiChannel> newList;
    List<HuaweiChannel> oldList;

    public ChannelDiffCallback(List<HuaweiChannel> newList, List<HuaweiChannel> oldList) {
      super();
      this.oldList = oldList;
      this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      // Matched rows are always reported as changed, so every row is rebound after a mode switch.
      return false;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      // Rows are matched by HuaweiChannel equality.
      return this.newList.get(newItemPosition).equals(this.oldList.get(oldItemPosition));
    }

    @Override
    public int getNewListSize() {
      return CollectionUtils.size(this.newList);
    }

    @Override
    public int getOldListSize() {
      return CollectionUtils.size(this.oldList);
    }
  }
}
