/*
 * Full-screen overlay that covers the activity content while the app is offline or a backend login
 * has failed. It offers a retry button and, when offline mode has not expired and the user is
 * logged in, a shortcut to downloads. showWithOptions adds it under a fixed tag unless one is
 * already added, passing its flags in the arguments bundle and the close listener directly on the
 * instance. In the connectivity variant, a network callback registered in onAttach dismisses the
 * overlay once a network is available and may resync downloads and bookmarks. In the
 * backend-failure variant, retry refreshes bootstrap URLs, then tries a silent login and dismisses
 * on success.
 */
package app.details;

import app.core.ServiceLocator;
import app.downloads.BookmarkManager;
import app.downloads.DownloadExpiry2;
import logging.Logger;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import time.Clock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.OfflineMode;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiBookmarkList;
import de.meldalio.entertaintv.services.utils.BaseSettings;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.activities.SimplePageActivity;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.DownloadVerifier;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import hu.sydator.commons.threading.CallbackTask;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class OfflineModeFragment extends Fragment {

    /**
     * Minimum time between onCreate and a returning network before downloads and bookmarks are
     * resynced: five seconds, that is 5000 ms.
     */
    private static final long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5);
    private static final String TAG = "OfflineModeFragment";

    /**
     * The flags travel in the arguments bundle. closeListener is not in the bundle, so a fragment
     * re-created by the system has no listener.
     */
    private static final String ARG_RESET_ON_CLOSE = "fireRetryOnClose";
    private static final String ARG_REDIRECT_TO_DOWNLOAD = "redirectToDownload";
    private static final String ARG_BACKEND_FAILURE_SAM3 = "backendFailureSam3";

    /**
     * Fired from dismiss while the activity is alive, from the retry button in the connectivity
     * variant, and from notifyAndDismiss when retryOnClose is set.
     */
    public interface CloseListener {

        void onClosed();
    }

    private boolean retryOnClose;
    private View rootView;
    private CloseListener closeListener;
    private ConnectivityManager connectivityManager;
    /**
     * Set in onCreate and compared with the clock when a network becomes available.
     */
    private long lastCheckTime;
    private boolean redirectToDownload;
    private boolean backendFailureSam3;

    /**
     * Registered in onAttach and unregistered in onDetach, in the connectivity variant only.
     * ConnectivityManager calls onAvailable on its own thread, not the main thread, so UI work has
     * to be posted.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            if (AppUtils.isActivityAlive(getActivity())) {

                // The dismissal is posted to the UI thread, while the resync below runs right away
                // on the callback thread.
                getActivity().runOnUiThread(() -> notifyAndDismiss());

                // Example: the network returns 3 s after onCreate, so 3000 > 5000 is false and
                // only the dismissal happens. At 7 s, downloads are also synchronized and
                // bookmarks refreshed.
                if ((Clock.getInstance().currentTimeMillis() - lastCheckTime) > RETRY_DELAY_MILLIS) {
                    synchronizeDownloads2();
                    refreshBookmarks();
                }
            }
        }

        private void notifyAndDismiss() {
            // The listener is told here only with retryOnClose set; it is cleared so that dismiss
            // does not inform it again.
            if (retryOnClose && closeListener != null) {
                closeListener.onClosed();
            }
            closeListener = null;

            dismiss();
        }
    };

    /**
     * The no-arg constructor binds the handler to the Looper of the thread that creates the
     * fragment. It is used only for the delayed first-launch timestamp.
     */
    private final Handler handler = new Handler();
    /**
     * A static method reference, so the posted runnable holds no reference to this fragment.
     */
    private final Runnable retryRunnable = OfflineModeFragment::initFirstLaunchTime;

    private void showProgress() {
        if (AppUtils.isActivityAlive(getActivity()) && getActivity() instanceof NavigationHost) {
            ((NavigationHost) getActivity()).onShowProgress();
        }
    }

    private void hideProgress() {
        if (AppUtils.isActivityAlive(getActivity()) && getActivity() instanceof NavigationHost) {
            ((NavigationHost) getActivity()).onHideProgress();
        }
    }

    private void showErrorScreen() {

        // The connected variant needs offline mode not yet expired and a logged-in user. It picks
        // the message text and decides whether the downloads button appears.
        final boolean shouldUseConnectedVariant = !Settings.isOfflineModeExpired() && ServiceLocator.authManager.isLoggedIn();

        rootView.setBackgroundResource(ColorIds.dialog_background);

        // The shared overlay layout has back, close and extra controls that this screen hides.
        rootView.findViewById(ViewIds.textViewBack).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.imageViewClose).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.buttonExtra).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(ViewIds.textViewTitle)).setText(
                backendFailureSam3
                        ? LocalizedText.getResourceText(StringResources.offline_error_screen_title)
                        : LocalizedText.getResourceText(StringResources.application_no_internet_title)
        );

        final TextView contentText = rootView.findViewById(ViewIds.textViewContent);
        contentText.setText(
                backendFailureSam3
                        ? LocalizedText.getResourceText(StringResources.offline_error_screen_text)
                        : LocalizedText.getResourceText(shouldUseConnectedVariant
                        ? StringResources.application_no_internet_message
                        : StringResources.application_no_internet_message_offline_expired)
        );
        contentText.setGravity(Gravity.CENTER_HORIZONTAL);

        // buttonCancel serves as the retry button, with its label chosen by variant.
        final Button buttonCancel = rootView.findViewById(ViewIds.buttonCancel);
        buttonCancel.setVisibility(View.VISIBLE);
        buttonCancel.setText(
                backendFailureSam3
                        ? LocalizedText.getResourceText(StringResources.offline_error_screen_try_again)
                        : LocalizedText.getResourceText(StringResources.download_failed_retry_action)
        );
        buttonCancel.setOnClickListener(this::onRetryClicked);

        final Button buttonOk = rootView.findViewById(ViewIds.buttonOk);

        // The downloads shortcut only makes sense in the connected variant; otherwise the button
        // is removed from the layout.
        if (shouldUseConnectedVariant) {
            buttonOk.setVisibility(View.VISIBLE);
            buttonOk.setText(LocalizedText.getResourceText(StringResources.application_no_internet_my_downloads));
            buttonOk.setOnClickListener(this::onDownloadsClicked);
        } else {
            buttonOk.setVisibility(View.GONE);
        }
    }

    /**
     * The backend-failure variant retries the login. Otherwise the screen is redrawn and the
     * listener told, while the overlay itself stays until it is dismissed elsewhere.
     */
    private void onRetryClicked(View view) {
        if (backendFailureSam3) {
            retryBackendLogin();
        } else {
            showErrorScreen();
            if (closeListener != null) {
                closeListener.onClosed();
            }
        }
    }

    private void onDownloadsClicked(View view) {
        openDownloads();
    }

    /**
     * Records when offline mode began, once only. A stored value of -1 is treated as unset, so an
     * existing timestamp is kept. This runs 600 ms after onCreate through retryRunnable.
     */
    private static void initFirstLaunchTime() {
        if (Settings.getOfflineModeTimestamp() == -1) {
            Settings.setOfflineModeTimestamp(Clock.getInstance().currentTimeMillis());
        }
    }

    /**
     * Reports OfflineMode.NoOutage app-wide before hiding progress and removing the overlay.
     */
    private void onSilentLoginSuccess(Authentication dto) {
        ServiceLocator.offlineMode.notifyOnGlobalScope(OfflineMode.NoOutage);
        hideProgress();
        dismiss();
    }

    /**
     * On failure the overlay stays up, so the user can press retry again.
     */
    private void onSilentLoginFailure(ServiceException e) {
        hideProgress();
    }

    /**
     * Runs after the bootstrap URLs are refreshed. The silent login result then either dismisses
     * the overlay or only hides progress.
     */
    private void onLoginRetry(Void v) {
        ServiceLocator.authManager.async().silentLogin(false, true, true, this::onSilentLoginSuccess, this::onSilentLoginFailure);
    }

    /**
     * The bootstrap refresh failed. Progress is hidden, and the overlay is dismissed only when the
     * outage test setting is on.
     */
    private void onSilentLoginError(ServiceException e) {
        hideProgress();
        if (Settings.isSam3OutageTest()) {
            Logger.log(TAG, "Simulated action -> dismissing OfflineModeFragment");
            dismiss();
        }
    }

    /**
     * A null response is ignored, so the stored PVR bookmarks are left unchanged.
     */
    private static void updateBookmarks(HuaweiBookmarkList dto) {
        if (dto != null) {
            BookmarkManager.getInstance().updateHuaweiBookmarksFromServiceCache(dto.getBookmarkList());
        }
    }

    private static void updateDownloads(List result) {
        BookmarkManager.getInstance().updateVodBookmarksFromServiceCache(result);
    }

    /**
     * The backend-failure variant opens the regular downloads page. The connectivity variant uses
     * the offline entry of SimplePageActivity.
     */
    private void openDownloads() {
        if (backendFailureSam3) {
            SimplePageActivity.start(getContext(), NavigationAction.DOWNLOADS);
        } else {
            SimplePageActivity.startOffline(getContext());
        }
    }

    /**
     * Without connectivity nothing happens: no progress and no feedback. Otherwise the refresh
     * runs in a CallbackTask whose success callback is onLoginRetry and whose failure callback is
     * onSilentLoginError.
     */
    private void retryBackendLogin() {
        if (VikiApplication.isConnectivityOnline()) {
            showProgress();
            new CallbackTask<Void, ServiceException>(this::onLoginRetry, this::onSilentLoginError) {
                @Override
                public Void call(Void... voids) throws ServiceException {
                    ServiceLocator.authManager.refreshSam3BootstrapUrls();
                    return null;
                }
            }.executeAndReturn();
        }
    }

    /**
     * Connectivity variant: backendFailureSam3 is passed as false.
     */
    public static void show(FragmentActivity activity, CloseListener closeListener, boolean fireRetryOnClosed, boolean redirectToDownload) {
        showWithOptions(activity, closeListener, fireRetryOnClosed, redirectToDownload, false);
    }

    public static void showWithOptions(FragmentActivity activity, CloseListener closeListener, boolean fireRetryOnClosed, boolean redirectToDownload, boolean backendFailureSam3) {
        if (AppUtils.isActivityAlive(activity)) {
            FragmentManager fm = activity.getSupportFragmentManager();

            // The fixed TAG keeps a single instance. If a fragment under that tag is already
            // added, the call does nothing, so its flags and listener are not replaced.
            Fragment existing = fm.findFragmentByTag(TAG);

            if (existing == null || !existing.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(ARG_RESET_ON_CLOSE, fireRetryOnClosed);
                bundle.putBoolean(ARG_REDIRECT_TO_DOWNLOAD, redirectToDownload);
                bundle.putBoolean(ARG_BACKEND_FAILURE_SAM3, backendFailureSam3);

                Logger.log(TAG, "show %b, %b, %b", fireRetryOnClosed, redirectToDownload, backendFailureSam3);

                OfflineModeFragment frag = new OfflineModeFragment();
                frag.setArguments(bundle);
                frag.closeListener = closeListener;
                // replace on android.R.id.content covers the whole activity content.
                // commitAllowingStateLoss allows showing it even after state has been saved, at
                // the cost that the transaction may be lost on restore.
                fm.beginTransaction()
                        .replace(android.R.id.content, frag, TAG)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Two independent asynchronous requests, neither with a failure callback. The VOD bookmark
     * cache time is invalidated before the VOD bookmarks are requested.
     */
    private void refreshBookmarks() {
        ServiceLocator.huaweiService.pvr().async().queryAllNpvrBookmarks(true, OfflineModeFragment::updateBookmarks, null);

        final VodasService vodasService = ServiceLocator.vodasService;
        vodasService.bookmark().invalidateBookmarkCacheTime();
        vodasService.bookmark().async().getBookmarks(false, OfflineModeFragment::updateDownloads, null);
    }

    /**
     * Expirations are checked locally before the limited item ids are sent for synchronization.
     * DownloadExpiry2 applies the response, and errors are only logged. The downloads are then
     * checked against the activity.
     */
    private void synchronizeDownloads2() {
        DownloadExpiry2.checkExpirations();

        ServiceLocator.vodasService.cmrs().async().synchronizeDownloads(
                DownloadExpiry2.getLimitedItemIds(),
                DownloadExpiry2::applySynchronizeResponse,
                Logger::logError
        );

        DownloadVerifier.checkDownloads(getActivity());
    }

    /**
     * The outage test flag is reset and caching re-enabled on every call, even when the activity
     * is gone. Removal, hiding and notifying the listener happen only while the activity is alive.
     */
    private void dismiss() {
        Settings.setSam3OutageTest(false);
        BaseSettings.enableCache();

        if (AppUtils.isActivityAlive(getActivity())) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // The view is hidden at once, because a committed fragment transaction takes effect
            // later.
            DeviceFlags.hideView(rootView);

            if (closeListener != null) {
                closeListener.onClosed();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Read here as well as in onCreate, because onAttach runs first and must decide whether to
        // register the network callback.
        backendFailureSam3 = getArguments() != null && getArguments().getBoolean(ARG_BACKEND_FAILURE_SAM3);
        Logger.log(TAG, "onAttach %b, %b, %b", retryOnClose, redirectToDownload, backendFailureSam3);

        if (backendFailureSam3) {
            // The backend failure variant only retries the silent login and does not watch connectivity.
            return;
        }

        // The manager is fetched once per instance and kept across later attaches.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        // Each attach registers the callback, and onDetach unregisters it, so registration and
        // removal stay paired.
        connectivityManager.registerNetworkCallback(AppUtils.buildInternetRequest(), networkCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        retryOnClose = getArguments() != null && getArguments().getBoolean(ARG_RESET_ON_CLOSE);
        redirectToDownload = getArguments() != null && getArguments().getBoolean(ARG_REDIRECT_TO_DOWNLOAD);
        backendFailureSam3 = getArguments() != null && getArguments().getBoolean(ARG_BACKEND_FAILURE_SAM3);

        // The first-launch timestamp is written 600 ms after creation unless onDetach removes the
        // runnable first.
        handler.postDelayed(retryRunnable, 600);

        // Starts the five-second window that onAvailable checks.
        lastCheckTime = Clock.getInstance().currentTimeMillis();

        Logger.log(TAG, "onCreate %b, %b, %b", retryOnClose, redirectToDownload, backendFailureSam3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.full_screen_overlay, container, false);
        // showErrorScreen reads rootView, so it has to run after the inflate.
        showErrorScreen();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DeviceFlags.applyInsets(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (backendFailureSam3) {
            // The network callback was never registered for the backend failure variant.
            return;
        }

        // Unregisters the network callback first, then cancels the pending timestamp runnable if
        // it has not run yet.
        connectivityManager.unregisterNetworkCallback(networkCallback);
        handler.removeCallbacks(retryRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The redirect happens once per instance. The flag is cleared before opening downloads, so
        // later onStart calls, such as returning from the downloads page, do not open it again.
        if (redirectToDownload) {
            redirectToDownload = false;

            openDownloads();
        }
    }
}
