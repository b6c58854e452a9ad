/*
 * Presents a channel list for the app's streamed channels and one for each cached set-top
 * receiver, and lets the user drag, hide, favorite, move, reset or copy channel order and then
 * write the result back through the channel service. onCreate builds a ChannelListData per list
 * and gives the chosen one to the adapter, which reports user edits back through the listener
 * callbacks. Those callbacks open button sheets whose buttons either discard edits or call
 * saveChannels. saveChannels starts asynchronous number and favorite writes whose callbacks all
 * meet in onSaveFinished. The mode flags reorderMode, visibilityMode, searchMode, orderChanged and
 * itemsChanged are shared by the menu, the sheets and back handling.
 */
package app.details;

import app.core.ServiceLocator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.ChannelService;
import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.ButtonSheet;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.ChannelListData;
import de.meldalio.entertaintv.smartphone.utils.CollectionUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;

import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.StringResources;
import app.resources.LayoutIds;
import app.resources.MenuIds;

import app.hero.ChannelListAdapter;

import app.services.CapabilityChecker;

import cast.CastUtils;

import app.settings.SettingsHostFragment;
import app.settings.MoveChannelFragment;

import app.modules.FilterTagModule;
import app.modules.ButtonModule;
import app.modules.TitleModule;
import app.modules.SheetMessageModule;
import app.modules.SpacerModule;

import app.core3.SafeParser;

import logging.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import text.TextWatcherAdapter;
import app.tabs.TabSelectedAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Implementing the adapter's channel callbacks, back-press interception, button-sheet layout
 * callbacks and toolbar menu clicks makes every user action arrive here as a direct method call on
 * this fragment.
 */
public class ChannelManagementFragment extends Fragment implements ChannelListAdapter.ChannelActionListener, BackPressInterceptor, ButtonSheet.OnLayoutStatusChangeListener, Toolbar.OnMenuItemClickListener, LayoutAwareView {
	/**
	 * Used only as the log tag for the debug messages below.
	 */
	public static final String TAG = "F";

	private RecyclerView recyclerView;
	private ChannelListAdapter adapter;

	private ItemTouchHelper itemTouchHelper;

	private Toolbar toolbar;

	private EditText searchEditText;
	private RelativeLayout searchBar;
	private ImageView searchIcon;
	private View searchSeparator;

	private TextView receiverSelector;
	private View receiverSeparator;

	private MenuItem moreMenuItem;
	private MenuItem searchMenuItem;

	private View emptySearchView;
	private TextView emptyTitle;

	/**
	 * Guards onCreate so the lists are loaded and the adapter is built once per instance; a later
	 * onCreate on the same instance only rebinds the adapter to currentData.
	 */
	private boolean initialized;
	private ViewGroup parentLayout;
	/**
	 * Set by DragCallback.onMove when a row is dragged, and cleared when all lists are saved or
	 * the order changes are discarded.
	 */
	private boolean orderChanged;
	/**
	 * reorderMode makes the adapter show visible channels only, and visibilityMode puts it into
	 * edit mode; while either is on, the more menu is hidden and search is offered.
	 */
	private boolean reorderMode;
	private boolean visibilityMode;
	private boolean searchMode;
	/**
	 * Set when the adapter reports hidden or favorite changes; cleared by saveChannels and
	 * discardChanges.
	 */
	private boolean itemsChanged;
	/**
	 * Last title given to setToolbarTitle; exitSearch puts it back, because clearTitle blanks the
	 * toolbar without touching this field.
	 */
	private String toolbarTitle;
	/**
	 * Selection reported by the adapter; moveChannels consumes it by removing entries, and
	 * exitMoveMode sets it to null.
	 */
	private Set<HuaweiChannel> selectedChannels;
	/**
	 * True while the top/bottom sheet is shown, so onSelectionChanged does not replace it while
	 * more than one channel stays selected.
	 */
	private boolean moveSheetOpen;
	/**
	 * Keeps onLayoutStatusChange from leaving move mode while the selection sheet closes to make
	 * room for the confirmation dialog.
	 */
	private boolean confirmingMove;
	/**
	 * Runs in onSaveFinished only when no list failed, and is cleared there either way.
	 */
	private Runnable pendingAction;
	/**
	 * Runs from the channel-number callbacks after success or failure, then is cleared.
	 */
	private Runnable pendingAfterSave;
	private LayoutNotifier eventBus;
	private String searchQuery;
	/**
	 * Null unless the session has streaming access and that list has channels; receiverList stays
	 * null until a receiver with channels is found.
	 */
	private ChannelListData ottChannelData;
	private List<ChannelListData> receiverList;
	/**
	 * Index into receiverList of the receiver last picked; it starts at 0 and the receiver tab
	 * returns to it.
	 */
	private int currentIndex;
	private ChannelListData currentData;
	/**
	 * Kept so onDestroyView can detach it; on leanback the edit text belongs to the parent
	 * fragment and outlives this view.
	 */
	private TextWatcher searchWatcher;

	/**
	 * The helper is created here because onCreate hands it to the adapter and onCreateView
	 * attaches it to the list.
	 */
	public ChannelManagementFragment() {
		itemTouchHelper = new ItemTouchHelper(new DragCallback());
	}

	private void onNavigationClick(View view) {
		AppUtils.pressBackIfAlive(getActivity());
	}

	/**
	 * The flag is true when the first (reset) button of the favorites sheet is pressed, which
	 * discards order and item changes. Otherwise every list is saved, not only the current one;
	 * saveChannels returns early for lists without changes.
	 */
	private void onSaveClick(boolean saveChanges) {
		if (saveChanges) {
			discardOrderChanges();
		} else {
			if (ottChannelData != null) {
				saveChannels(ottChannelData);
			}
			if (!AppUtils.isEmptyCollection(receiverList)) {
				for (ChannelListData receiver : receiverList) {
					saveChannels(receiver);
				}
			}
			// Cleared right after the saves start, not when they complete, so the sheet's closing
			// animation does not discard the order that is being saved.
			orderChanged = false;
		}
		ButtonSheet.tryToClose(getActivity());
	}

	/**
	 * The flag is true for the first (cancel) button, which leaves move mode. With one selected
	 * channel, MoveChannelFragment asks for a target number, and the answer comes back in
	 * onResume. With several, the top/bottom sheet opens instead.
	 */
	private void onChannelsSelected(Set<HuaweiChannel> channels, boolean move) {
		adapter.cancelSearch();
		if (move) {
			ButtonSheet.tryToClose(getActivity());
			exitMoveMode();
		} else {
			if (!AppUtils.isEmptyCollection(channels)) {
				if (channels.size() > 1) {
					showMoveSheet();
				} else {
					HuaweiChannel channel = channels.iterator().next();
					((NavigationHost) getActivity())
							.getNavigationManager()
							.pushFragment(MoveChannelFragment.newInstance(channel.getName()), NavigationManager.TransitionType.FADE);
				}
			}
		}
	}

	/**
	 * The flag is true for the reset button, which only closes the sheet; in visibility mode the
	 * closing status then reaches onLayoutStatusChange, which discards the edits. Otherwise the
	 * adapter's edits are applied to the list before saving, and visibility mode ends after the
	 * number write answers.
	 */
	private void onSaveOrReset(ChannelListData data, boolean saveChanges) {
		adapter.cancelSearch();
		if (saveChanges) {
			ButtonSheet.tryToClose(getActivity());
		} else {
			adapter.applyChanges();
			pendingAfterSave = this::finishVisibilityChange;
			saveChannels(data);
		}
	}

	/**
	 * Leaves the mode before closing the sheet, so the sheet's closing callback no longer sees
	 * visibilityMode and skips the discard path.
	 */
	private void finishVisibilityChange() {
		exitVisibilityMode();
		ButtonSheet.tryToClose(getActivity());
	}

	/**
	 * Used as pendingAction after a single channel was moved to a chosen number.
	 */
	private void onMoveResultDone() {
		refreshAdapter();
		exitMoveMode();
	}

	private void onReceiverSelectorClick(View view) {
		showReceiverPicker();
	}

	/**
	 * The flag is the emptiness of the search field captured in updateSearchIcon, not the item's
	 * current state.
	 */
	private boolean onSearchMenuClick(boolean searchVisible, MenuItem item) {
		setSearchActive(searchVisible);
		return true;
	}

	private void onSearchIconClick(boolean searchVisible, View view) {
		setSearchActive(searchVisible);
	}

	/**
	 * Called with true when the field was empty, which opens search; with false, which is the
	 * close icon, it shuts search and clears the text.
	 */
	void setSearchActive(boolean active) {
		if (active) {
			enterSearch();
		} else {
			exitSearch();
		}
	}

	/**
	 * Runs after a successful reset save: the list's original channels are re-sorted by system
	 * number and shown again.
	 */
	private void onChannelsSorted(List<HuaweiChannel> originalOrder) {
		saveChannelOrder(originalOrder);
		refreshAdapter();
	}

	/**
	 * Used as pendingAction after selected channels were moved to the top or bottom.
	 */
	private void reloadAndExit() {
		refreshAdapter();
		exitMoveMode();
	}

	/**
	 * Allows vertical drags only. Long-press drag and swipe are off, so a drag starts only when
	 * something calls startDrag on the helper given to the adapter.
	 */
	private class DragCallback extends ItemTouchHelper.SimpleCallback {
		/**
		 * dragFrom keeps the first position of a gesture and dragTo the latest target. For
		 * example, dragging row 3 up two places calls onMove for 3→2 and 2→1, which leaves
		 * dragFrom 3 and dragTo 1. Both go back to -1 after the drop.
		 */
		int dragFrom = -1;
		int dragTo = -1;
		boolean moved;

		DragCallback() {
			super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return false;
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			// onMove fires once per row crossed, so only the first call of a gesture may record
			// the start.
			if (dragFrom == -1) {
				dragFrom = viewHolder.getAdapterPosition();
			}
			dragTo = target.getAdapterPosition();
			moved = true;
			orderChanged = true;
			// The step is made from the holder's current position, not from dragFrom, because the
			// row has already moved on earlier calls.
			adapter.moveItem(viewHolder.getAdapterPosition(), dragTo);
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		}

		@Override
		public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
			// Highlights the dragged row and hides its separator while the finger holds it, and
			// restores both on release.
			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ChannelListAdapter.ChannelViewHolder) {
				ChannelListAdapter.ChannelViewHolder holder = (ChannelListAdapter.ChannelViewHolder) viewHolder;
				if (isCurrentlyActive) {
					holder.separator.setVisibility(View.GONE);
					holder.itemView.setBackgroundResource(ColorIds.channel_management_active_item_background);
				} else {
					holder.separator.setVisibility(View.VISIBLE);
					holder.itemView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			// Reacts only to the release after a real move, and postpones applyDrop by 200 ms
			// instead of rebinding the list while the drag is still ending.
			if (moved && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
				moved = false;
				recyclerView.postDelayed(this::applyDrop, 200);
			}
		}

		private void applyDrop() {
			// A row dragged back to its start, such as 3→2→3, reports nothing. Any other drop
			// opens the save/reset sheet through onFavoritesChanged.
			if (dragFrom != dragTo) {
				onFavoritesChanged(adapter.getChannelListData());
			}

			dragFrom = dragTo = -1;
			adapter.notifyDataSetChanged();
		}
	}

	private void onVisibilityClick(View view) {
		startVisibilityMode();
	}

	private void onMoveClick(View view) {
		startMoveMode();
	}

	/**
	 * An open search takes this back press by itself. Otherwise each pending state is undone in
	 * turn: order changes, item changes, the active mode, then running saves. It returns false
	 * only when nothing was undone, which leaves the back press to the host.
	 */
	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		if (searchMode) {
			exitSearch();
			updateMenu();
			handled = true;
		} else {
			if (orderChanged) {
				discardOrderChanges();
				handled = true;
			}
			if (itemsChanged) {
				discardChanges();
				handled = true;
			}
			if (reorderMode) {
				exitMoveMode();
				handled = true;
			} else if (visibilityMode) {
				exitVisibilityMode();
				handled = true;
			}
			if (isSaving()) {
				cancelSaves();
				hideProgress();
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Switching receivers first leaves any mode, so unsaved edits on the old list are discarded.
	 */
	private void showReceiverPicker() {
		if (reorderMode || visibilityMode) {
			dismissModes();
		}

		List modules = new ArrayList<>();
		for (int i = 0, size = receiverList.size(); i < size; i++) {
			ChannelListData item = receiverList.get(i);
			// The module for the receiver at currentIndex is marked selected; choosing one calls
			// selectReceiver.
			FilterTagModule module = new FilterTagModule<>(item.getTitle(), item, i == currentIndex, 0, this::selectReceiver);
			modules.add(module);
		}

		BottomSheet.Builder builder = new BottomSheet.Builder(getActivity());
		builder.modules(modules)
				.title(AppUtils.capitalizeFirst(LocalizedText.getResourceText(StringResources.epg_channels_list_media_receiver)))
				.showClose(true)
				.show();
	}

	/**
	 * currentIndex is found through indexOf on the picked object, then the sheet closes and the
	 * list and selector are refreshed.
	 */
	private void selectReceiver(ChannelListData data, boolean close) {
		currentData = data;
		currentIndex = receiverList.indexOf(data);
		BottomSheet.tryToClose(getActivity());
		refreshAdapter();
		updateReceiverSelector();
	}

	/**
	 * Stops running tasks on every list, used before the master copy and when back is pressed
	 * during a save.
	 */
	private void cancelSaves() {
		if (ottChannelData != null) {
			ottChannelData.cancel();
		}
		if (!AppUtils.isEmptyCollection(receiverList)) {
			for (ChannelListData data : receiverList) {
				data.cancel();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!initialized) {
			adapter = new ChannelListAdapter(itemTouchHelper, this);
			loadChannelLists();
			currentData = ottChannelData;
			// With no streaming list the first receiver is shown; if neither exists currentData
			// stays null and onCreateView hides the list.
			if (currentData == null && !AppUtils.isEmptyCollection(receiverList)) {
				currentData = receiverList.get(0);
			}
			eventBus = new LayoutNotifier();
			initialized = true;
		}
		refreshAdapter();
	}

	/**
	 * Each kind of list is loaded only when the session reports access to it.
	 */
	private void loadChannelLists() {
		final CapabilityChecker checker = ServiceLocator.sessionManager;
		if (checker.hasLiveOttAccess()) {
			loadOttChannels();
		}
		if (checker.hasLiveStbAccess()) {
			loadReceiverList();
		}
	}

	private void refreshAdapter() {
		adapter.setChannelListData(currentData);
	}

	/**
	 * On phones the fragment uses its own toolbar and menu. On leanback it borrows the parent
	 * settings fragment's toolbar, menu items and search container, and hides its own toolbar.
	 * Search and menu fields must be assigned before restoreTitle and updateMenu run, since both
	 * read them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.fragment_channel_management, container, false);
		parentLayout = view.findViewById(ViewIds.layoutParent);
		receiverSelector = view.findViewById(ViewIds.textViewReceiverSelector);
		receiverSeparator = view.findViewById(ViewIds.viewReceiverSeparator);
		recyclerView = view.findViewById(ViewIds.recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		itemTouchHelper.attachToRecyclerView(recyclerView);

		emptySearchView = view.findViewById(ViewIds.linearLayoutSearchEmptyView);
		emptyTitle = view.findViewById(ViewIds.textViewEmptyTitle);

		final TextView description = view.findViewById(ViewIds.textViewEmptyBody);
		description.setText(LocalizedText.getResourceText(StringResources.no_content_description_search_channels));

		final Toolbar toolbar = view.findViewById(ViewIds.toolbar);
		if (!AppUtils.isLeanback()) {
			AppUtils.applyStatusBarPadding(toolbar);
			toolbar.setNavigationOnClickListener(this::onNavigationClick);
			toolbar.inflateMenu(MenuIds.settings);
			toolbar.setOnMenuItemClickListener(this);
			moreMenuItem = toolbar.getMenu().findItem(ViewIds.menuMore);
			searchMenuItem = toolbar.getMenu().findItem(ViewIds.menuSearch);

			searchEditText = parentLayout.findViewById(ViewIds.editTextSearch);

			this.toolbar = toolbar;
			// The cast entry needs the host activity to be a BaseCastActivity.
			CastUtils.addCastMenuItemForActivity(getContext().getApplicationContext(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
		} else {
			SettingsHostFragment parent = (SettingsHostFragment) getParentFragment();
			moreMenuItem = parent.getMoreMenuItem();
			searchMenuItem = parent.getSearchMenuItem();

			searchBar = parent.getSearchContainer();
			searchEditText = searchBar.findViewById(ViewIds.editTextSearch);
			searchIcon = searchBar.findViewById(ViewIds.imageViewSearchAction);
			searchSeparator = searchBar.findViewById(ViewIds.viewSearchSeparator);

			this.toolbar = parent.getToolbar();
			toolbar.setVisibility(View.GONE);
		}
		final TextWatcher watcher = createSearchWatcher();
		searchWatcher = watcher;
		searchEditText.addTextChangedListener(watcher);
		// restoreTitle also calls exitSearch, so the view starts with search closed and empty.
		restoreTitle();
		updateMenu();
		setupTabs(view);

		// Without any list the fragment only shows a message that no receiver exists.
		if (currentData == null) {
			recyclerView.setVisibility(View.GONE);
			receiverSeparator.setVisibility(View.GONE);
			receiverSelector.setVisibility(View.GONE);
			Snackbar.message(getActivity(), LocalizedText.getResourceText(StringResources.settings_channel_management_msg_no_receiver));
		}

		return view;
	}

	/**
	 * Tabs appear only when both a streaming list and at least one receiver list exist; the tag
	 * strings pick the list. The receiver tab shows the receiver at currentIndex.
	 */
	private void setupTabs(View view) {
		TabLayout tabLayout = view.findViewById(ViewIds.tabLayout);
		if (ottChannelData != null && !AppUtils.isEmptyCollection(receiverList)) {
			tabLayout.addTab(tabLayout.newTab().setTag("apps")
					.setText(LocalizedText.getResourceText(StringResources.epg_channels_list_apps).toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setTag("receiver")
					.setText(LocalizedText.getResourceText(StringResources.epg_channels_list_media_receiver).toUpperCase()));
			tabLayout.addOnTabSelectedListener(new TabSelectedAdapter() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					if (visibilityMode || reorderMode) {
						dismissModes();
					}
					if ("apps".equals(tab.getTag())) {
						currentData = ottChannelData;
					} else {
						currentData = receiverList.get(currentIndex);
					}
					refreshAdapter();
					updateReceiverSelector();
				}
			});
		} else {
			tabLayout.setVisibility(View.GONE);
			receiverSelector.setVisibility(View.GONE);
			receiverSeparator.setVisibility(View.GONE);
		}
		updateReceiverSelector();
	}

	/**
	 * An empty device id is used when no device is cached; the list is kept only if it has
	 * channels.
	 */
	private void loadOttChannels() {
		final EntertainTvServices services = ServiceLocator.huaweiService;
		HuaweiDevice device = services.device().getMyCachedDevice();
		String deviceId = (device == null) ? "" : device.getDeviceId();
		final List<HuaweiChannel> results = services.channel().all()
				.getFilteredChannels(ChannelType.OTT, deviceId, false, 0, "filterAll", null);
		if (!AppUtils.isEmptyCollection(results)) {
			ottChannelData = new ChannelListData(results, ChannelType.OTT, device, LocalizedText.getResourceText(StringResources.epg_channels_list_apps));
		}
	}

	/**
	 * The selector appears only on a receiver list with at least two receivers; it shows that
	 * receiver's title and opens the picker.
	 */
	private void updateReceiverSelector() {
		if (currentData == null) {
			return;
		}

		if (currentData.getChannelType() != ChannelType.OTT && !AppUtils.isEmptyCollection(receiverList) && receiverList.size() >= 2) {
			receiverSelector.setVisibility(View.VISIBLE);
			receiverSeparator.setVisibility(View.VISIBLE);
			receiverSelector.setText(currentData.getTitle());
			receiverSelector.setOnClickListener(this::onReceiverSelectorClick);
		} else {
			receiverSelector.setVisibility(View.GONE);
			receiverSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one entry per cached receiver that has channels. Receivers without channels are
	 * skipped, so indexes here need not match the device list. Each title is a formatted string
	 * with the device's display name.
	 */
	private void loadReceiverList() {
		if (receiverList != null) {
			receiverList.clear();
		}

		final List<HuaweiDevice> devices = ServiceLocator.huaweiService.device().getCachedSetTopBoxDevices();
		if (!AppUtils.isEmptyCollection(devices)) {
			for (final HuaweiDevice device : devices) {
				final String displayName = deviceDisplayName(device);
				String receiverTabTitle = LocalizedText.getFormattedResource(StringResources.epg_channels_list_media_receiver_mr,
						KeyValue.ofSingle("name", displayName));
				final List<HuaweiChannel> results = ServiceLocator.huaweiService.channel().all()
						.getFilteredChannels(ChannelType.IPTV, device.getDeviceId(), false, 0, "filterAll", null);
				if (!AppUtils.isEmptyCollection(results)) {
					if (receiverList == null) {
						receiverList = new ArrayList<>();
					}
					receiverList.add(new ChannelListData(results, ChannelType.IPTV, device, receiverTabTitle));
				}
			}
		}
	}

	/**
	 * The more item is hidden during any mode or while edits are unsaved. Search is offered only
	 * in a mode. For example, on leanback with reorderMode and searchMode both on, searchVisible
	 * is true but the item is hidden, since the search bar replaces it. Leaving all modes also
	 * closes search.
	 */
	private void updateMenu() {
		moreMenuItem.setVisible(!visibilityMode && !reorderMode && !itemsChanged);
		moreMenuItem.setTitle(LocalizedText.getResourceText(StringResources.channel_management_more_menu_title));

		boolean searchVisible = reorderMode || visibilityMode;
		searchMenuItem.setVisible(searchVisible && (!AppUtils.isLeanback() || AppUtils.isLeanback() && !searchMode));
		searchMenuItem.setTitle(LocalizedText.getResourceText(StringResources.shortcut_item_search));

		updateSearchIcon();

		if (!searchVisible) {
			exitSearch();
		}
	}

	/**
	 * An empty field clears the search. Otherwise a new search runs only when the text differs
	 * from the last query ignoring case: typing "Ard" after "ard" keeps the old results and the
	 * stored query.
	 */
	private TextWatcher createSearchWatcher() {
		return new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				updateSearchIcon();
				if (TextUtils.isEmpty(text)) {
					clearSearch();
				} else {
					if (!s.toString().equalsIgnoreCase(searchQuery)) {
						searchQuery = searchEditText.getText().toString();
						adapter.search(searchQuery);
						searchEditText.requestFocus();
					}
				}
			}
		};
	}

	/**
	 * The click handlers capture the emptiness at this moment, so this must run after every text
	 * change to keep the icon and its action matched.
	 */
	private void updateSearchIcon() {
		boolean empty = TextUtils.isEmpty(searchEditText.getText());
		int icon = (empty) ? DrawableIds.ic_search : DrawableIds.ic_search_close;
		searchMenuItem.setIcon(icon);
		searchMenuItem.setOnMenuItemClickListener(item -> onSearchMenuClick(empty, item));
		if (AppUtils.isLeanback()) {
			searchIcon.setImageResource(icon);
			searchIcon.setOnClickListener(view -> onSearchIconClick(empty, view));
		}
	}

	/**
	 * Drops the adapter's filter but leaves the field's text and visibility unchanged.
	 */
	private void clearSearch() {
		searchQuery = "";
		adapter.cancelSearch();
	}

	private void clearTitle() {
		toolbar.setTitle("");
	}

	/**
	 * On leanback the search bar replaces the menu item. The toolbar title is blanked without
	 * changing toolbarTitle, so exitSearch can restore it. searchMode is set last.
	 */
	private void enterSearch() {
		if (AppUtils.isLeanback()) {
			searchBar.setVisibility(View.VISIBLE);
			searchIcon.setVisibility(View.VISIBLE);
			searchSeparator.setVisibility(View.VISIBLE);
			searchMenuItem.setVisible(false);
		}
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.requestFocus();
		clearTitle();
		AppUtils.showKeyboard(searchEditText);
		searchMode = true;
	}

	/**
	 * Closes the action sheet that started the mode and restricts the adapter to visible channels.
	 */
	private void startMoveMode() {
		BottomSheet.tryToClose(getActivity());
		reorderMode = true;
		adapter.setVisibleOnly(true);
		updateMenu();
		setToolbarTitle(LocalizedText.getResourceText(StringResources.channel_management_move_channels_title));
	}

	private void startCopyFlow() {
		showCopyMasterDialog(this::onCopyMasterClick);
	}

	/**
	 * Copies the master's order to the receiver at currentIndex; progress is shown before the
	 * master list is loaded.
	 */
	private void onCopyMasterClick(View view) {
		showProgress();

		ChannelListData receiver = receiverList.get(currentIndex);
		if (receiver != null) {
			saveCustomNumbers(receiver.getDevice());
		}
	}

	/**
	 * Closes the action sheet and turns on the adapter's edit mode for hiding channels.
	 */
	private void startVisibilityMode() {
		BottomSheet.tryToClose(getActivity());
		visibilityMode = true;
		adapter.setEditMode(true);
		updateMenu();
		setToolbarTitle(LocalizedText.getResourceText(StringResources.channel_management_action_visibility_change_title));
	}

	/**
	 * A non-empty title first closes search, and exitSearch briefly restores the old title. The
	 * new title then overwrites it and becomes the one later searches return to.
	 */
	private void setToolbarTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			exitSearch();
		}
		toolbarTitle = title;
		toolbar.setTitle(title);
	}

	private void onResetClick(View view) {
		showResetDialog();
	}

	private void showResetDialog() {
		DialogUtils.showConfirmSheet(getActivity(),
				LocalizedText.getResourceText(StringResources.channel_management_reset_channels_title),
				LocalizedText.getResourceText(StringResources.channel_management_reset_channels_description),
				LocalizedText.getResourceText(StringResources.common_cancel),
				LocalizedText.getResourceText(StringResources.common_ok),
				false,
				null,
				this::onResetChannelsClick);
	}

	private void onResetChannelsClick(View view) {
		resetChannels();
	}

	/**
	 * An empty new-channel list makes saveChannelNumbers send an empty number map for this device.
	 * After a successful save, pendingAction restores the original order sorted by system number.
	 */
	private void resetChannels() {
		if (currentData != null) {
			final List<HuaweiChannel> originalChannelList = currentData.getOriginalChannels();
			currentData.setNewChannels(new ArrayList<>());
			pendingAction = () -> onChannelsSorted(originalChannelList);
			saveChannels(currentData);
		}
	}

	private void onCopyClick(View view) {
		startCopyFlow();
	}

	private void onMoveCancelClick(View view) {
		exitReorderMode();
	}

	private void onMoveToSideClick(boolean bottom, View view) {
		moveChannels(bottom);
	}

	/**
	 * Walks the visible channels in display order, so the moved group keeps its order. For
	 * example, with visible [A,B,C,D] and selection {D,B}, toBeMoved becomes [B,D]. Removing from
	 * the set lets the loop stop once all are found.
	 */
	private void moveChannels(boolean bottom) {
		final List<HuaweiChannel> toBeMoved = new ArrayList<>();
		for (HuaweiChannel next : currentData.getVisibleChannels()) {
			if (selectedChannels.remove(next)) {
				toBeMoved.add(next);
			}
			if (selectedChannels.isEmpty()) {
				break;
			}
		}
		if (bottom) {
			currentData.moveChannelsToBottom(toBeMoved);
		} else {
			currentData.moveChannelsToTop(toBeMoved);
		}

		pendingAction = this::reloadAndExit;
		saveChannels(currentData);
	}

	/**
	 * Numbers the master's list by position and writes those numbers to the other receiver's
	 * namespace and id. For example, a master list [X,Y,Z] with Y hidden gives X=1, Y=-1, Z=3, so
	 * hidden channels still use up a position. The task and state are kept on the freshly built
	 * master object.
	 */
	private void saveCustomNumbers(final HuaweiDevice slaveDevice) {
		ChannelListData data = loadMasterChannelData();
		if (data == null) {
			return;
		}

		final KeyValueMap map = new KeyValueMap();
		final List<HuaweiChannel> newChannels = data.getNewChannels();
		for (int i = 0, size = newChannels.size(); i < size; i++) {
			final HuaweiChannel next = newChannels.get(i);
			// hidden channels are sent with number -1
			String channelNumber = data.isHidden(next.getContentId()) ? "-1" : "" + (i + 1);
			map.put(next.getContentId(), channelNumber);
		}

		// Stops other lists' tasks so this write is the only one running.
		cancelSaves();

		data.setChannelResult(ChannelListData.SaveState.RUNNING);

		OttChannelService service = ServiceLocator.huaweiService.channel().iptv();
		data.setChannelTask(service.async().setCustomChannelNumbers(
				slaveDevice.getChannelNamespace(), slaveDevice.getDeviceId(), map,
				v -> onNumbersSaved(data, v), e -> onNumbersFailed(data, e)));
	}

	/**
	 * After the write, the receiver lists are rebuilt from the channel service and currentData is
	 * taken again at currentIndex.
	 */
	private void onNumbersSaved(final ChannelListData receiver, final Void aVoid) {
		receiver.setChannelTask(null);
		receiver.setChannelResult(ChannelListData.SaveState.FINISHED);
		receiver.saveChannels();

		reloadReceivers();

		onSaveFinished();
	}

	/**
	 * The master object is not among the lists that onSaveFinished checks, so progress is hidden
	 * and the error shown here, once it is known the fragment is still attached.
	 */
	private void onNumbersFailed(final ChannelListData receiver, final ServiceException e) {
		Logger.error(e);

		receiver.setChannelTask(null);
		receiver.setChannelResult(ChannelListData.SaveState.FAILED);

		if (getActivity() == null) {
			return;
		}
		hideProgress();
		Snackbar.message(getActivity(), LocalizedText.getResourceText(StringResources.settings_channel_management_msg_changes_error));
	}

	/**
	 * Setting null makes loadReceiverList build a new list instead of clearing the old one;
	 * currentIndex is kept.
	 */
	private void reloadReceivers() {
		receiverList = null;
		loadReceiverList();
		currentData = receiverList.get(currentIndex);
		refreshAdapter();
	}

	/**
	 * Returns null without a cached master receiver; otherwise the master's list is built the same
	 * way as a receiver tab.
	 */
	private ChannelListData loadMasterChannelData() {
		final EntertainTvServices services = ServiceLocator.huaweiService;
		final HuaweiDevice masterDevice = services.device().getCachedMasterStbDevice();
		if (masterDevice == null) {
			return null;
		}

		final String displayName = deviceDisplayName(masterDevice);
		String receiverTabTitle = LocalizedText.getFormattedResource(StringResources.epg_channels_list_media_receiver_mr,
				KeyValue.ofSingle("name", displayName));
		final List<HuaweiChannel> results = services.channel().all()
				.getFilteredChannels(ChannelType.IPTV, masterDevice.getDeviceId(), false, 0, "filterAll", null);
		return new ChannelListData(results, ChannelType.IPTV, masterDevice, receiverTabTitle);
	}

	/**
	 * Decides whether the reset action is offered: true only when the cached custom numbers for
	 * the current device contain at least one entry.
	 */
	private boolean hasCustomNumbers() {
		if (currentData == null || currentData.getDevice() == null) {
			return false;
		}

		final OttChannelService service = (currentData.getChannelType() == ChannelType.OTT)
				? ServiceLocator.huaweiService.channel().ott()
				: ServiceLocator.huaweiService.channel().iptv();
		final HuaweiCustomChannelNumbers customChannelNumbers
				= service.getCachedCustomChannelNumbers(currentData.getDevice().getDeviceId());
		boolean hasCustomNumbers = (customChannelNumbers != null)
				&& !AppUtils.isEmptyMap(customChannelNumbers.getCustomChannelNumbers());
		return hasCustomNumbers;
	}

	/**
	 * Resets every list, not only the current one, clears the adapter's unsaved edits and rebinds
	 * the current list.
	 */
	private void discardChanges() {
		itemsChanged = false;
		updateMenu();
		if (ottChannelData != null) {
			ottChannelData.reset();
		}
		if (!AppUtils.isEmptyCollection(receiverList)) {
			for (ChannelListData receiver : receiverList) {
				receiver.reset();
			}
		}
		adapter.resetPendingChanges();
		adapter.setChannelListData(currentData);
		Snackbar.message(getActivity(), LocalizedText.getResourceText(StringResources.settings_channel_management_msg_reset));
	}

	/**
	 * Ends search, modes and unsaved edits before another list or receiver is shown, then closes
	 * any button sheet.
	 */
	private void dismissModes() {
		if (orderChanged) {
			discardOrderChanges();
			updateMenu();
		}
		if (searchMode) {
			exitSearch();
			updateMenu();
		}
		if (itemsChanged) {
			discardChanges();
		}
		if (reorderMode) {
			exitMoveMode();
		}
		if (visibilityMode) {
			exitVisibilityMode();
		}
		ButtonSheet.tryToClose(getActivity());
	}

	/**
	 * Turns off the adapter's numbering mode before discarding, and clears orderChanged after
	 * discardChanges.
	 */
	private void discardOrderChanges() {
		adapter.setNumberingMode(false);
		discardChanges();
		orderChanged = false;
	}

	private boolean exitReorderMode() {
		exitMoveMode();
		return true;
	}

	/**
	 * Clears all move state, including the selection, so onResume treats a later result as having
	 * nothing to move.
	 */
	private void exitMoveMode() {
		reorderMode = false;
		confirmingMove = false;
		moveSheetOpen = false;
		selectedChannels = null;
		adapter.setVisibleOnly(false);
		updateMenu();
		restoreTitle();
	}

	/**
	 * itemsChanged is cleared and search is closed even when nothing changed. In that case no
	 * request is made, no progress shows and no callback runs, so pendingAction and
	 * pendingAfterSave stay as they are.
	 */
	private void saveChannels(final ChannelListData data) {
		itemsChanged = false;
		updateMenu();
		clearSearch();

		if (!data.areChannelsChanged()
				&& AppUtils.isEmptyCollection(data.getFavoriteChanges())) {
			return;
		}

		showProgress();

		// Stops earlier tasks of this list first. The number and favorite writes then run side by
		// side, and each callback ends in onSaveFinished.
		data.cancel();
		saveChannelNumbers(data);
		saveFavorites(data);
	}

	/**
	 * The service is chosen by list type. The map holds content id to 1-based position, or -1 for
	 * hidden channels, and is sent even when only favorites changed.
	 */
	private void saveChannelNumbers(final ChannelListData data) {
		final OttChannelService service = (data.getChannelType() == ChannelType.OTT)
				? ServiceLocator.huaweiService.channel().ott()
				: ServiceLocator.huaweiService.channel().iptv();

		final KeyValueMap map = new KeyValueMap();

		final List<HuaweiChannel> newChannels = data.getNewChannels();
		if (!AppUtils.isEmptyCollection(newChannels)) {
			for (int i = 0, size = newChannels.size(); i < size; i++) {
				final HuaweiChannel next = newChannels.get(i);
				String channelNumber = data.isHidden(next.getContentId()) ? "-1" : "" + (i + 1);
				map.put(next.getContentId(), channelNumber);
			}
		}

		final HuaweiDevice device = data.getDevice();

		data.setChannelResult(ChannelListData.SaveState.RUNNING);

		data.setChannelTask(service.async().setCustomChannelNumbers(
				device.getChannelNamespace(), device.getDeviceId(), map,
				v -> onChannelNumbersSaved(data, v), e -> onChannelNumbersFailed(data, e)));
	}

	/**
	 * onSaveFinished runs before pendingAfterSave, so a pendingAction set for this save runs
	 * first.
	 */
	private void onChannelNumbersSaved(final ChannelListData data, final Void v) {
		data.setChannelTask(null);
		data.setChannelResult(ChannelListData.SaveState.FINISHED);
		data.saveChannels();

		onSaveFinished();
		runPendingAction();
	}

	private void runPendingAction() {
		if (pendingAfterSave != null) {
			pendingAfterSave.run();
			pendingAfterSave = null;
		}
	}

	/**
	 * pendingAfterSave still runs, so visibility mode ends even when the write failed.
	 */
	private void onChannelNumbersFailed(final ChannelListData data, final ServiceException e) {
		Logger.error(e);

		data.setChannelTask(null);
		data.setChannelResult(ChannelListData.SaveState.FAILED);

		onSaveFinished();
		runPendingAction();
	}

	/**
	 * With no favorite changes the favorite state is marked finished at once, so isSaving waits
	 * only on the number write. For example, changes {"a","b"} with only "a" now favorite give
	 * a=ADD, b=DELETE.
	 */
	private void saveFavorites(final ChannelListData data) {
		Set<String> channelIds = data.getFavoriteChanges();
		if (AppUtils.isEmptyCollection(channelIds)) {
			data.setFavoriteResult(ChannelListData.SaveState.FINISHED);
			return;
		}

		Map<String, ChannelService.FavoriteAction> actions = new HashMap<>();
		for (String id : channelIds) {
			actions.put(id, (data.isFavorite(id)) ? ChannelService.FavoriteAction.ADD : ChannelService.FavoriteAction.DELETE);
		}

		data.setFavoriteResult(ChannelListData.SaveState.RUNNING);

		data.setFavoriteTask(ServiceLocator.huaweiService.channel().all()
				.async().editFavoritesBatch(actions, v -> onFavoritesSaved(data, v), e -> onFavoritesFailed(data, e)));
	}

	/**
	 * Other screens are told through a local broadcast, sent only while a context is still
	 * attached.
	 */
	private void onFavoritesSaved(final ChannelListData data, final Void v) {
		data.setFavoriteTask(null);
		data.setFavoriteResult(ChannelListData.SaveState.FINISHED);
		data.saveFavorites();

		Context context = getContext();
		if (context != null) {
			LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
			broadcaster.sendBroadcast(new Intent("broadcast.favorite.version.change"));
		}

		onSaveFinished();
	}

	private void onFavoritesFailed(final ChannelListData data, final ServiceException e) {
		Logger.error(e);

		data.setFavoriteTask(null);
		data.setFavoriteResult(ChannelListData.SaveState.FAILED);

		onSaveFinished();
	}

	/**
	 * True while any list has a save running; the loop ORs each receiver's state.
	 */
	private boolean isSaving() {
		boolean saving = false;
		if (ottChannelData != null) {
			saving = ottChannelData.isSaveRunning();
		}
		if (!saving && !AppUtils.isEmptyCollection(receiverList)) {
			for (final ChannelListData next : receiverList) {
				saving |= next.isSaveRunning();
			}
		}
		return saving;
	}

	/**
	 * Each callback calls this, but only the last one to finish gets past the early return. A
	 * detached fragment also returns early, which leaves pendingAction set.
	 */
	private void onSaveFinished() {
		if (isSaving() || getActivity() == null) {
			return;
		}

		boolean failed = false;
		if (ottChannelData != null) {
			failed = ottChannelData.isFailed();
		}
		if (!failed && !AppUtils.isEmptyCollection(receiverList)) {
			for (final ChannelListData next : receiverList) {
				failed |= next.isFailed();
			}
		}

		hideProgress();

		// pendingAction runs only when no list reports failure, and is cleared in both cases.
		if (!failed && pendingAction != null) {
			pendingAction.run();
		}
		pendingAction = null;

		final String message = failed
				? LocalizedText.getResourceText(StringResources.settings_channel_management_msg_changes_error)
				: LocalizedText.getResourceText(StringResources.settings_channel_management_msg_changes_ok);
		Snackbar.message(getActivity(), message);
	}

	/**
	 * Sorts a copy of the originals by system number and sets each channel's number to it. The
	 * streaming cache is always updated; the receiver cache only when the current device is the
	 * cached master. The sorted list then becomes the original and the list is reset.
	 */
	private void saveChannelOrder(final List<HuaweiChannel> originalChannelList) {
		final List<HuaweiChannel> newChannels = new ArrayList<>(originalChannelList);
		Collections.sort(newChannels, (lhs, rhs) -> compareChannels(lhs, rhs));
		for (final HuaweiChannel channel : newChannels) {
			channel.setChanNo(channel.getSysChanNo());
		}
		if (currentData.getChannelType() == ChannelType.OTT) {
			ServiceLocator.huaweiService.channel().ott().setChannels(new ArrayList<>(newChannels));
		} else {
			final String deviceId = currentData.getDevice() == null ? "" : currentData.getDevice().getDeviceId();
			final HuaweiDevice masterDevice = ServiceLocator.huaweiService.device().getCachedMasterStbDevice();
			if (Objects.equals(deviceId, masterDevice == null ? "" : masterDevice.getDeviceId())) {
				ServiceLocator.huaweiService.channel().iptv().setChannels(new ArrayList<>(newChannels));
			}
		}
		currentData.setOriginalChannels(newChannels);
		currentData.reset();
	}

	/**
	 * Unparsable numbers count as 0 and sort first: "12" against "x" compares 12 with 0.
	 */
	private static int compareChannels(final HuaweiChannel lhs, final HuaweiChannel rhs) {
		return Integer.compare(
				SafeParser.parseIntOrDefault(lhs.getSysChanNo(), 0),
				SafeParser.parseIntOrDefault(rhs.getSysChanNo(), 0));
	}

	/**
	 * Shows a cancel/move sheet for the new selection, with move disabled when nothing is
	 * selected. An open top/bottom sheet is left alone while more than one channel stays selected.
	 */
	@Override
	public void onSelectionChanged(final Set<HuaweiChannel> channels) {
		selectedChannels = channels;

		if (CollectionUtils.size(channels) > 1 && moveSheetOpen) {
			return;
		}
		moveSheetOpen = false;

		new ButtonSheet.Builder(getActivity())
				.parent(parentLayout)
				.button1Text(LocalizedText.getResourceText(StringResources.common_cancel))
				.button2Text(LocalizedText.getResourceText(StringResources.channel_management_action_move))
				.button2Enabled(!AppUtils.isEmptyCollection(channels))
				.clickListener(firstButton -> onChannelsSelected(channels, firstButton))
				.layoutStatusChangeListener(this)
				.show();
	}

	/**
	 * bottom is true for the first button, "move to bottom". confirmingMove is set before closing
	 * the sheet so its closing callback does not end move mode. Cancel and back both leave move
	 * mode.
	 */
	private void showMoveConfirmation(final boolean bottom) {
		confirmingMove = true;
		ButtonSheet.tryToClose(getActivity());
		DialogUtils.buildTwoButtonSheet(getActivity(),
				LocalizedText.getResourceText(StringResources.channel_management_move_channels_confirmation_title),
				LocalizedText.getResourceText(bottom ? StringResources.channel_management_move_channels_confirmation_move_to_bottom : StringResources.channel_management_move_channels_confirmation_move_to_top),
				LocalizedText.getResourceText(StringResources.common_cancel),
				LocalizedText.getResourceText(StringResources.common_ok),
				false,
				view -> onMoveCancelClick(view),
				view -> onMoveToSideClick(bottom, view))
				.backAction(this::exitReorderMode)
				.show();
	}

	/**
	 * Hidden-state edits get a reset/save sheet handled by onSaveOrReset for this list.
	 */
	@Override
	public void onHiddenChannelsChanged(final ChannelListData data) {
		itemsChanged = true;
		updateMenu();
		Logger.debug(TAG, "public void onItemsChanged(ChannelListData channelListData)");
		new ButtonSheet.Builder(getActivity())
				.parent(parentLayout)
				.button1Text(LocalizedText.getResourceText(StringResources.reset))
				.button2Text(LocalizedText.getResourceText(StringResources.settings_channel_management_save_changes))
				.clickListener(firstButton -> onSaveOrReset(data, firstButton))
				.layoutStatusChangeListener(this)
				.show();
	}

	/**
	 * Also called after a drag drop. The sheet's save button goes through onSaveClick, which saves
	 * every list.
	 */
	@Override
	public void onFavoritesChanged(final ChannelListData data) {
		itemsChanged = true;
		updateMenu();
		Logger.debug(TAG, "public void onItemsChanged(ChannelListData channelListData)");
		new ButtonSheet.Builder(getActivity())
				.parent(parentLayout)
				.button1Text(LocalizedText.getResourceText(StringResources.reset))
				.button2Text(LocalizedText.getResourceText(StringResources.settings_channel_management_save_changes))
				.clickListener(firstButton -> onSaveClick(firstButton))
				.layoutStatusChangeListener(this)
				.show();
	}

	@Override
	public String getFooter() {
		return "channel-management";
	}

	/**
	 * With no matches, the empty view shows a title that includes the current query.
	 */
	@Override
	public void onSearchResult(boolean visible) {
		if (visible) {
			emptySearchView.setVisibility(View.GONE);
		} else {
			emptySearchView.setVisibility(View.VISIBLE);
			emptyTitle.setText(LocalizedText.getFormattedResource(StringResources.no_content_title_search_channels,
					KeyValue.ofSingle("query", searchQuery)));
		}
	}

	/**
	 * Layout listeners are notified only while a view exists.
	 */
	@Override
	public boolean shouldNotifyOnLayout() {
		return getView() != null;
	}

	/**
	 * While a sheet is visible, bottom padding the height of the sheet lets the last rows scroll
	 * above it; the padding is removed as it leaves. A closing sheet also ends the current mode:
	 * visibility mode discards unsaved edits, and move mode ends unless a confirmation is pending.
	 * Otherwise pending order changes are discarded.
	 */
	@Override
	public void onLayoutStatusChange(ButtonSheet sheet, LayoutStatus status, boolean text) {
		if (status == LayoutStatus.VISIBLE) {
			recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), getResources().getDimensionPixelSize(DimenResources.button_sheet_height));
		} else if (status == LayoutStatus.ANIMATING_OUT) {
			recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), 0);
		}
		if (status == LayoutStatus.ANIMATING_OUT && visibilityMode) {
			if (itemsChanged) {
				discardChanges();
			}

			exitVisibilityMode();
			clearSearch();

		} else if (status == LayoutStatus.ANIMATING_OUT && reorderMode && !confirmingMove) {

			exitMoveMode();
			clearSearch();
		} else if (status == LayoutStatus.ANIMATING_OUT && orderChanged) {
			discardOrderChanges();
		}
	}

	/**
	 * Turns off the adapter's edit mode, refreshes the menu and restores the screen title.
	 */
	private void exitVisibilityMode() {
		visibilityMode = false;
		adapter.setEditMode(false);
		updateMenu();
		restoreTitle();
	}

	/**
	 * Only the more item is handled here; the search item gets its own listener in
	 * updateSearchIcon.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == ViewIds.menuMore) {
			showActionSheet();
			return true;
		}
		return false;
	}

	/**
	 * On leanback the search item comes back only while a mode is active. The title returns to
	 * toolbarTitle, the keyboard hides and the adapter's filter is dropped.
	 */
	private void exitSearch() {
		if (AppUtils.isLeanback()) {
			searchBar.setVisibility(View.GONE);
			searchIcon.setVisibility(View.GONE);
			searchSeparator.setVisibility(View.GONE);
			searchMenuItem.setVisible(reorderMode || visibilityMode);
		}
		searchEditText.setVisibility(View.GONE);
		searchEditText.setText("");
		searchQuery = "";
		resetToolbarTitle();
		AppUtils.hideKeyboard(searchEditText);
		searchMode = false;
		adapter.cancelSearch();
	}

	private void resetToolbarTitle() {
		toolbar.setTitle(toolbarTitle);
	}

	/**
	 * Leanback shows the general settings title, phones the channel-management title.
	 */
	private void restoreTitle() {
		setToolbarTitle(LocalizedText.getResourceText(AppUtils.isLeanback() ? StringResources.settings_title : StringResources.settings_channel_management_title));
	}

	/**
	 * Move and visibility are always offered; copy and reset only when their checks pass. Leanback
	 * adds a description, a title and a close button.
	 */
	private void showActionSheet() {
		final List modules = new ArrayList<>();

		boolean leanbackExperience = AppUtils.isLeanback();
		int buttonColor = ContextCompat.getColor(requireContext(), ColorIds.bottom_sheet_secondary_button);

		if (leanbackExperience) {
			modules.add(new TitleModule(StringResources.channel_management_choose_action_description).setLayoutId(LayoutIds.channel_management_description));
		}

		modules.add(new SpacerModule(DimenResources.channel_management_actions_margin_top));
		modules.add(new ButtonModule(StringResources.channel_management_action_move, this::onMoveClick).setTintColor(buttonColor));
		modules.add(new ButtonModule(StringResources.channel_management_action_visibility, this::onVisibilityClick).setTintColor(buttonColor));
		if (canCopyChannels()) {
			modules.add(new ButtonModule(StringResources.channel_management_action_copy, this::onCopyClick).setTintColor(buttonColor));
		}
		if (hasCustomNumbers()) {
			modules.add(new ButtonModule(StringResources.channel_management_action_reset, this::onResetClick).setTintColor(buttonColor));
		}
		modules.add(new SpacerModule(DimenResources.channel_management_actions_margin_bottom));

		BottomSheet.Builder builder = new BottomSheet.Builder(getActivity());
		builder.modules(modules)
				.showClose(leanbackExperience)
				.title(leanbackExperience ? LocalizedText.getResourceText(StringResources.channel_management_choose_action_title) : null)
				.show();
	}

	/**
	 * True only for a receiver list with at least two receivers, a cached master, and a current
	 * device that is an IPTV receiver other than the master.
	 */
	private boolean canCopyChannels() {
		boolean canCopy = false;
		if (currentData != null
				&& (currentData.getChannelType() != ChannelType.OTT && !AppUtils.isEmptyCollection(receiverList) && receiverList.size() >= 2)) {

			final EntertainTvServices services = ServiceLocator.huaweiService;
			final HuaweiDevice masterDevice = services.device().getCachedMasterStbDevice();
			Logger.debug(TAG, "MasterDevice: " + ((masterDevice == null) ? "No masterDevice " : masterDevice.getDeviceName()));
			if (masterDevice != null) {
				HuaweiDevice slaveDevice = currentData.getDevice();
				if (slaveDevice != null && currentData.getChannelType() == ChannelType.IPTV
						&& !slaveDevice.getDeviceId().equals(masterDevice.getDeviceId())) {
					canCopy = true;
				}
			}
		}
		return canCopy;
	}

	/**
	 * The first button moves to the bottom and the second to the top; both lead to a confirmation.
	 */
	private void showMoveSheet() {
		moveSheetOpen = true;
		new ButtonSheet.Builder(getActivity())
				.parent(parentLayout)
				.button1Text(LocalizedText.getResourceText(StringResources.channel_management_move_to_bottom))
				.button2Text(LocalizedText.getResourceText(StringResources.channel_management_move_to_top))
				.clickListener(this::showMoveConfirmation)
				.layoutStatusChangeListener(this)
				.show();
	}

	/**
	 * Names come from deviceDisplayName. OK closes the sheet and then runs the listener; cancel
	 * only closes it.
	 */
	private void showCopyMasterDialog(final View.OnClickListener listener) {
		final EntertainTvServices services = ServiceLocator.huaweiService;

		final HuaweiDevice masterDevice = services.device().getCachedMasterStbDevice();
		final HuaweiDevice slaveDevice = currentData.getDevice();

		final String[] masterSlaveNames = {deviceDisplayName(masterDevice), deviceDisplayName(slaveDevice)};

		final Activity activity = getActivity();
		final String message = LocalizedText.getFormattedResource(StringResources.channel_list_copy_master_dialog_message,
				new KeyValue.Builder()
						.add("masterStbName", masterSlaveNames[0])
						.add("slaveStbName", masterSlaveNames[1])
						.build());

		SheetMessageModule module = new SheetMessageModule(message,
				LocalizedText.getResourceText(StringResources.common_cancel),
				LocalizedText.getResourceText(StringResources.common_ok),
				view -> closeSheet(activity, view),
				view -> closeSheetAndRun(activity, listener, view));

		BottomSheet.Builder builder = new BottomSheet.Builder(activity);
		builder.modules(Collections.singletonList(module))
				.title(LocalizedText.getResourceText(StringResources.channel_list_copy_master_dialog_title))
				.show();
	}

	private static void closeSheetAndRun(final Activity activity, final View.OnClickListener listener, final View button) {
		closeSheet(activity, button);
		listener.onClick(button);
	}

	private static void closeSheet(final Activity activity, final View button) {
		BottomSheet.tryToClose(activity);
	}

	/**
	 * Falls back to the terminal type, then to an empty string; null is returned only for a null
	 * device.
	 */
	private String deviceDisplayName(final HuaweiDevice device) {
		if (device == null) {
			return null;
		} else {
			String name = device.getDeviceName();
			if (TextUtils.isEmpty(name)) {
				name = (TextUtils.isEmpty(device.getTerminalType())) ? "" : device.getTerminalType();
			}
			return name;
		}
	}

	/**
	 * Listeners are kept by the notifier created in onCreate, so these must not be called before
	 * it.
	 */
	@Override
	public void addLayoutListener(LayoutAwareView.LayoutListener listener) {
		eventBus.addListener(listener);
	}

	@Override
	public void removeLayoutListener(LayoutAwareView.LayoutListener listener) {
		eventBus.removeListener(listener);
	}

	/**
	 * The chosen number comes back in the arguments and is removed so it is handled once. It is
	 * 1-based: position 5 moves the first selected channel to index 4. A -1 result or an empty
	 * selection leaves move mode.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("NavigationManager.EXTRA_RESULT")) {
			final Bundle result = arguments.getBundle("NavigationManager.EXTRA_RESULT");
			final int position = result.getInt("moveResult", -1);
			arguments.remove("NavigationManager.EXTRA_RESULT");

			if (position != -1 && !AppUtils.isEmptyCollection(selectedChannels)) {
				final HuaweiChannel channel = selectedChannels.iterator().next();
				currentData.moveChannel(channel, position - 1);
				pendingAction = this::onMoveResultDone;
				saveChannels(currentData);
			} else {
				exitMoveMode();
			}
		}
	}

	/**
	 * Detaches the watcher so a field that outlives this view stops calling into it.
	 */
	@Override
	public void onDestroyView() {
		searchEditText.removeTextChangedListener(searchWatcher);
		super.onDestroyView();
	}

	/**
	 * Tells waiting layout listeners once the view exists; on leanback inside MainActivity its
	 * overlays are shown too.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		eventBus.notifyIfLaidOut(getView(), this);
		if (AppUtils.isLeanback() && getActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getActivity();
			activity.showFragmentOverlays(this);
		}
	}

	/**
	 * The host activity must implement NavigationHost.
	 */
	private void showProgress() {
		((NavigationHost) getActivity()).onShowProgress();
	}

	private void hideProgress() {
		((NavigationHost) getActivity()).onHideProgress();
	}
}
