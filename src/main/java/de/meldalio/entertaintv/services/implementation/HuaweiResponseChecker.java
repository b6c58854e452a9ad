/*
 * Decides for each REST response whether to return it, retry it or end in an exception, looking
 * first at a JSON body's "retcode" (and its nested "errorCode") and then at the HTTP status code.
 * A retry re-executes the request through Utils.setupRestClient with this same checker, so the
 * result comes back through throwIfNecessary again. The counters retries, epgRetry and
 * replaceRetries are shared across that whole chain; they are only ever decremented, which bounds
 * how deep it can go. Recovery means a silent re-login, an EPG fail-over, a device replace, or a
 * logout broadcast that is always followed by a thrown ServiceException.
 */
package de.meldalio.entertaintv.services.implementation;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import auth.HuaweiAuthService;

import context.ContextProvider;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.exception.DeviceUnboundException;
import de.meldalio.entertaintv.services.model.exception.TimeoutException;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import debug.DebugFlags;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

import rest.Request;
import rest.Response;

/**
 * Counters in this instance are never reset, so reusing one checker for a later request starts it
 * with whatever retry budget is left.
 */
public class HuaweiResponseChecker implements Request.ResponseChecker<ServiceException> {

    /**
     * Intent that is broadcasted when the user gets logged out
     */
    public static final String BROADCAST_LOGGED_OUT = "broadcast.logged.out";
    public static final String BROADCAST_SQM_DATA = "broadcast.sqm.data";
    private static final String TAG = HuaweiResponseChecker.class.getSimpleName();
    protected HuaweiAuthService huaweiAuthService;
    /**
     * When set, any non-zero retcode whose body carries a "usergroup" has that group passed to
     * saveFailedUserGroup before the retcode is examined further.
     */
    private boolean storeUserGroupOnFailure;
    /**
     * Cooldown in milliseconds for socket-timeout retries, replacing epgCoolDown so a timed-out
     * request is retried almost at once.
     */
    private final long NETWORK_TIMEOUT_COOLDOWN = 100L;
    private Object parent;
    private String extra = "";
    /**
     * Budget shared by silent logins and EPG fail-overs; once it reaches zero, a silent-login
     * attempt triggers a logout instead.
     */
    private int retries = 2;
    /**
     * Allows at most one device replace per instance; it is decremented only after a replace
     * succeeds.
     */
    private int replaceRetries = 1;
    /**
     * Retries on the current EPG before retryKTimesThenEpgFailOver starts spending retries on
     * fail-overs.
     */
    private int epgRetry = 2;
    /**
     * These defaults apply only with the one-argument constructor; the other constructor derives
     * them from the auth service config.
     */
    private int epgConnectTimeout = 20_000;
    private int epgReadTimeout = 10_000;
    private long epgCoolDown = TimeUnit.SECONDS.toMillis(3);
    private String tag = TAG;
    private boolean authenticateOnUnknownRetryFailure = true;

    /**
     * Leaves huaweiAuthService null, so every retry and re-login branch below is skipped and
     * failures end in an exception or pass through.
     */
    protected HuaweiResponseChecker(Object parent) {
        this.parent = parent;
    }

    /**
     * Both timeouts are 60% of the configured timeout, truncated to whole seconds before
     * conversion: 25 s gives 15.0, so 15000 ms, while 7 s gives 4.2, so 4000 ms.
     */
    protected HuaweiResponseChecker(Object parent, HuaweiAuthService huaweiAuthService) {
        this.parent = parent;
        this.huaweiAuthService = huaweiAuthService;
        this.epgRetry = huaweiAuthService.getConfig().getEpgRetryCount();
        this.epgConnectTimeout = (int) TimeUnit.SECONDS.toMillis((long) (huaweiAuthService.getConfig().getTimeoutSeconds() * 0.6));
        this.epgReadTimeout = (int) TimeUnit.SECONDS.toMillis((long) (huaweiAuthService.getConfig().getTimeoutSeconds() * 0.6));
        this.epgCoolDown = TimeUnit.SECONDS.toMillis(huaweiAuthService.getConfig().getCoolDownSeconds());
    }

    /**
     * When false, unknown error codes, unparsable bodies and unexpected status codes throw
     * INVALID_RESPONSE at once instead of retrying.
     */
    public HuaweiResponseChecker setAuthenticateOnUnknownRetryFailure(boolean authenticateOnUnknownRetryFailure) {
        this.authenticateOnUnknownRetryFailure = authenticateOnUnknownRetryFailure;
        return this;
    }

    public HuaweiResponseChecker setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public HuaweiResponseChecker setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public HuaweiResponseChecker storeUserGroupOnFailure() {
        this.storeUserGroupOnFailure = true;
        return this;
    }

    @Override
    public Response throwIfNecessary(Request request, Response response) throws ServiceException {

        String retCode;
        // An empty or null body skips JSON evaluation entirely and is judged by its status code
        // alone.
        if (!TextUtils.isEmpty(response.getBody())) {
            Log.i(tag, response.getBody());
            try {
                JSONObject jsonResponse = new JSONObject(response.getBody());
                // A JSON body without "retcode" also falls through to the status-code evaluation.
                if (jsonResponse.has("retcode")) {
                    retCode = jsonResponse.getString("retcode");
                    Log.i(tag, "retcode: " + retCode + "; responseCode: " + response.getStatusCode());
                    // Retcode "0" is accepted whatever the HTTP status is.
                    if ("0".equals(retCode)) {
                        return response;
                    }
                    if (storeUserGroupOnFailure && jsonResponse.has("usergroup")) {
                        huaweiAuthService.saveFailedUserGroup(jsonResponse.getString("usergroup"));
                    }
                    // A break out of this switch does not end the method: control continues to the
                    // status-code evaluation below, so, for example, a failed retcode on a 200
                    // response is still returned.
                    switch (retCode) {
                        // These codes are only logged; the status code then decides the outcome.
                        case "33619984":
                        case "85983545":
                            Log.warn(tag, "LOGIN_DEVICE_LIST_FULL");
                            break;
                        case "33620481":
                            // For either of the two listed user groups no re-login is attempted
                            // and the break leaves the decision to the status code.
                            if (huaweiAuthService != null && jsonResponse.has("usergroup")) {
                                huaweiAuthService.saveFailedUserGroup(jsonResponse.getString("usergroup"));
                                if (ServiceTools.equalsAny(jsonResponse.getString("usergroup"), new String[]{"VIDEOLOAD_ONLY_DT", "DOUBLE_PLAY_ONLY_DT"})) {
                                    break;
                                }
                            }
                            Log.sensitive(tag, "SENT_COOKIE", "url: " + request.getUrl() + "\nheaders: " + request.getHeaders());
                            Log.i(tag, "Triggering background authentication refresh, retcode: " + retCode);
                            if (retryWithSilentLogin(retCode, false)) {
                                return Utils.setupRestClient(request, huaweiAuthService).execute(this);
                            }
                            break;
                        case "85983524":
                        case "85983525":
                            // Switches EPG straight away without any same-EPG retry; once retries
                            // is zero, the status code decides.
                            if (huaweiAuthService != null && this.retries > 0) {
                                // EPG fail-over
                                return retryWithEpgFailOver(request);
                            }
                            break;
                        case "-1":
                        case "87097345":
                        case "87031811":
                        case "83886084":
                        case "85983868":
                            // Either remaining budget is enough, because
                            // retryKTimesThenEpgFailOver spends epgRetry first and only then
                            // spends retries.
                            if (huaweiAuthService != null && (this.retries > 0 || this.epgRetry > 0)) {
                                // EPG fail-over
                                return retryKTimesThenEpgFailOver(request, epgCoolDown);
                            }
                            break;
                        default:
                            if (jsonResponse.has("errorCode")) {
                                String errorCode = jsonResponse.getString("errorCode");

                                Log.i(tag, String.format("errorCode: %s; remaining retry count: %s", errorCode, retries));
                                Log.sensitive(tag, "SENT_COOKIE", "url: " + request.getUrl() + "\nheaders: " + request.getHeaders());

                                // triggerFtvMigrated always ends in a thrown ServiceException, so
                                // with this debug flag set, any failed response that carries an
                                // errorCode leaves here.
                                if (DebugFlags.simulateFtvMigration()) {
                                    // simulate migration for any failed request
                                    triggerFtvMigrated("Simulated migration");
                                }

                                switch (errorCode) {
                                    case "85983604":
                                    case "85983520":
                                    case "85983521":
                                        // triggerFtvMigrated throws, so these three codes end here
                                        // and never reach the silent login below.
                                        triggerFtvMigrated(retCode);
                                        // fall through
                                    case "85983527":
                                    case "85983529":
                                    case "85983539":
                                        if (retryWithSilentLogin(errorCode, false)) {
                                            return Utils.setupRestClient(request, huaweiAuthService).execute(this);
                                        }
                                        break;
                                    case "85983549":
                                        // Same as the codes above, except that the re-login is
                                        // flagged as a network change, which also sends the
                                        // re-login result broadcast.
                                        if (retryWithSilentLogin(errorCode, true)) {
                                            return Utils.setupRestClient(request, huaweiAuthService).execute(this);
                                        }
                                        break;
                                    case "85983522":
                                    case "85983523":
                                    case "85983797":
                                    case "85983552":
                                        // Applies only to URLs containing "EPG", and only while
                                        // replaceRetries remains; the request is repeated only if
                                        // the replace reported success.
                                        if (request.getUrl().contains("EPG") && replaceRetries > 0 && retryWithDeviceReplaceAndLogin()) {
                                            replaceRetries--;
                                            return Utils.setupRestClient(request, huaweiAuthService).execute(this);
                                        }
                                        break;
                                    default:
                                        if (!authenticateOnUnknownRetryFailure) {
                                            throw new ServiceException(ServiceException.ErrorType.INVALID_RESPONSE, parent.getClass().getSimpleName() + "; " + extra);
                                        }
                                        Log.warn(tag, "retryWithSilentLogin, default case: " + request.getUrl() + "\n" + response.getBody());
                                        // The result is ignored: after a silent login this
                                        // response still goes on to the status-code check rather
                                        // than being retried, and with no retries left the call
                                        // throws through a logout.
                                        retryWithSilentLogin(errorCode, false);
                                        break;
                                }
                            } else {
                                if (!authenticateOnUnknownRetryFailure) {
                                    throw new ServiceException(ServiceException.ErrorType.INVALID_RESPONSE, parent.getClass().getSimpleName() + "; " + extra);
                                }
                                // Same handling when the body has a non-zero retcode but no
                                // errorCode.
                                retryWithSilentLogin(retCode, false);
                            }
                            break;
                    }
                }
            } catch (JSONException jsonException) {
                Log.error(tag, jsonException);
                // failed to parse the json response
                if (!authenticateOnUnknownRetryFailure || huaweiAuthService == null || (this.retries <= 0 && this.epgRetry <= 0)) {
                    throw new ServiceException(ServiceException.ErrorType.INVALID_RESPONSE, parent.getClass().getSimpleName() + "; " + extra);
                }
                return retryKTimesThenEpgFailOver(request, epgCoolDown);
            }
        }

        // evaluation of the Http status code
        switch (response.getStatusCode()) {
            case 204:
                return response;
            case 200:
                // no break fall through
            case 201:
                return response;
            // With fail-over budget left, these statuses switch EPG; otherwise they fall into the
            // default branch below.
            case 504:
            case 523:
                if (huaweiAuthService != null && this.retries > 0) {
                    // EPG fail-over
                    return retryWithEpgFailOver(request);
                }
                // no break
            default:
                // Only 5xx statuses are retried: with retries at 2, a 503 goes to
                // retryKTimesThenEpgFailOver, while a 404 throws INVALID_RESPONSE whatever the
                // budget.
                if (!authenticateOnUnknownRetryFailure || response.getStatusCode() < 500 || response.getStatusCode() > 599 || huaweiAuthService == null || this.retries <= 0) {
                    throw new ServiceException(ServiceException.ErrorType.INVALID_RESPONSE, parent.getClass().getSimpleName() + "; " + extra);
                }
                return retryKTimesThenEpgFailOver(request, epgCoolDown);
            // A status of -1 comes with an exception; only a SocketTimeoutException is retried,
            // and anything else becomes a TimeoutException.
            case -1:
                if (!authenticateOnUnknownRetryFailure || !(response.getException() instanceof SocketTimeoutException) || huaweiAuthService == null || this.retries <= 0) {
                    throw new TimeoutException(parent.getClass().getSimpleName() + "; " + extra);
                }
                // short cooldown for network timeout -> hot failover
                return retryKTimesThenEpgFailOver(request, NETWORK_TIMEOUT_COOLDOWN);
        }
    }

    /**
     * With epgRetry 2 and retries 2, the first two calls retry the same EPG after the cooldown,
     * and the next two each fail over, bringing retries to 1 and then to 0.
     */
    private Response retryKTimesThenEpgFailOver(Request request, long cooldown) {
        // EpgFailOver() after retries exhausted
        Log.i(tag, "retryKTimesThenEpgFailOver() - epgRetry: " + this.epgRetry);
        if (this.epgRetry > 0) {
            // decrease and retry on same EPG
            this.epgRetry--;
            // A cooldown of zero or less retries without waiting.
            if (cooldown > 0) {
                try {
                    // An interrupt during the wait is logged and the interrupt flag is restored.
                    Thread.sleep(cooldown);
                } catch (InterruptedException ie) {
                    Log.error(tag, ie);
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            // decrease and switch to next EPG
            this.retries--;
            huaweiAuthService.epgFailOver();
        }
        // The retried request uses the timeouts derived in the constructor, not those of the
        // original request.
        return Utils.setupRestClient(request, huaweiAuthService)
                .setTimeouts(epgConnectTimeout, epgReadTimeout)
                .execute(this);
    }

    /**
     * Callers check retries first; this spends one and moves to the next EPG without waiting.
     */
    private Response retryWithEpgFailOver(Request request) {
        Log.i(tag, "retryWithEpgFailOver");
        this.retries--;
        // EpgFailOver()
        huaweiAuthService.epgFailOver();
        return Utils.setupRestClient(request, huaweiAuthService)
                .setTimeouts(epgConnectTimeout, epgReadTimeout)
                .execute(this);
    }

    /**
     * @return true if silent login was started,
     * return false if it was not started
     */
    private boolean retryWithSilentLogin(final String errorCode, boolean forReLoginOnNetworkChange) throws ServiceException {
        Log.i(tag, "retryWithSilentLogin() - retries: " + this.retries);
        if (huaweiAuthService == null || huaweiAuthService.isVodOnly()) {
            return false;
        } else if (retries <= 0) {
            if (forReLoginOnNetworkChange) {
                // relogin was not possible, do full logout
                sendReLoginOnNetworkChangeBroadcast(false);
            }
            triggerLogout("retryWithSilentLogin()");
            return false;
        } else {
            retries--;

            // A logged-in session is re-authenticated with doSyncAuthentication(0, flag, !flag);
            // otherwise doSyncAuthentication(1) is called.
            if (huaweiAuthService.isLoggedIn()) {
                Log.i(tag, "Triggering background silentLogin(), errorCode: " + errorCode);
                huaweiAuthService.doSyncAuthentication(0, forReLoginOnNetworkChange, !forReLoginOnNetworkChange);
                if (forReLoginOnNetworkChange) {
                    // relogin was successful for changed network state
                    sendReLoginOnNetworkChangeBroadcast(true);
                }
            } else {
                huaweiAuthService.doSyncAuthentication(1);
            }

            // True means authentication ran synchronously, so the caller may re-execute the
            // request at once.
            return true;
        }
    }

    /**
     * Reports the outcome of a network-change re-login to local receivers; it is sent before the
     * logout when re-login is impossible.
     */
    private void sendReLoginOnNetworkChangeBroadcast(boolean success) {
        Intent reLoginIntent = new Intent("broadcast.re.login.on.network.change");
        reLoginIntent.putExtra("key.re.login.success", success);
        LocalBroadcastManager
                .getInstance(ContextProvider.getContext())
                .sendBroadcast(reLoginIntent);
    }

    /**
     * Logs out with reason "logout_ftv_migrated" and the given code as the extra, and so always
     * throws.
     */
    private void triggerFtvMigrated(String retCode) throws ServiceException {
        Log.warn(tag, "triggerFtvMigrated: " + retCode);
        triggerLogout("logout_ftv_migrated", retCode);
    }

    private void triggerLogout(final String str) throws ServiceException {
        Log.warn(tag, "triggerLogout: " + str);
        triggerLogout("logout_general", str);
    }

    /**
     * Returns true only if replaceDevice finishes without an exception; any exception is logged
     * and turned into false.
     */
    boolean retryWithDeviceReplaceAndLogin() {
        Log.warn(tag, "retryWithDeviceReplaceAndLogin()");
        if (huaweiAuthService == null || huaweiAuthService.isVodOnly() || huaweiAuthService.getDeviceManagementService() == null) {
            return false;
        }

        try {
            huaweiAuthService.getDeviceManagementService().replaceDevice(true, true);
            return true;
        } catch (Exception e) {
            Log.error(tag, e);
            return false;
        }

    }

    /**
     * The expired-token flag only feeds the log line. Listeners get BROADCAST_LOGGED_OUT with the
     * reason and extra before the method throws, so they are notified even though the caller sees
     * an exception.
     */
    private void triggerLogout(String reason, String reasonExtra) throws ServiceException {
        Log.warn(tag, "triggerLogout()" + reason + " " + reasonExtra);
        boolean epgTokenExpired = false;
        if (huaweiAuthService != null &&
                huaweiAuthService.getAuthentication() != null &&
                huaweiAuthService.getAuthentication().getEpgTokens() != null) {
            epgTokenExpired = huaweiAuthService.getAuthentication().getEpgTokens().isExpired();
        }
        ServiceTools.printStackTrace(tag, "LOGGED_OUT, tokenExpired = " + epgTokenExpired);
        Intent logoutIntent = new Intent(BROADCAST_LOGGED_OUT)
                .putExtra("logout_reason", reason)
                .putExtra("logout_reason_extra", reasonExtra);
        LocalBroadcastManager
                .getInstance(ContextProvider.getContext())
                .sendBroadcast(logoutIntent);
        // The reason is compared ignoring case, and only "logout_device_unbound" produces
        // DeviceUnboundException; every other reason throws NOT_LOGGED_IN.
        if ("logout_device_unbound".equalsIgnoreCase(reason)) {
            ServiceTools.printStackTrace(tag, "LOGOUT_REASON_DEVICE_UNBOUND!");
            throw new DeviceUnboundException();
        } else {
            ServiceTools.printStackTrace(tag, "NOT_LOGGED_IN!");
            throw new ServiceException(ServiceException.ErrorType.NOT_LOGGED_IN);
        }
    }
}
