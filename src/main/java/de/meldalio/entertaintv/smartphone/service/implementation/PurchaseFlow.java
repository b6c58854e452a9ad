/*
 * Runs a VOD purchase through browser custom tabs. startPurchase checks the offer and fetches
 * "sam3" tokens, then launchLogin opens a login page carrying the access token. On
 * handleLoginSuccess the vodas service creates a purchase transaction, and its payment page opens
 * 250 ms later. When the "purchase" segment comes back, checkTransactionResult2 queues one claim
 * request whose result is sent as a local broadcast. Every end path calls reset, which clears
 * offer and transaction along with the base class's state.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import app.core.ServiceLocator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.browser.customtabs.CustomTabsIntent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.model.vodas.VodasPurchaseTransaction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.smartphone.activities.BaseActivity;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.core3.SessionApplication;
import app.url.UrlBuilder;

import hu.sydator.commons.threading.Cancellable;

import logging.Logger;

import app.services.NotificationService;

public class PurchaseFlow extends LoginRedirectHandler implements NotificationService {
    private static final String TAG = "u";
    /**
     * Set only by onTransactionReady for a valid transaction; pollTask reads its claim URL.
     */
    private VodasPurchaseTransaction transaction;
    /**
     * Set by startPurchase only after the offer passes its check; hasNonce requires it to be
     * non-null.
     */
    private VodasOffer offer;
    /**
     * Returns at once while pending is true, so handleSegment clears pending before posting it.
     * Otherwise it makes one claim request, and both outcomes end the flow with reset.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (pending) {
                return;
            }
            setRedirectFlag();

            Logger.i(TAG, "Check transactionId (" + transaction.getTransactionId() + ") purchase status via url: \n" + transaction.getClaimHref());

            ServiceLocator.vodasService.async().claim(transaction.getClaimHref(),
                purchaseResult -> onPurchaseChecked(purchaseResult),
                e -> onCheckError(e));
        }

        private void onPurchaseChecked(Boolean purchaseResult) {
            broadcastPurchaseResult2(purchaseResult);
            reset();
        }

        private void onCheckError(ServiceException e) {
            Logger.e(TAG, e);
            AppUtils.broadcastError(LocalizedText.getUserText("9000002"));
            reset();
        }
    };


    /**
     * Starts from the same cleared state that each new purchase resets to.
     */
    public PurchaseFlow() {
        reset();
    }

    /**
     * Receivers must match the action "broadcast.purchase.result" and the boolean extra
     * "key.purchase.success".
     */
    private void broadcastPurchaseResult2(boolean success) {
        Logger.i(TAG, "broadcastPurchaseResult(result: " + success + ")");
        Intent intent = new Intent("broadcast.purchase.result");
        intent.putExtra("key.purchase.success", success);
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Starts from createLoginUrl and adds the access token as "create_token" and a fixed scope of
     * "sam3".
     */
    private UrlBuilder buildLoginRequest(final String basePath, final Sam3Tokens tokens) {
        final UrlBuilder urlBuilder = createLoginUrl(basePath);

        urlBuilder.addQueryParam("create_token", tokens.getAccessToken());
        urlBuilder.addQueryParam("scope", "sam3");
        return urlBuilder;
    }

    @Override
    public Cancellable startPurchase(final Activity activity, final VodasOffer vodasOffer) {
        // Reset runs before validation, so an earlier flow's state is discarded even when this
        // offer is rejected; a rejected offer returns null without any network call.
        reset();

        if (!vodasOffer.isValidForPurchase()) {
            Logger.w(TAG, "Service can't be initialized, offer is not valid.");
            AppUtils.broadcastError(LocalizedText.getUserText("9000001"));
            return null;
        }

        offer = vodasOffer;

        ServiceLocator.analyticsService.trackEvent(EventHit.ORDERS);

        return fetchTokens(activity);
    }

    /**
     * Returns null without asking for tokens when the activity is not a BaseActivity or the
     * authorization endpoint is empty; no error is broadcast in that case.
     */
    private Cancellable fetchTokens(Activity activity) {
        clearRedirectFlag();

        final AuthService authService = ServiceLocator.authManager;
        final String vodEndpoint = authService.getEndpointAuthorization();

        if (activity instanceof BaseActivity && !TextUtils.isEmpty(vodEndpoint)) {
            return authService.async().getTokens("sam3",
                tokens -> launchLogin(activity, vodEndpoint, tokens),
                e -> onTokenError(e));
        }

        return null;
    }

    private void onTokenError(ServiceException e) {
        AppUtils.broadcastError(LocalizedText.getUserText("2000000"));
        reset();
        Logger.e(TAG, e);
    }

    /**
     * "purchase" clears pending before checking, because pollTask skips its work while pending is
     * set. "logout" fetches tokens again only if the activity is still alive. Any other segment
     * returns null.
     */
    @Override
    protected LoginResult handleSegment(final Activity activity, final String segment) {
        if ("purchase".equals(segment)) {
            pending = false;
            checkTransactionResult2(activity);
            return LoginResult.HANDLED;
        } else if ("logout".equals(segment)) {
            if (AppUtils.isActivityAlive(activity)) {
                fetchTokens(activity);
            }

            return LoginResult.HANDLED;
        }

        return null;
    }

    @Override
    protected boolean hasNonce() {
        return super.hasNonce() && offer != null;
    }

    /**
     * Adds the purchase-failed sheet on top of the base class's abort handling.
     */
    @Override
    protected void abortLogin(final Activity activity) {
        super.abortLogin(activity);
        DialogUtils.showPurchaseFailedSheet(activity);
    }

    @Override
    protected void handleLoginSuccess(final Activity activity, final Uri data) {
        triggerOfferPurchase2(activity);
    }

    @Override
    public void reset() {
        super.reset();
        offer = null;
        transaction = null;
    }

    /**
     * pending is set only when a custom tab intent could be built, after launching with request
     * code 101.
     */
    private void launchLogin(final Activity activity, final String basePath, final Sam3Tokens tokens) {
        final CustomTabsIntent customTabsIntent = AppUtils.buildCustomTabsIntent(activity);

        if (customTabsIntent != null) {
            Uri loginUri = Uri.parse(buildLoginRequest(basePath, tokens).toString());

            // the query carries the access token, so it is left out of the log
            Logger.d(TAG, "Prepared login url: " + loginUri.buildUpon().clearQuery().build().toString());

            launchLoginActivity(activity, customTabsIntent, loginUri, 101);
            pending = true;
        }
    }

    /**
     * Its return URL ends in the segment "purchase", the value that handleSegment matches.
     */
    private void triggerOfferPurchase2(final Activity activity) {
        Logger.i(TAG, "triggerOfferPurchase()");

        setRedirectFlag();

        ServiceLocator.vodasService.async()
            .purchase(offer, "ngtvapp://return/purchase",
                transaction -> onTransactionReady(activity, transaction),
                e -> onPurchaseError(e));
    }

    private void onTransactionReady(final Activity activity, final VodasPurchaseTransaction vodasTransaction) {
        // A null or invalid transaction ends the flow with error text "9000003" and a reset.
        if (vodasTransaction != null && vodasTransaction.isValid()) {
            transaction = vodasTransaction;
            Uri paymentUri = Uri.parse(transaction.getPaymentHref());

            handler.postDelayed(() -> {
                launchPurchaseWebClient(paymentUri, activity);
            }, 250);
        } else {
            Logger.w(TAG, "Failed to get the purchase transaction for offer!!!");
            AppUtils.broadcastError(LocalizedText.getUserText("9000003"));
            reset();
        }
    }

    /**
     * pending is set before the intent is built, so it stays true even when no custom tab can be
     * opened; the payment page uses request code 103.
     */
    private void launchPurchaseWebClient(final Uri paymentUri, final Activity activity) {
        pending = true;
        Logger.i(TAG, "delayed triggerWebClientPurchase() for URI: " + paymentUri);

        final CustomTabsIntent builtIntent = AppUtils.buildCustomTabsIntent(activity);

        if (builtIntent != null) {
            launchLoginActivity(activity,
                builtIntent,
                paymentUri,
                103);
        }
    }

    private void onPurchaseError(ServiceException e) {
        Logger.e(TAG, e);
        AppUtils.broadcastError(LocalizedText.getUserText("9000000"));
        reset();
    }

    /**
     * Marks the transaction checked before posting, so repeated calls queue at most one poll per
     * transaction; the poll runs 200 ms later.
     */
    public void checkTransactionResult2(final Activity activity) {
        Logger.i(TAG, "checkTransactionResult(Activity activity)");

        if (hasNonce() && transaction != null &&
            transaction.isValid() && !transaction.isChecked()) {
            transaction.setChecked();

            handler.postDelayed(pollTask, 200);
        }
    }
}
