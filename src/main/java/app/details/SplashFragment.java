/*
 * Runs the app's start-up checks behind a splash screen and reports the outcome to an
 * InitListener. onStart calls startAppInit; when services are booted, the user is logged in, the
 * device is online and no settings update is due, it reports logged in after a 50 ms delay.
 * Otherwise it starts the service registry's init task with a step logger; a logged-in result is
 * reported at once, while otherwise SQM is initialised and, whether that succeeds or fails, the
 * result is reported as logged out, which also clears the session store. onStop cancels the
 * pending init task and any delayed finish.
 */
package app.details;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import app.downloads.BookmarkManager;
import logging.Logger;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.util.StepLogger;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;
import de.meldalio.entertaintv.sqm.SqmServiceException;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

public class SplashFragment extends Fragment {
    private static final String LOG_TAG = "T1";

    private ImageView magentaLogo, tmobileLogo;
    private ImageView launchBackground;
    private InitListener listener;
    private boolean backgroundShown;
    private ProgressBar progressBar;
    private Cancellable initTask;
    private boolean justLoggedIn;
    private StepLogger stepLogger;
    /**
     * Posts the delayed quick finish; onStop clears all its pending callbacks.
     */
    private final Handler finishHandler = new Handler();

    private void startAppInit() {

        // The progress bar starts fading in 300 ms after this call.
        ViewAnimations.fadeIn(progressBar).setStartDelay(300);

        updateLogoVisibility();

        boolean isBootCompleted = ServiceLocator.serviceRegistry.isInitialized();
        boolean isLoggedIn = ServiceLocator.authManager.isLoggedIn();
        boolean isConnected = VikiApplication.isConnectivityOnline();
        boolean isAccedoOneUpdateNeeded = Settings.isAccedoOneUpdateDue();

        Logger.info(LOG_TAG, String.format("fetchAppInit() -> isBootCompleted: %b; isLoggedIn: %b; isConnected: %b, isAccedoOneUpdateNeeded: %b",
                isBootCompleted, isLoggedIn, isConnected, isAccedoOneUpdateNeeded));

        // Fast path: all four conditions must hold, otherwise the full init below runs.
        if (isBootCompleted && isLoggedIn && isConnected && !isAccedoOneUpdateNeeded) {
            //finish almost immediately
            finishHandler.postDelayed(() -> finishAlreadyLoggedIn(), 50);
            return;
        }

        // onStart can run more than once, so any earlier step logger is stopped before a new one
        // is created.
        if (stepLogger != null) {
            stepLogger.stop();
        }

        stepLogger = StepLogger.createStarted("SPLASH_PERF", true).setPrefix("ServiceBoot - ").setListener((step, info) -> appendStepLog(step, info));
        // Any earlier init task is cancelled so only one is pending at a time.
        TaskCanceller.cancelIfPossible(initTask);
        initTask = ServiceLocator.serviceRegistry.initApp(
                SessionApplication.getAppContext(),
                justLoggedIn,
                (loggedIn) -> onBootCheckResult(loggedIn),
                (exception) -> onAppInitFailed(exception)
        );
    }

    private void finishAlreadyLoggedIn() {
        notifyInitResult(true);
    }

    /**
     * Each step is appended as a "step: info" line to the static log held by SplashActivity.
     */
    private static void appendStepLog(String step, String info) {
        SplashActivity.stepLog.append(step).append(": ").append(info).append("\n");
    }

    /**
     * The SQM outcome does not change the result: success and failure both report logged out.
     */
    private void onSqmInitialized(Void aVoid) {
        notifyInitResult(false);
    }

    private void onSqmInitFailed(SqmServiceException e) {
        Logger.warn(e);
        notifyInitResult(false);
    }

    private void onBootCheckResult(Boolean loggedIn) {
        if (loggedIn) {
            notifyInitResult(true);
        } else {
            // stepLogger is set here, because it is created before initApp can call back.
            stepLogger.step("Init SQM");
            ServiceLocator.serviceRegistry.async().initSqm(
                    (aVoid -> onSqmInitialized(aVoid)),
                    (e -> onSqmInitFailed(e))
            );
        }
    }
    public static SplashFragment newInstance(boolean justLoggedIn) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("justLoggedIn", justLoggedIn);

        SplashFragment f = new SplashFragment();
        f.setArguments(bundle);
        return f;
    }

    private void onAppInitFailed(ServiceException exception) {
        if (stepLogger != null) {
            stepLogger.lastStep("Failed");
        }
        Logger.error(LOG_TAG, exception, "onAppInitFail(Exception)");
        // Without a listener the failure is only shown as a debug snackbar.
        if (listener != null) {
            listener.onFailure(exception);
        } else {
            Snackbar.debug(getActivity(), "Missing listener 2 - should not happen!");
        }
    }

    private void notifyInitResult(boolean isLoggedIn) {
        if (stepLogger != null) {
            stepLogger.lastStep("Finished");
        }
        Logger.info(LOG_TAG, "onAppInitSuccess(isLoggedIn: " + isLoggedIn + ")");
        if (listener != null) {
            listener.onSuccess(isLoggedIn);
        } else {
            Snackbar.debug(getActivity(), "Missing listener 1 - should not happen!");
        }
        // A logged-out result also tells the session store that the user is logged out, after the
        // listener has been called.
        if (!isLoggedIn) {
            ServiceLocator.sessionStore.onLoggedOut();
        }
    }

    public void updateLogoVisibility() {
        // In multi-window mode both logos are hidden; the context is cast to Activity.
        if (getContext() != null && ((Activity) getContext()).isInMultiWindowMode()) {
            magentaLogo.setVisibility(View.GONE);
            tmobileLogo.setVisibility(View.GONE);
        } else {
            magentaLogo.setVisibility(View.VISIBLE);
            tmobileLogo.setVisibility(View.VISIBLE);
        }
        // The background image is only ever made visible here, never hidden again.
        if (backgroundShown) {
            launchBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builder-style setter returning this so calls can be chained after newInstance.
     */
    public SplashFragment showBackgroundImage() {
        this.backgroundShown = true;
        return this;
    }

    public SplashFragment setInitListener(InitListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when there are no arguments.
        justLoggedIn = getArguments() != null && getArguments().getBoolean("justLoggedIn");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_splash, container, false);
        progressBar = view.findViewById(ViewIds.progressBar);
        magentaLogo = view.findViewById(ViewIds.ivMagentaLogo);
        tmobileLogo = view.findViewById(ViewIds.imageViewTmobile);
        launchBackground = view.findViewById(ViewIds.background_launched_manually);
        TextView tvBuildType = view.findViewById(ViewIds.tvBuildType);
        updateLogoVisibility();
        // The build type label is always hidden.
        tvBuildType.setVisibility(View.GONE);

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        startAppInit();
        // The bookmark manager is set up once, with the application context, and only while the
        // activity is alive.
        if (
                AppUtils.isActivityAlive(getActivity()) &&
                        !BookmarkManager.getInstance().isInitialised()
        ) {
            BookmarkManager.getInstance().init(getActivity().getApplicationContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TaskCanceller.cancelIfPossible(initTask);
        // Cleared so a later cancel does nothing and startAppInit sees no old task.
        initTask = null;
        finishHandler.removeCallbacksAndMessages(null);
    }

    public interface InitListener {
        void onSuccess(boolean isLoggedIn);
        void onFailure(ServiceException exception);
    }
}
