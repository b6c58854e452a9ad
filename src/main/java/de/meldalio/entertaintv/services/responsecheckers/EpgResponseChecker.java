/*
 * Inspects responses to EPG requests and either returns them, recovers and resends the request, or
 * throws a ServiceException. throwIfNecessary first reads the JSON retcode of the body. Depending
 * on its value, it re-authenticates through retryWithSilentLogin, switches EPG host through
 * retryWithEpgFailOver or retryKTimesThenEpgFailOver, sends device or migration broadcasts, or
 * triggers logout. The HTTP status decides afterwards. Resent requests are executed with this same
 * checker, so each retry comes back through throwIfNecessary, and the counters retries and
 * epgRetry, decremented on each attempt, bound that recursion. Every host switch or re-login is
 * bracketed by the auth service's setReAuthenticationFlowRunning and
 * setReAuthenticationFlowFinished calls.
 */
package de.meldalio.entertaintv.services.responsecheckers;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core3.SessionApplication;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.ServiceException.StatusCode;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.OfflineMode;
import de.meldalio.entertaintv.services.definition.OfflineModeListener;
import de.meldalio.entertaintv.services.definition.RequestErrorHandler;
import de.meldalio.entertaintv.services.model.exception.HttpException;
import de.meldalio.entertaintv.services.model.exception.TimeoutException;
import de.meldalio.entertaintv.services.util.AuthUtils;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import lombok.SneakyThrows;

import rest.HttpRequest;
import rest.HttpResponse;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgResponseChecker extends RequestErrorHandler<ServiceException>
{
    /**
     * JSON key of the application result code; the value "0" returns the response at once,
     * whatever the HTTP status.
     */
    public static final String RETCODE = "retcode";
    protected AuthService authManager;
    /**
     * Only its simple class name is used, as the origin named in exceptions and unable-to-connect
     * reports.
     */
    protected Object parent;

    /**
     * Milliseconds; these defaults are kept only by the single-argument constructor, since the
     * config constructor overwrites them.
     */
    protected int epgConnectTimeout = Utils.NETWORK_CONNECT_TIMEOUT;
    protected int epgReadTimeout = Utils.NETWORK_READ_TIMEOUT;

    /**
     * When false, a successful re-login or host switch ends in a FINISHED_BY_RETRY exception
     * instead of resending the request.
     */
    protected boolean retryAfterFailOver = true;
    /**
     * Pause before each same-host retry, 3000 ms unless the config constructor sets it.
     */
    private long epgCoolDown = TimeUnit.SECONDS.toMillis(3);
    /**
     * Same-host retries left before retryKTimesThenEpgFailOver starts switching hosts; it is kept
     * across all requests checked by this instance.
     */
    private int epgRetry;

    private boolean isResponseLoggingEnabled = true;

    /**
     * Cleared by disableRetryOnFailure; when false, the re-login and fail-over branches of
     * throwIfNecessary are not taken.
     */
    private boolean retryOnFailure = true;
    /**
     * Optional; when null, handleOutage does nothing.
     */
    private OfflineModeListener offlineModeService;

    private static final String TAG = "e";

    /**
     * Log tag, replaced by setTag.
     */
    private String tag = TAG;

    public EpgResponseChecker(Object parent, AuthService authManager)
    {
        this(parent, authManager, null, true);
    }

    public EpgResponseChecker(Object parent, AuthService authManager, OfflineModeListener offlineModeService)
    {
        this(parent, authManager, offlineModeService, true);
    }

    /**
     * Config values arrive in seconds and are converted to milliseconds, e.g. a read timeout of 15
     * becomes 15000. The inherited retries counter is set to 3, and authManager must be non-null
     * because its config is read here.
     */
    public EpgResponseChecker(Object parent, AuthService authManager, OfflineModeListener offlineModeService, boolean isResponseLoggingEnabled)
    {
        retries = 3;
        this.parent = parent;
        this.authManager = authManager;
        this.isResponseLoggingEnabled = isResponseLoggingEnabled;
        epgRetry = authManager.getConfig().getEpgRetryCount();
        epgConnectTimeout = (int) TimeUnit.SECONDS.toMillis(authManager.getConfig().getEpgConnectTimeout());
        epgReadTimeout = (int) TimeUnit.SECONDS.toMillis(authManager.getConfig().getEpgReadTimeout());
        epgCoolDown = TimeUnit.SECONDS.toMillis(authManager.getConfig().getEpgCoolDown());
        this.offlineModeService = offlineModeService;
    }

    /**
     * Leaves authManager null, so the retry branches of throwIfNecessary that check for null are
     * not taken, and keeps the default timeouts and cool-down.
     */
    public EpgResponseChecker(Object parent)
    {
        this.parent = parent;
    }

    /**
     * Runs when a server error or failed connection is no longer retried, just before the response
     * is returned instead of thrown.
     */
    private void handleOutage()
    {
        if (offlineModeService != null)
        {
            offlineModeService.notifyOnGlobalScope(OfflineMode.OutageHuawei);
        }
    }

    /**
     * Passes forceSilentLogin as the inverse of checkNetworkChange, so ordinary retcode recoveries
     * force a silent login while the network-change case does not.
     */
    private boolean retryWithSilentLogin(String retCode, boolean checkNetworkChange, HttpRequest originRequest) throws ServiceException { return retryWithSilentLogin(retCode, checkNetworkChange, originRequest, !checkNetworkChange); }

    /**
     * Broadcasts the result of a silent re-login after a network change.
     * @param success : boolean value if the silent login got a success result or not.
     */
    public static void sendReLoginOnNetworkChangeBroadcast(boolean success)
    {
        // LocalBroadcastManager delivers the intent only inside this app process; receivers read
        // the outcome from the boolean extra.
        Intent sendReLoginOnNetworkChange = new Intent("broadcast.re.login.on.network.change");
        sendReLoginOnNetworkChange.putExtra("key.re.login.success", success);
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(sendReLoginOnNetworkChange);
    }

    /**
     * Disable retrying if request failed.
     */
    public EpgResponseChecker disableRetryOnFailure()
    {
        retryOnFailure = false;
        return this;
    }

    /**
     * Sets whether the given request is allowed for logged out customers.
     */
    public EpgResponseChecker requestIsAllowedForGuests(boolean requestIsAllowedForGuests)
    {
        this.setRequestIsAllowedForGuests(requestIsAllowedForGuests);
        return this;
    }

    /**
     * Spends epgRetry first: while it is positive, each call decrements it, sleeps epgCoolDown and
     * resends to the same host. Once it reaches zero, each call decrements retries, fails over to
     * another EPG host and rewrites the request URL. For example, with epgRetry 2 and retries 3,
     * the third consecutive failure is the first to switch hosts. In the silent-login flow, a
     * silent-login fail-over runs on every call before this.
     */
    HttpResponse retryKTimesThenEpgFailOver(HttpRequest originRequest, long epgCoolDown, int responseCode) throws ServiceException
    {
        Logger.debug(tag, "retryKTimesThenEpgFailOver() - epgRetry: " + epgRetry);
        // Captured before any re-login, so a logout caused by the steps below can be detected.
        boolean isLoggedIn = authManager.isLoggedIn();

        // Outside the silent-login flow, waits for a running re-authentication instead of starting
        // a second one at the same time.
        if (!isSilentLoginFlow)
        {
            authManager.checkAndWaitIfReAuthenticationFlowIsRunning();
        }

        if (isSilentLoginFlow)
        {
            try
            {
                authManager.listQueueEvents();
                authManager.setReAuthenticationFlowRunning("retryKTimesThenEpgFailOver-1");
                authManager.invalidateEpgHost();
                authManager.silentLoginFailOver(false);

                authManager.setReAuthenticationFlowFinished("retryKTimesThenEpgFailOver-1");
            }
            catch (ServiceException e)
            {
                // Marks the flow finished before rethrowing, so the running mark set above does
                // not outlive the failure; an FTV_USER status also sends the migration broadcast.
                authManager.setReAuthenticationFlowFinished("retryKTimesThenEpgFailOver-1-with-exception");
                if (e.statusCode == StatusCode.FTV_USER)
                {
                    AuthUtils.INSTANCE.sendFtvMigrationBroadcast("retryKTimesThenEpgFailOver");
                }
                throw e;
            }
        }

        // A request that was logged in but lost its login during the fail-over ends with
        // NOT_LOGGED_IN, unless guests may make it.
        if (isLoggedIn && !authManager.isLoggedIn() && !requestIsAllowedForGuests)
        {
            throw new HttpException(StatusCode.NOT_LOGGED_IN, responseCode);
        }

        if (epgRetry > 0)
        {
            epgRetry--;
            // A cool-down of zero or less resends immediately.
            if (epgCoolDown > 0)
            {
                AuthUtils.INSTANCE.sleepThread(epgCoolDown);
            }
        }
        else
        {
            // Only reached once epgRetry is used up; each host switch costs one of the shared
            // retries.
            retries--;

            try
            {
                authManager.listQueueEvents();

                if (!isSilentLoginFlow)
                {
                    authManager.checkAndWaitForAnyAutomaticLogin();
                }

                authManager.setReAuthenticationFlowRunning("retryKTimesThenEpgFailOver-2");
                authManager.invalidateEpgHost();
                authManager.epgFailOver();
                Utils.checkHuaweiInitNull(authManager.getInit());

                authManager.setReAuthenticationFlowFinished("retryKTimesThenEpgFailOver-2");
            }
            catch (Exception e)
            {
                authManager.setReAuthenticationFlowFinished("retryKTimesThenEpgFailOver-2-with-exception");
                Logger.error(tag, "caught exception: ", e);
                throw e;
            }

            // Runs after the flow is marked finished; the request URL moves from its known old EPG
            // host to the HTTPS URL of the new init when needed.
            replaceEpgUrlIfNecessary(originRequest, authManager.getKnownEpgUrl(originRequest.getUrl()), authManager.getInit().getEpgHttpsUrl());
        }

        return retryRequestIfNecessary(originRequest);
    }

    /**
     * If retries are on, retrying given request. Retry may fail, in that case exception is possible.
     * @param originRequest Rest originRequest.
     * @return the response of the retried request
     * @throws ServiceException
     */
    @SneakyThrows
    protected HttpResponse retryRequestIfNecessary(HttpRequest originRequest)
    {
        // The resent request uses the EPG timeouts and this checker, so its response is checked
        // again by throwIfNecessary with the counters already decremented. When retryAfterFailOver
        // is false, the recovery has happened but the caller gets FINISHED_BY_RETRY instead of a
        // response.
        if (retryAfterFailOver)
        {
            return Utils.setupRestClient(originRequest, authManager).setTimeouts(epgConnectTimeout, epgReadTimeout).execute(this);
        }

        throw new ServiceException(StatusCode.FINISHED_BY_RETRY);
    }

    /**
     * Unlike retryKTimesThenEpgFailOver, this switches EPG host on every call, with no same-host
     * retries or cool-down. retries is decremented up front, and in the silent-login flow a
     * silent-login fail-over comes before the host switch.
     */
    HttpResponse retryWithEpgFailOver(HttpRequest originRequest, int responseCode) throws ServiceException
    {
        Logger.debug(tag, "retryWithEpgFailOver");
        boolean isLoggedIn = authManager.isLoggedIn();

        retries--;

        if (isSilentLoginFlow)
        {
            try
            {
                authManager.listQueueEvents();

                authManager.checkAndWaitIfReAuthenticationFlowIsRunning();

                authManager.setReAuthenticationFlowRunning("retryWithEpgFailOver-1");
                authManager.invalidateEpgHost();
                authManager.silentLoginFailOver(false);

                authManager.setReAuthenticationFlowFinished("retryWithEpgFailOver-1");

            }
            catch (ServiceException e)
            {
                // An FTV_USER failure sends the migration broadcast; the flow is then marked
                // finished and the exception still propagates.
                if (e.statusCode == StatusCode.FTV_USER)
                {
                    AuthUtils.INSTANCE.sendFtvMigrationBroadcast("retryWithEpgFailOver");
                }

                authManager.setReAuthenticationFlowFinished("retryWithEpgFailOver-1");
                Logger.error(tag, "caught exception: ", e);
                throw e;
            }
        }

        // Same logout check as in retryKTimesThenEpgFailOver, against the login state captured
        // before the silent login.
        if (isLoggedIn && !authManager.isLoggedIn() && !requestIsAllowedForGuests)
        {
            throw new HttpException(StatusCode.NOT_LOGGED_IN, responseCode);
        }

        // Waits for any running re-authentication even in the silent-login flow, then switches
        // host and rewrites the URL inside the running bracket.
        try
        {
            authManager.listQueueEvents();
            authManager.checkAndWaitIfReAuthenticationFlowIsRunning();

            authManager.setReAuthenticationFlowRunning("retryWithEpgFailOver-2");
            authManager.invalidateEpgHost();
            authManager.epgFailOver();
            Utils.checkHuaweiInitNull(authManager.getInit());
            replaceEpgUrlIfNecessary(originRequest, authManager.getKnownEpgUrl(originRequest.getUrl()), authManager.getInit().getEpgHttpsUrl());

            authManager.setReAuthenticationFlowFinished("retryWithEpgFailOver-2");
        }
        catch (Exception e)
        {
            authManager.setReAuthenticationFlowFinished("retryWithEpgFailOver-2");
            Logger.error(tag, "caught exception: ", e);
            throw e;
        }

        return retryRequestIfNecessary(originRequest);
    }

    public EpgResponseChecker setResponseLoggingEnabled(boolean responseLoggingEnabled)
    {
        isResponseLoggingEnabled = responseLoggingEnabled;
        return this;
    }

    /**
     * In this mode, each fail-over first runs a silent-login fail-over, and
     * retryKTimesThenEpgFailOver does not wait for other re-authentication.
     */
    public EpgResponseChecker setSilentLoginFlow(boolean isSilentLoginFlow)
    {
        this.isSilentLoginFlow = isSilentLoginFlow;
        return this;
    }

    public EpgResponseChecker setTag(String tag)
    {
        // For example, setTag("vod") yields "e (vod)"; the tag is always built from TAG, so
        // repeated calls do not nest.
        this.tag = String.format("%s (%s)", TAG, tag);
        return this;
    }

    public EpgResponseChecker shouldRetryAfterFailOver(boolean retryAfterFailOver)
    {
        this.retryAfterFailOver = retryAfterFailOver;
        return this;
    }

    @Override
    @SneakyThrows
    protected void throwGeneralUnableToConnectException(String url)
    {
        // @SneakyThrows lets these hooks throw the checked exceptions without a throws clause.
        throw new ServiceException(StatusCode.CONNECTION_OFFLINE, url);
    }

    @Override
    @SneakyThrows
    public HttpResponse throwIfNecessary(HttpRequest originRequest, HttpResponse response) throws ServiceException
    {
        // Retcode checks come first and win over the HTTP status: a branch that returns or throws
        // ends the check. Branches that only break fall through to the HTTP status switch, so a
        // non-zero retcode on a 200 or 201 response is still returned to the caller. An empty body
        // goes straight to the status switch.
        String responseBody = response.getBody();
        // Stays empty when there is no body or no retcode key; the final exception then reports 0.
        String retCode = "";
        if (!TextUtils.isEmpty(responseBody))
        {
            if (isResponseLoggingEnabled)
            {
                Logger.debug(tag, responseBody);
            }

            try
            {
                JSONObject json = new JSONObject(responseBody);
                if (json.has(RETCODE))
                {
                    retCode = json.getString(RETCODE);
                    Logger.debug(tag, "retcode: " + retCode + "; responseCode: " + response.getResponseCode());
                    if ("0".equals(retCode))
                    {
                        return response;
                    }

                    // authManager is null when the single-argument constructor was used.
                    if (authManager != null)
                    {
                        authManager.setLastErrorCode(retCode);
                    }

                    switch (retCode)
                    {
                        // subscriber is not logged in
                        case "85983406":
                            // After a successful re-login, the request is resent with this
                            // checker; when no retry happens, the session is logged out.
                            if (retryOnFailure && retryWithSilentLogin(retCode, false, originRequest))
                            {
                                return Utils.setupRestClient(originRequest, authManager).execute(this);
                            }
                            else
                            {
                                Logger.error("LogoutTriggered", tag + " - retCode = SUBSCRIBER_NOT_LOG_IN");
                                triggerLogout(retCode, authManager);
                            }

                            break;

                        // device list full
                        case "33619984":
                        case "85983545":
                            // Only a broadcast is sent; the response then continues to the status
                            // switch.
                            if (authManager != null && !authManager.isDcpApplicable())
                            {
                                Logger.error("LogoutTriggered", tag + " - DeviceListFull while running login/silentLogin. Automatic device replacement is forbidden sending DeviceListFull broadcast");
                                LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("broadcast.device.list.full"));
                            }
                            break;

                        case "33620481":
                            if (json.has("usergroup"))
                            {
                                // The failing user group is stored before anything is decided; the
                                // listed groups break straight to the status switch without a
                                // re-login.
                                authManager.saveFailedUserGroup(json.getString("usergroup"));

                                // these user groups are not retried
                                if (ServiceTools.equalsAny(json.getString("usergroup"), "VIDEOLOAD_ONLY_DT", "DOUBLE_PLAY_ONLY_DT"))
                                {
                                    break;
                                }
                            }
                            Logger.info("SENT_COOKIE", "url: " + originRequest.getUrl());
                            Logger.log("Triggering background authentication refresh, retcode: " + retCode);


                            if (retryOnFailure && retryWithSilentLogin(retCode, false, originRequest))
                            {
                                return Utils.setupRestClient(originRequest, authManager).execute(this);
                            }
                            else
                            {
                                break;
                            }

                        case "85983524":
                        case "85983525":

                            // Switches EPG host directly, with no same-host retries, while retries
                            // remain.
                            if (retryOnFailure && authManager != null )
                            {
                                if (retries > 0)
                                {
                                    return retryWithEpgFailOver(originRequest, response.getResponseCode());
                                }
                            }
                            break;

                        case "-1":
                        case "87097345":
                        case "87031811":
                        case "83886084":
                        case "85983868":
                            // Either counter allows a retry, so same-host retries from epgRetry
                            // can still run after retries reaches 0.
                            if (retryOnFailure && authManager != null && (retries > 0 || epgRetry > 0))
                            {
                                return retryKTimesThenEpgFailOver(originRequest, epgCoolDown, response.getResponseCode());
                            }
                            break;

                        // the actual cause is given in "errorCode"
                        case "-2":
                        case "-3":
                            // Without an errorCode key, the retcode itself is passed to a silent
                            // login. In both cases the request is resent here only by a branch
                            // that returns.
                            if (json.has("errorCode"))
                            {
                                String errorCode = json.getString("errorCode");
                                Logger.debug(tag, "errorCode: " + errorCode);

                                switch (errorCode)
                                {
                                    case "85983520":
                                    case "85983521":
                                    case "85983604":
                                        AuthUtils.INSTANCE.sendFtvMigrationBroadcast("HuaweiResponseChecker");
                                        break;

                                    case "85983527":
                                    case "85983529":
                                    case "85983539":
                                        if (retryOnFailure && retryWithSilentLogin(errorCode, false, originRequest))
                                        {
                                            return Utils.setupRestClient(originRequest, authManager).execute(this);
                                        }
                                        break;

                                    case "85983549":
                                        // Only this code passes checkNetworkChange, so its outcome
                                        // is broadcast and the silent login is not forced.
                                        if (retryOnFailure && retryWithSilentLogin(errorCode, true, originRequest))
                                        {
                                            return Utils.setupRestClient(originRequest, authManager).execute(this);
                                        }
                                        break;

                                    case "85983522":
                                    case "85983523":
                                    case "85983797":
                                    case "85983552":
                                        if(handleDeviceReplacedError(authManager))
                                        {
                                            return Utils.setupRestClient(originRequest, authManager).execute(this);
                                        }
                                        else
                                        {
                                            Logger.error("LogoutTriggered",  tag + " - Automatic device replacement is forbidden or there are no retries left. - ErrorCode = " + errorCode + " Url: " + response.getUrl());
                                            triggerLogout(retCode, authManager);
                                        }
                                        break;

                                    default:
                                        // The re-login result is not used to resend; control
                                        // continues to the status switch.
                                        if (retryOnFailure)
                                        {
                                            Logger.error(tag, "retryWithSilentLogin, default case: " + originRequest.getUrl() + "\n" + responseBody);
                                            retryWithSilentLogin(errorCode, false, originRequest);
                                        }
                                        break;
                                }
                                break;
                            }
                            if (retryOnFailure)
                            {
                                retryWithSilentLogin(retCode, false, originRequest);
                            }
                            break;


                        default:
                            break;
                    }
                }
            }
            catch (JSONException e)
            {
                Logger.exception(e);
                // A body that is not valid JSON is handled like a transient EPG failure and
                // retried while either counter remains.
                if (retryOnFailure && authManager != null && (retries > 0 || epgRetry > 0))
                {
                    return retryKTimesThenEpgFailOver(originRequest, epgCoolDown, response.getResponseCode());
                }
            }
        }

        Logger.debug(tag, "%s, code: %s, exception: %s", response.getUrl(), response.getResponseCode(), response.getException());

        switch (response.getResponseCode())
        {
            case 200:
            case 201:
                return response;

            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 523:
                // The listed server errors switch host at once; once no retry is possible, an
                // outage is reported and the response is returned rather than thrown.
                if (retryOnFailure && authManager != null && retries > 0)
                {
                    return retryWithEpgFailOver(originRequest, response.getResponseCode());
                }
                handleOutage();
                return response;

            case 204:
                return response;

            case -1:
                // Only retries gates this same-host retry; when it is exhausted, an outage is
                // reported and the failure goes to handleUnableToConnectResponseCode before the
                // response is returned.
                if (retryOnFailure && authManager != null && retries > 0)
                {
                    return retryKTimesThenEpgFailOver(originRequest, epgCoolDown, response.getResponseCode());
                }
                handleOutage();
                handleUnableToConnectResponseCode(response, authManager, EpgResponseChecker.this.parent.getClass().getSimpleName());
                return response;

            default:
                // Other 5xx codes, e.g. 505, take the same-host retry path; any other code falls
                // through to the exception below.
                if (retryOnFailure && response.getResponseCode() >= 500 && response.getResponseCode() <= 599 && authManager != null && retries > 0)
                {
                    return retryKTimesThenEpgFailOver(originRequest, epgCoolDown, response.getResponseCode());
                }
                break;
        }

        reportUnacceptedResponse(response, authManager);

        // An empty retcode becomes "0" so that it can be parsed; e.g. a 404 with an empty body
        // throws INVALID_RESPONSE with retcode 0 and status 404.
        if (TextUtils.isEmpty(retCode))
        {
            retCode = "0";
        }
        throw new HttpException(StatusCode.INVALID_RESPONSE, EpgResponseChecker.this.parent.getClass().getSimpleName(), Integer.parseInt(retCode), response.getResponseCode());
    }

    @Override
    @SneakyThrows
    protected void throwInterruptedException(String url)
    {
        throw new ServiceException(StatusCode.INTERRUPTED, url);
    }

    @Override
    @SneakyThrows
    protected void throwTimeOutException(String url)
    {
        throw new TimeoutException(url);
    }

    /**
     * Re-authenticates once per call while retries remain and returns true when the caller should
     * resend. It returns false without trying when there is no auth service, the account is
     * VOD-only or retries are used up. An FTV_USER failure counts as handled and returns true
     * after the migration broadcast; other failures are rethrown. With retryAfterFailOver false, a
     * successful re-login ends in FINISHED_BY_RETRY.
     */
    boolean retryWithSilentLogin(String retCode, boolean checkNetworkChange, HttpRequest originRequest, boolean forceSilentLogin) throws ServiceException
    {
        Logger.debug(tag, "retryWithSilentLogin() - retries: %d", retries);

        if (authManager == null || authManager.isVodOnly())
        {
            return false;
        }

        if (retries > 0)
        {
            Logger.debug(tag, "Triggering background authentication refresh, errorCode: %s", retCode);
            retries--;
            try
            {
                authManager.listQueueEvents();
                authManager.setReAuthenticationFlowRunning("retryWithSilentLogin");

                reAuthenticateUser(authManager, originRequest, checkNetworkChange, forceSilentLogin);

                authManager.setReAuthenticationFlowFinished("retryWithSilentLogin");

                if (checkNetworkChange)
                {
                    sendReLoginOnNetworkChangeBroadcast(true);
                }
            }
            catch (ServiceException e)
            {
                if (e.statusCode == StatusCode.FTV_USER)
                {
                    authManager.setReAuthenticationFlowFinished("retryWithSilentLogin - FTV migrated");
                    AuthUtils.INSTANCE.sendFtvMigrationBroadcast("retryWithSilentLogin");
                    return true;
                }
                else
                {
                    authManager.setReAuthenticationFlowFinished("retryWithSilentLogin");
                    Logger.error(tag, "caught exception: ", e);
                    throw e;
                }
            }

            if (retryAfterFailOver)
            {
                return true;
            }
            else
            {
                throw new ServiceException(StatusCode.FINISHED_BY_RETRY);
            }
        }
        else if (checkNetworkChange)
        {
            sendReLoginOnNetworkChangeBroadcast(false);
        }

        return false;
    }
}
