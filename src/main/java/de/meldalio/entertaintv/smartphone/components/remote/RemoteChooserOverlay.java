/*
 * Full-screen overlay that lists remote devices, one module per device, with pull-to-refresh that
 * re-fetches devices from the device service unless a time limit is active. show configures and
 * opens it through the Builder, which carries the device list into the constructor. The static
 * helpers find the live instance by its view id in the activity's content frame, so code outside
 * can close it. The device block is vertically centred once the title has been measured and again
 * after each refresh. Animating out cancels the pending refresh and any tasks of the modules.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import app.core.ServiceLocator;
import logging.Logger;
import app.remote.RemoteDeviceAdapter;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.meldalio.entertaintv.services.definition.DeviceService;
import de.meldalio.entertaintv.services.model.RemoteDevice;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.OverlayId;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.RemoteDeviceList;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import module.adapter.ModuleAdapter;

@SuppressLint("ViewConstructor")
public class RemoteChooserOverlay extends FullScreenOverlay {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced by the re-collected list after each successful refresh.
     */
    private List<RemoteDevice> remoteDevices;
    private ModuleAdapter moduleAdapter;

    /**
     * The latest refresh request, cancelled in animateOut.
     */
    private Cancellable runningTask;

    private TextView textViewTitle;

    public RemoteChooserOverlay(RemoteChooserOverlay.Builder builder) {
        super(builder);

        remoteDevices = builder.remoteDevices;
    }

    /**
     * Centres the device block vertically in the screen area left below the top inset, the
     * drag-down area and two spaces. It does this by setting the top margin of the modules
     * container.
     */
    private void alignViews() {
        int moduleCount = moduleAdapter.getModuleCount();
        int dragDownViewHeight = WindowInsetsHolder.getInstance().getTopInset();

        Resources resources = getResources();
        float spaceSize = resources.getDimension(DimenResources.common_space);
        float screenHeight = (float) resources.getDisplayMetrics().heightPixels;
        float dragDownHeight = resources.getDimension(DimenResources.remote_controller_chooser_drag_down_height);

        // Half of the free height. For example, screen 2000, drag-down 200, top inset 100 and
        // space 40 give (2000 - 200 - 100 - 80) / 2 = 810.
        float space = Math.max(0, (screenHeight - dragDownHeight - (dragDownViewHeight) - (spaceSize * 2)) / 2f);

        // Depends on the title's measured height, which is why the first call waits for a global
        // layout pass.
        float contentHeight = resources.getDimension(DimenResources.remote_controller_chooser_icon_size) +
                spaceSize + textViewTitle.getMeasuredHeight() +
                moduleCount * resources.getDimension(DimenResources.remote_controller_device_item_height);

        // Subtracting half the content centres it. With icon 300, space 40, title 60 and three
        // items of 150, content is 850 and the margin is 810 - 425 = 385. Content taller than the
        // free area gives 0.
        space = Math.max(0, space - contentHeight / 2f);

        // set upper margin for modules container
        View modulesContainer = findViewById(ViewIds.layoutModules);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) modulesContainer.getLayoutParams();
        params.topMargin = (int) (space);
        modulesContainer.setLayoutParams(params);

        // set top padding for the container
        View container = findViewById(ViewIds.layoutContainer);

        // The top inset becomes the container's top padding, so content starts below the status
        // bar area.
        container.setPadding(container.getPaddingLeft(), dragDownViewHeight, container.getPaddingRight(), container.getPaddingBottom());

    }

    /**
     * Returns true only if a live overlay was found and hide was called on it.
     */
    public static boolean close(Activity activity) {
        FullScreenOverlay overlay = getInstance(activity);

        if (overlay != null) {
            overlay.hide();

            return true;
        }

        return false;
    }

    public static RemoteChooserOverlay getInstance(Activity activity) {
        if (AppUtils.isActivityAlive(activity)) {
            // Returns null when the activity is not alive, or when the view with this id is not a
            // RemoteChooserOverlay.
            View view = AppUtils.getContentFrameLayout(activity).findViewById(ViewIds.remoteChooserInternal);
            if (view instanceof RemoteChooserOverlay) {
                return (RemoteChooserOverlay) view;
            }
        }
        return null;
    }

    private void refreshModules() {
        moduleAdapter.clearModules();

        // Modules are always cleared first, so stale devices disappear. Nothing is added for a
        // null or empty list, or once the inherited layoutStatus is GONE.
        if (!AppUtils.isEmptyCollection(remoteDevices) && layoutStatus != LayoutStatus.GONE) {
            for (RemoteDevice device : remoteDevices) {
                moduleAdapter.addModule(new RemoteDeviceAdapter(device));
            }
        }
    }

    public static void show(Activity activity, List<RemoteDevice> remoteDeviceList,
                            OnLayoutStatusChangeListener listener) {

        // The listener receives status changes; DeviceChooserController uses ANIMATING_OUT and
        // GONE. The status bar stays visible while the overlay is open.
        new RemoteChooserOverlay.Builder(activity)
                .remoteDevices(remoteDeviceList)
                .id(OverlayId.REMOTE_CHOOSER)
                .viewId(ViewIds.remoteChooserInternal)
                .layoutResId(LayoutIds.remote_chooser_overlay)
                .statusBarHiddenOnOpen(false)
                .layoutStatusChangeListener(listener)
                .show();
    }

    /**
     * Same result as close.
     */
    public static boolean tryToClose(Activity activity) {
        return close(activity);
    }

    @Override
    protected void animateOut(boolean animated) {
        // Task cancellation
        TaskCanceller.cancelIfPossible(runningTask);

        // Also cancels tasks started by the device modules, before the base class animates the
        // overlay out.
        AppUtils.cancelAllTasks(moduleAdapter);

        super.animateOut(animated);
    }

    @Override
    protected void setUpViews(FullScreenOverlay.Builder builder) {
        // The adapter must exist before refreshModules fills it and the module view is attached to
        // it.
        moduleAdapter = new ModuleAdapter();
        refreshModules();

        ModuleView moduleView = findViewById(ViewIds.moduleView);
        moduleView.setAdapter(moduleAdapter);

        textViewTitle = findViewById(ViewIds.textViewTitle);
        textViewTitle.setText(LocalizedText.getResourceText(StringResources.remote_device_chooser_title));

        TextView textViewDragDown = findViewById(ViewIds.textViewDragDown);
        textViewDragDown.setText(LocalizedText.getResourceText(StringResources.remote_device_chooser_drag_to_refresh));

        View imageViewClose = findViewById(ViewIds.imageViewClose);
        imageViewClose.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_overlay_close));
        imageViewClose.setOnClickListener(v -> {
            animateOut(true);
        });

        // A one-shot listener: it aligns after the first layout, when the title has a height, then
        // removes itself so later layouts do not re-align.
        textViewTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                alignViews();

                textViewTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        swipeRefreshLayout = findViewById(ViewIds.swipeRefreshLayout);
        // Pulling down calls refresh, which must end the spinner on every path.
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
        swipeRefreshLayout.setColorSchemeResources(ColorIds.accentDarker);

        DeviceFlags.applyTo(this);
        if (DeviceFlags.isEnabled()) {
            // let clicks pass through the container
            View container = findViewById(ViewIds.layoutContainer);
            container.setClickable(false);
        }
    }

    private void refresh() {
        DeviceService dcpService = ServiceLocator.dcpService;

        // While the time limit is active no request is sent. Instead, a message gives the wait
        // interval in whole minutes.
        if (dcpService.isDeviceCallTimeLimitActive()) {
            long millis = ServiceLocator.serviceRegistry.getControlMetadata()
                .getRemoteDcpCheckInterval();

            // Round to the next minute
            int minutes = (int) (Math.ceil(TimeUnit.MILLISECONDS.toSeconds(millis) / 60f));

            Snackbar.message(getContext(), LocalizedText.getFormattedResource(StringResources.remote_device_chooser_wait_message,
                    KeyValue.ofSingle("minutes", "" + minutes)));

            // stop the refresh indicator
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The callback's devices argument is unused; the list is re-collected, the modules
            // rebuilt and the layout re-aligned, since the number of modules may change.
            runningTask = dcpService.async().getDevices(devices -> {
                remoteDevices = RemoteDeviceList.collectDevices().getRemoteDevices();
                refreshModules();

                swipeRefreshLayout.setRefreshing(false);

                alignViews();
            }, error -> {
                Logger.error(error);

                swipeRefreshLayout.setRefreshing(false);

                // On failure the current list stays, and only the spinner and a generic error
                // message change.
                Snackbar.error(getContext(), LocalizedText.getUserText("8000001"));
            });
        }
    }

    /**
     * Adds the device list to the base overlay builder.
     */
    public static class Builder extends FullScreenOverlay.Builder {

        List<RemoteDevice> remoteDevices;

        public Builder(Activity activity) {
            super(activity);
        }

        public Builder remoteDevices(List<RemoteDevice> remoteDevices) {
            this.remoteDevices = remoteDevices;

            return this;
        }
    }
}
