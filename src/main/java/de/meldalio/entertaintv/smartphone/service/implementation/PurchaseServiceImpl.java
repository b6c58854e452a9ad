package de.meldalio.entertaintv.smartphone.service.implementation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.model.vodas.VodasPurchaseTransaction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.WebClientResponse;
import app.core.ServiceLocator;
import de.meldalio.entertaintv.smartphone.service.definition.PurchaseService;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ProgressListener;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;

import logging.Logger;

import lib.common.core.net.UrlBuilder;
import lib.common.core.task.TaskHandle;
import lib.common.core.device.DeviceInfo;

import java.security.SecureRandom;
import java.util.List;
import java.util.Set;

/**
 * Runs the SAM3 login and the purchase of an offer in a Custom Tab and checks the result of the transaction.
 */
public class PurchaseServiceImpl implements PurchaseService {

    private static final String logTag = "PurchaseServiceImpl";
    /**
     * Bound to the main looper, so the delayed Custom Tab launches and the status check run on the
     * UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Random value sent as the login state parameter; isInitialized treats 0 as "no login
     * started".
     */
    private int stateNonce;
    /**
     * Set to 1 by resetState and decremented by scheduleLogout, so one logout-and-relogin is
     * allowed per purchase; the relogin itself does not restore it.
     */
    private int remainingRetries;
    /**
     * Replaced by each public entry point, so progress and error messages go to the most recent
     * caller's activity.
     */
    private Activity activity;
    private VodasOffer offer;
    /**
     * Set by startOfferPurchase; read by verifyTransaction and statusCheckTask to claim the
     * result.
     */
    private VodasPurchaseTransaction transaction;

    // True while the purchase page is open in the browser, until the purchase redirect arrives.
    private boolean webFlowActive;

    /**
     * Posted by verifyTransaction: claims the transaction, broadcasts the boolean outcome and
     * clears all state whether the claim succeeds or fails.
     */
    private Runnable statusCheckTask = new Runnable() {
        @Override
        public void run() {
            // While the payment page is still open the outcome is not final, so no claim is made.
            if (webFlowActive) {
                return;
            }

            showProgress();
            Logger.debug(logTag, "Check transactionId (" + transaction.getTransactionId() + ") purchase status via url: \n" + transaction.getClaimHref());

            ServiceLocator.vodasService.async().claim(transaction.getClaimHref(),
                    result -> {
                        broadcastPurchaseResult(result);
                        // Clearing here lets a later redirect for the same flow be rejected by
                        // isInitialized.
                        resetState();
                    }, error -> {
                        Logger.logException(logTag, error);
                        Snackbar.error(activity, LocalizedText.getResourceText(R.string.purchase_error_6));
                        resetState();
                    });
        }
    };

    public PurchaseServiceImpl() {
        // Sets the defaults, including one retry; activity is still null, so no progress is
        // hidden.
        resetState();
    }

    private void resetState() {
        // Progress is hidden before activity is nulled; the other order would leave the current
        // activity's spinner showing.
        if (activity instanceof ProgressListener) {
            ((ProgressListener) activity).onHideProgress();
        }

        this.stateNonce = 0;
        this.remainingRetries = 1;
        this.activity = null;
        this.offer = null;
        this.transaction = null;
        this.webFlowActive = false;
    }

    /**
     * Does nothing for an activity that is finishing or does not implement ProgressListener.
     */
    private void showProgress() {
        if (AppUtils.isActivityAlive(activity) && activity instanceof ProgressListener) {
            ((ProgressListener) activity).onShowProgress();
        }
    }

    /**
     * Reached only after a LOGIN_OK redirect.
     */
    private void startOfferPurchase() {
        Logger.debug(logTag, "triggerOfferPurchase()");
        showProgress();

        // The return URL brings the browser back through handleRedirect's "purchase" case.
        ServiceLocator.vodasService.async().purchase(offer, "ngtvapp://return/purchase",
                transaction -> {
                    // Without a valid transaction no payment page is opened and the flow ends with
                    // an error.
                    if (transaction == null || !transaction.isValid()) {
                        Logger.error(logTag, "Failed to get the purchase transaction for offer!!!");
                        Snackbar.error(activity, LocalizedText.getResourceText(R.string.purchase_error_7));
                        resetState();
                        return;
                    }

                    this.transaction = transaction;
                    final Uri uri = Uri.parse(transaction.getPaymentHref());
                    // webFlowActive is set inside the delayed block, so isPurchasePending still
                    // reports false during the 800 ms delay.
                    handler.postDelayed(() -> {
                        webFlowActive = true;
                        Logger.debug(logTag, "delayed triggerWebClientPurchase() for URI: " + uri);
                        // Same Custom Tabs session and slide animations as the login and logout
                        // pages.
                        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder(((MainActivity) activity).getCustomTabsSession());
                        customTabsIntent.setStartAnimations(activity, R.anim.menu_right_in, R.anim.menu_left_out);
                        customTabsIntent.setExitAnimations(activity, R.anim.menu_left_in, R.anim.menu_right_out);
                        customTabsIntent.build().launchUrl(activity, uri);
                    }, 800);
                }, error -> {
                    Logger.logException(logTag, error);
                    Snackbar.error(activity, LocalizedText.getResourceText(R.string.purchase_error_8));
                    resetState();

                });
    }

    private void broadcastPurchaseResult(boolean result) {
        Logger.debug(logTag, "broadcastPurchaseResult(result: " + result + ")");
        // Receivers listen for this action and read the boolean extra.
        Intent broadcastIntent = new Intent("broadcast.purchase.result");
        broadcastIntent.putExtra("key.purchase.success", result);
        LocalBroadcastManager.getInstance(DeviceInfo.getContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * Reuses the activity stored by processRedirect so the status check can show errors there.
     */
    private void checkPendingTransaction() {
        Logger.debug(logTag, "checkTransactionResult() - internal");

        // Get the activity to show errors.
        verifyTransaction(activity);
    }

    /**
     * Starts the login flow.
     */
    private TaskHandle startLoginFlow(final Activity activity) {
        // Returns the handle of the token request, or null after resetting when the activity is
        // not a MainActivity or no login endpoint is configured.
        this.activity = activity;
        showProgress();

        // A fresh value from 0 to 999999 for each login, including the relogin after a logout, so
        // a redirect from an earlier attempt no longer matches.
        this.stateNonce = new SecureRandom().nextInt(1000000);
        String endpointLogin = ServiceLocator.huaweiService.auth().getEndpointAuthorization();
        if (activity instanceof MainActivity && !TextUtils.isEmpty(endpointLogin)) {
            return ServiceLocator.huaweiService.auth().sam3().async().getTokens(
                    "sam3",
                    tokens -> {
                        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder(((MainActivity) activity).getCustomTabsSession());
                        customTabsIntent.setStartAnimations(activity, R.anim.menu_right_in, R.anim.menu_left_out);
                        customTabsIntent.setExitAnimations(activity, R.anim.menu_left_in, R.anim.menu_right_out);
                        customTabsIntent.build().launchUrl(activity, buildLoginUri(endpointLogin, tokens));
                    }, error -> {
                        Snackbar.error(activity, LocalizedText.getResourceText(R.string.purchase_error_2));
                        resetState();
                        Logger.logException(logTag, error);
                    });
        }

        resetState();
        return null;
    }

    /**
     * Needs both a started login and an offer; after resetState this is false, so processRedirect
     * rejects late redirects.
     */
    private boolean isInitialized() {
        return !(stateNonce == 0 || offer == null);
    }

    private void scheduleLogout() {
        showProgress();
        remainingRetries--;

        handler.postDelayed(() -> {
            String endpointLogout = ServiceLocator.huaweiService.auth().getEndpointLogout();
            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder(((MainActivity) activity).getCustomTabsSession());
            customTabsIntent.setStartAnimations(activity, R.anim.menu_right_in, R.anim.menu_left_out);
            customTabsIntent.setExitAnimations(activity, R.anim.menu_left_in, R.anim.menu_right_out);
            customTabsIntent.build().launchUrl(activity, buildLogOutUri(endpointLogout));
        }, 800);
    }

    /**
     * Builds a logout URL whose redirectURL brings the browser back to the app's logout case.
     */
    private Uri buildLogOutUri(String logOutEndpoint) {
        String skinId = "no_scr";
        String redirectURL = "ngtvapp://return/logout";

        Logger.debug(logTag, "prepareLogOutUri: \n" +
                "logOutEndpoint: \t" + logOutEndpoint + "\n" +
                "skinID: \t" + skinId + "\n" +
                "redirectURL: \t" + redirectURL);

        UrlBuilder builder = new UrlBuilder(logOutEndpoint);
        builder.addParameter("skinID", skinId);
        builder.addParameter("redirectURL", redirectURL);
        Logger.debug(logTag, "prepared logout Url: " + builder.toString());
        return Uri.parse(builder.toString());
    }

    /**
     * Example: with stateNonce 4821 the URL carries state=4821, and loginOkIfStateMatches later
     * compares the returned "4821" with it.
     */
    private Uri buildLoginUri(String loginEndpoint, Sam3Tokens sam3Tokens) {
        // The "state" parameter comes back with the redirect to the app.
        UrlBuilder builder = new UrlBuilder(loginEndpoint);
        builder.addParameter("client_id", ServiceLocator.serviceRegistry.getControlMetadata().getSam3ClientId());
        builder.addParameter("redirect_uri", "ngtvapp://return/login");
        builder.addParameter("response_type", "code");
        builder.addParameter("state", String.valueOf(stateNonce));
        builder.addParameter("scope", "sam3");
        builder.addParameter("create_token", sam3Tokens.getAccessToken());
        Logger.debug(logTag, "prepared login Url: " + builder.toString());
        return Uri.parse(builder.toString());
    }

    /**
     * Three cases: no query parameters, an error parameter, or any other parameters, where the
     * state value alone decides.
     */
    private WebClientResponse parseLoginResponse(Uri uri) {
        Set<String> keys = uri.getQueryParameterNames();
        String nonce = "";
        if (keys.contains("state")) {
            nonce = uri.getQueryParameter("state");
        }

        // An empty nonce never equals the digits of stateNonce, so a redirect without parameters
        // always ends as LOGIN_ERROR.
        if (keys.size() == 0) {
            Logger.error(logTag, "WebClient login was successful! - no query params");
            return loginOkIfStateMatches(nonce);
        } else if (keys.contains("error")) {
            Logger.debug(logTag, "Got error and params: " + keys.toString());
            String errorCode = uri.getQueryParameter("error");

            // No reset here; processRedirect resets for LOGIN_ERROR.
            if (errorCode == null) {
                return new WebClientResponse(LoginError.LOGIN_ERROR, nonce);
            }

            switch (errorCode) {
                case "invalid_grant":
                    resetState();
                    return new WebClientResponse(LoginError.LOGIN_INVALID_GRANT, nonce);
                case "account_selection_required":
                    // State is kept so the retry through logout can still buy the stored offer.
                    return new WebClientResponse(LoginError.LOGIN_RETRY_ONCE, nonce);
                default:
                    resetState();
                    return new WebClientResponse(LoginError.LOGIN_ERROR, nonce);
            }
        } else {
            // For example code=...&state=4821: the code is ignored and only state is compared.
            Logger.debug(logTag, "Got the following query params, must be LOGIN_OK the same: " + keys.toString());
            return loginOkIfStateMatches(nonce);
        }
    }

    private WebClientResponse loginOkIfStateMatches(String nonce) {
        // stateNonce 4821 with state "4821" gives LOGIN_OK; "4822", an empty state or a zero nonce
        // resets and gives LOGIN_ERROR.
        if (stateNonce == 0 || !String.valueOf(stateNonce).equals(nonce)) {
            Logger.error(logTag, "Login redirect state does not match the login request");
            resetState();
            return new WebClientResponse(LoginError.LOGIN_ERROR, nonce == null ? "" : nonce);
        }

        return new WebClientResponse(LoginError.LOGIN_OK, nonce);
    }

    private WebClientResponse handleRedirect(Uri uri) {
        Logger.debug(logTag, "Uri: " + uri.toString());
        List<String> segments = uri.getPathSegments();
        if ("return".equals(uri.getHost())) {
            if (segments.size() > 0) {
                Logger.debug(logTag, "Uri segment is: " + segments.get(0));

                switch (segments.get(0)) {
                    case "login":
                        return parseLoginResponse(uri);
                    case "logout":
                        // HANDLED is returned even when the activity is gone and no new login
                        // starts.
                        if (AppUtils.isActivityAlive(activity)) {
                            startLoginFlow(this.activity);
                        }

                        return new WebClientResponse(LoginError.HANDLED, "");
                    case "purchase":
                        // Cleared before the check so statusCheckTask does not skip the claim.
                        webFlowActive = false;
                        checkPendingTransaction();
                        return new WebClientResponse(LoginError.HANDLED, "");
                    default:
                        Logger.debug(logTag, "Uri segment cannot be handled: " + segments.get(0));
                }
            } else {
                Logger.debug(logTag, "Request can not be handled, no segment directive specified!");
            }
        }

        // Other hosts, a missing segment or an unknown segment end up here.
        return new WebClientResponse(LoginError.NOT_HANDLED, "");
    }

    @Override
    public boolean processRedirect(Activity activity, Uri uri) {
        // Stored before the check, so even a rejected redirect changes the activity used later.
        this.activity = activity;

        if (!isInitialized() || uri == null || uri.getHost() == null) {
            Logger.error(logTag, "PurchaseService is not initiated");
            return false;
        }

        showProgress();
        WebClientResponse response = handleRedirect(uri);
        // The first account_selection_required logs out and retries; a second one shows an error
        // dialog and ends the flow.
        if (LoginError.LOGIN_RETRY_ONCE.equals(response.getError())) {
            if (remainingRetries > 0) {
                scheduleLogout();
            } else {
                resetState();
                DialogUtils.showErrorDialog(activity);
            }
        } else if (LoginError.LOGIN_OK.equals(response.getError())) {
            startOfferPurchase();
        } else if (LoginError.LOGIN_INVALID_GRANT.equals(response.getError())) {
            Snackbar.error(activity, LocalizedText.getResourceText(R.string.purchase_error_3));
            resetState();
        } else if (LoginError.LOGIN_ERROR.equals(response.getError())) {
            resetState();
            Snackbar.error(activity, LocalizedText.getResourceText(R.string.purchase_error_4));
        }

        // True only for NOT_HANDLED; handled redirects, login errors and redirects rejected before
        // parsing all give false.
        return LoginError.NOT_HANDLED.equals(response.getError());
    }

    @Override
    public TaskHandle startPurchase(final Activity activity, VodasOffer offer) {
        // Any earlier flow is discarded first, so only one purchase is tracked at a time.
        resetState();

        if (!offer.isValidForPurchase()) {
            Logger.error(logTag, "Service can't be initialized, offer is not valid.");
            Snackbar.error(activity, LocalizedText.getResourceText(R.string.purchase_error_1));
            return null;
        }

        this.offer = offer;
        return startLoginFlow(activity);
    }

    @Override
    public boolean isPurchasePending() {
        return this.webFlowActive;
    }

    /**
     * Uses the transactionID to verify the result of the transaction.
     *
     * @param activity
     */
    public void verifyTransaction(Activity activity) {
        Logger.debug(logTag, "checkTransactionResult(Activity activity)");
        // Entry point for callers outside the redirect path as well as for
        // checkPendingTransaction.
        this.activity = activity;

        if (isInitialized() && transaction != null && transaction.isValid() && !transaction.isChecked()) {
            // Marked checked before posting, so repeated calls schedule at most one claim per
            // transaction.
            transaction.setChecked();
            handler.postDelayed(statusCheckTask, 200);
        }
    }

    /**
     * The first four values come from parsing the login redirect; HANDLED covers logout and
     * purchase redirects, NOT_HANDLED anything else.
     */
    public enum LoginError {
        LOGIN_RETRY_ONCE, LOGIN_INVALID_GRANT, LOGIN_ERROR, LOGIN_OK, HANDLED, NOT_HANDLED
    }

}
