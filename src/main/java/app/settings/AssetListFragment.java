/*
 * Abstract list screen for a serializable asset type T read from the fragment arguments, with a
 * multi-select delete flow. onCreate loads the assets, then onCreateView binds the shared layout
 * and calls the subclass hooks in a fixed order: initContent, then showAssets or showEmptyState
 * depending on whether the argument key exists, then onViewInitialized. Selection state lives in
 * selectionMode and selectedAssets, which setSelectionMode, refreshSelectionState and
 * confirmDelete keep in step with the adapter rows and the ButtonSheet confirmation. menu is not
 * assigned in this class, so selection mode stays off until a subclass sets it.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.ButtonSheet;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.SwipeDeleteController;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import app.details.BaseModuleFragment;
import app.details.ToggleListener;

import app.modules.BaseListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AssetListFragment<T extends Serializable> extends BaseModuleFragment implements ButtonSheet.OnClickListener, BackPressInterceptor, ToggleListener {
    /**
     * Assets chosen for deletion; starts empty, is replaced by a full copy of assets in
     * refreshSelectionState and emptied when selection mode ends.
     */
    protected List<T> selectedAssets = new ArrayList<>();

    protected Menu menu;
    protected ViewGroup parentLayout;
    protected List<T> assets;
    protected Toolbar assetToolbar;
    protected LinearLayout placeholderLayout;
    protected ImageView placeholderIcon;
    protected TextView placeholderTitle;
    protected TextView placeholderBody;
    protected View clickInterceptor;
    /**
     * True while the list is in multi-select mode; only setSelectionMode changes it, and
     * onBackPressed reads it to decide whether to consume the back press.
     */
    protected boolean selectionMode;

    /**
     * Template method of {@link #onCreateView}
     */
    protected abstract void initContent();

    /**
     * Template method of {@link #onCreateView}, called when assets were passed in the arguments
     */
    protected abstract void showAssets();

    /**
     * Template method of {@link #onCreateView}
     */
    protected abstract void showEmptyState();

    /**
     * Template method of {@link #onCreateView}
     */
    protected abstract void onViewInitialized();

    /**
     * Reads the list stored under EXTRA_ASSETS; when the key is absent, assets keeps its previous
     * value, which may be null.
     */
    protected void loadAssetsFromArguments() {
        if (hasAssetsArgument()) {
            //noinspection unchecked
            assets = (List<T>) getArguments().getSerializable("EXTRA_ASSETS");
        }
    }

    /**
     * Checks only that the key exists, so a key mapped to null still routes onCreateView to
     * showAssets rather than showEmptyState.
     */
    protected boolean hasAssetsArgument() {
        return getArguments() != null && getArguments().containsKey("EXTRA_ASSETS");
    }

    protected void closeButtonSheet() {
        ButtonSheet.tryToClose(getActivity());
    }

    /**
     * Shows the recording icon on every BaseListItem row and puts all assets into selectedAssets,
     * so it acts as select-all; rows of other module types are left untouched, and the
     * confirmation sheet opens only when the copy is non-empty.
     */
    protected void refreshSelectionState() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getModule(i) instanceof BaseListItem) {
                BaseListItem module = (BaseListItem) adapter.getModule(i);
                module.setRecordingIconVisible(true);
            }
        }

        adapter.notifyDataSetChanged();
        selectedAssets = new ArrayList<>(assets);
        if (!AppUtils.isEmptyCollection(selectedAssets)) {
            showDeleteConfirmation();
        }
    }

    /**
     * Does nothing when the list has no rows or no menu has been supplied, so selectionMode cannot
     * turn on for an empty list; swipe-to-delete is disabled while selecting when the subclass is
     * a SwipeHost.
     */
    protected void setSelectionMode(boolean enabled) {
        if (adapter.isEmpty() || menu == null) {
            return;
        }

        selectionMode = enabled;

        if (this instanceof SwipeDeleteController.SwipeHost) {
            ((SwipeDeleteController.SwipeHost) this).getController().setSwipeDisabled(enabled);
        }

        // Entering selection swaps the delete action for the select-all action; leaving swaps them
        // back, drops the current selection, hides the row icons and closes any open confirmation
        // sheet.
        if (enabled) {
            menu.findItem(ViewIds.delete).setVisible(false);
            menu.findItem(ViewIds.all).setVisible(true);
        } else {
            menu.findItem(ViewIds.delete).setVisible(true);
            menu.findItem(ViewIds.all).setVisible(false);
            selectedAssets.clear();

            // The icon changes here are not followed by a notify call; onBackPressed redraws
            // through refreshSelectableItems right after this method.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getModule(i) instanceof BaseListItem) {
                    BaseListItem module = (BaseListItem) adapter.getModule(i);
                    module.setRecordingIconVisible(false);
                }
            }

            closeButtonSheet();
        }
    }

    protected void showDeleteConfirmation() {
        new ButtonSheet.Builder(getActivity())
                .parent(parentLayout)
                .button1Text(LocalizedText.getResourceText(StringResources.common_cancel))
                .button2Text(LocalizedText.getResourceText(StringResources.delete))
                .clickListener(this)
                .show();
    }

    /**
     * Shows either the placeholder or the module list, never both at once.
     */
    protected void showPlaceholder(boolean show) {
        placeholderLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        moduleView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Re-opens the confirmation for a non-empty selection and closes the sheet when nothing is
     * selected, so the sheet is never left offering to delete zero items.
     */
    protected void confirmDelete() {
        if (AppUtils.isEmptyCollection(selectedAssets)) {
            closeButtonSheet();
        } else {
            showDeleteConfirmation();
        }
    }

    @Override
    public void onStateChanged(boolean showing) {
        // The interceptor view may be missing from the layout; when present it is visible only
        // while the reported state is not showing.
        if (clickInterceptor != null) {
            clickInterceptor.setVisibility(showing ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Checkbox visibility follows selectionMode, so this must run after selectionMode has been
     * changed.
     */
    protected void refreshSelectableItems() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getModule(i) instanceof BaseListItem) {
                BaseListItem module = (BaseListItem) adapter.getModule(i);
                module.setCheckboxVisible(selectionMode);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        //back from selection mode
        if (selectionMode) {
            // Order matters: setSelectionMode(false) clears selectionMode first, so
            // refreshSelectableItems then hides the checkboxes and redraws the whole list.
            setSelectionMode(false);
            refreshSelectableItems();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading here makes the assets available before any view is created.
        loadAssetsFromArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_asset_list, container, false);
        parentLayout = rootView.findViewById(ViewIds.layoutParent);
        moduleView = rootView.findViewById(ViewIds.moduleView);
        assetToolbar = rootView.findViewById(ViewIds.toolbar);
        placeholderLayout = rootView.findViewById(ViewIds.linearLayoutPlaceholder);
        placeholderIcon = rootView.findViewById(ViewIds.imageViewPlaceholderIcon);
        placeholderTitle = rootView.findViewById(ViewIds.textViewPlaceholderTitle);
        placeholderBody = rootView.findViewById(ViewIds.textViewPlaceholderBody);
        clickInterceptor = rootView.findViewById(ViewIds.viewClickInterceptor);

        View toolbarOverlayView = rootView.findViewById(ViewIds.viewOverlay);
        // The overlay behind the toolbar gets a height equal to the total top window inset held by
        // WindowInsetsHolder.
        AppUtils.setViewHeight(toolbarOverlayView, WindowInsetsHolder.getInstance().getTotalTopInset());

        initContent();

        if (hasAssetsArgument()) {
            // Reloads only when the earlier load left assets null; a list already held is kept as
            // is.
            if (assets == null) {
                loadAssetsFromArguments();
            }
            showAssets();
        } else {
            showEmptyState();
        }

        onViewInitialized();
        return rootView;
    }
}
