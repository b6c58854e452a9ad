/*
 * Manages playback stream locks against a stream management REST endpoint: it locks a stream,
 * keeps the lock alive with heartbeats, unlocks it and lists terminals. Each of these works both
 * synchronously and through callback tasks that wrap the synchronous methods. Every request is
 * built from the base url given to initUrl plus a path, so initUrl has to be called before any
 * request. Each request carries a terminal id header and, when an authentication exists, a bearer
 * token from getValidDcpToken, which renews the cached "dcp" token when it is missing or expired.
 * Failed responses are turned into a ConcurrencyException by checkErrorResponse and thrown, and a
 * fetched terminal list is reused for five seconds.
 */
package de.meldalio.entertaintv.services.implementation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.StreamConcurrencyService;
import de.meldalio.entertaintv.services.model.exception.TokenExpiredException;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.HeartbeatResponse;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.LockResponse;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.StreamMgmErrorResponse;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.Terminal;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.util.Utils;

import rest.HttpRequest;
import rest.HttpResponse;

import app.core3.Callback;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import logging.Logger;

import time.Clock;

import java.util.List;

public class DcpStreamManagementServiceImpl implements StreamConcurrencyService,StreamConcurrencyService.StreamConcurrencyAsync {

    private static final String TAG = DcpStreamManagementServiceImpl.class.getCanonicalName();

    /**
     * Source of the "dcp" tokens and of the authentication state that decides whether an
     * Authorization header is sent.
     */
    AuthService authManager;

    /**
     * Last successfully fetched terminal list; null until the first successful fetch, and replaced
     * only by a later successful one.
     */
    private List<Terminal> terminalsCache;
    private final static long DEVICE_CALL_INTERVAL = 5000; // ms
    /**
     * Clock time of the last successful terminal fetch; it is zero until then and is never set by
     * a failed call.
     */
    private long lastDeviceListCall;

    private static final String LOCK_PATH = "/streams";
    private static final String TERMINAL_LIST_PATH = "/terminals";

    /**
     * The {streamId} placeholder is replaced with the lock id before the request is sent, and the
     * unlock path below works the same way.
     */
    private static final String HEART_BEAT_PATH = "/streams/{streamId}";
    private static final String UNLOCK_PATH = "/streams/{streamId}";


    private String url; // set through initUrl


    public DcpStreamManagementServiceImpl(AuthService authManager) {
        this.authManager = authManager;
    }


    /**
     * When getAuthentication returns null, the request goes out with no Authorization header.
     * Otherwise, a token that cannot be obtained makes getValidDcpToken throw, and that exception
     * ends the call.
     */
    private void addAuthorizationHeader(HttpRequest request) throws ConcurrencyException {
        if(authManager.getAuthentication()!=null) {
            Sam3Tokens dcpTokens = getValidDcpToken();
            request.setHeader("Authorization", "Bearer " + dcpTokens.getAccessToken());
        }
    }

    /**
     * The terminal header is set first; if adding the token then throws, the exception propagates
     * and the request is never executed.
     */
    private void addHeaders(HttpRequest request) throws ConcurrencyException {
        addTerminalHeader(request);
        addAuthorizationHeader(request);
    }

    private void addTerminalHeader(HttpRequest request) {
        request.setHeader("X-Terminal-ID", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()));
    }


    @Override
    public StreamConcurrencyAsync async() {
        // The async view is this same object, so its methods run the synchronous methods of this
        // instance and share its terminal cache.
        return this;
    }

    /**
     * Builds the exception but does not throw it; each caller throws what it gets back. A 400 maps
     * by body code: TOO_MANY_STREAMS becomes the stream limit error, the three terminal or check
     * codes become invalid parameters, and any other code falls through to invalid response. A 403
     * becomes a token expired error, and every other status becomes invalid response. For example,
     * a 400 with code "OTHER" ends as invalid response.
     */
    ConcurrencyException checkErrorResponse(HttpResponse httpResponse){
        if(httpResponse.getStatusCode()==400){
            // the error body carries a code that tells the cause
            StreamMgmErrorResponse errorResponse = new Gson().fromJson(httpResponse.getBody(), StreamMgmErrorResponse.class);
            // A null body object or a null code is turned into "" because a switch on a null
            // String throws a NullPointerException.
            String errorCode = errorResponse != null && errorResponse.code != null ? errorResponse.code : "";
            switch (errorCode){
                case "TOO_MANY_STREAMS":
                    return new ConcurrencyException(ConcurrencyException.ErrorType.DCP_STREAM_LIMIT_REACHED);
                case "MISSING_TERMINAL_ID":
                case "INVALID_TERMINAL_ID":
                case "CONDITIONAL_CHECK_FAILED":
                    return new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL,
                            new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS));
            }
        }else if(httpResponse.getStatusCode()==403){
            return new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL,
                    new TokenExpiredException());
        }
        return new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL,
                new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE));
    }

    @Override
    public synchronized List<Terminal> getTerminals() throws ConcurrencyException {
        Logger.debug(TAG,"getTerminals()");
        // A cached list is reused only while the window is open. For example, after a fetch at
        // 10000 ms, a call at 14000 ms returns the cache because 4000 is below 5000, while a call
        // at 15000 ms fetches again.
        if(terminalsCache !=null && isDeviceCallTimeLimitActive()){
            return terminalsCache;
        }
        HttpRequest httpRequest = Utils.getRestClient(url+TERMINAL_LIST_PATH)
                .setHeader("Content-Type", "application/json")
                .setMethod(HttpRequest.HttpMethod.GET);
        addHeaders(httpRequest);

        HttpResponse httpResponse = httpRequest.execute();
        if(!httpResponse.isSuccessful()){
            throw checkErrorResponse(httpResponse);
        }else{
            // The anonymous TypeToken subclass keeps the element type, so Gson builds Terminal
            // objects instead of generic maps.
            List<Terminal> terminalList = new Gson().fromJson(httpResponse.getBody(),
                    new TypeToken<List<Terminal>>(){}.getType());
            Logger.debug(TAG,"getTerminals OK"+httpResponse.getBody());
            // The timestamp and the cache are updated only on this success path, so a failed fetch
            // never restarts the window.
            lastDeviceListCall = Clock.getInstance().getCurrentTimeMillis();
            terminalsCache = terminalList;
            return terminalList;
        }
    }

    @Override
    public Sam3Tokens getValidDcpToken() throws ConcurrencyException {

        // A token that is still valid is reused without a network call.
        Sam3Tokens dcpToken = authManager.getCachedToken("dcp");

        if (dcpToken == null || dcpToken.isExpired()) {
            // Cleared first so that an expired token is never returned if renewal throws.
            dcpToken = null;
            try {
                // Any exception from renewal is swallowed, so a renewal failure and a null result
                // both end in the same token expired error below.
                dcpToken = authManager.getTokens("dcp", authManager.getInit(), true, true);
                Logger.debug(TAG, "Sam3 DCP accessToken renewed");
            } catch (Exception e) {
                // a failed renewal leaves the token null and is reported below
            }
        } else {
            Logger.debug(TAG, "SAM3 DCP accessToken was already valid");
        }

        // Without a token the caller gets a token expired error
        if (dcpToken == null) {
            Logger.error(TAG, "SAM3 DCP AccessToken IS null after renewal");
            throw new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL, new TokenExpiredException());
        }else{
            return dcpToken;
        }
    }

    @Override
    public void initUrl(String url) {
        this.url = url;
        Logger.info("streamMgmUrl: "+this.url);
    }

    /**
     * True while less than 5000 ms have passed since the last successful terminal fetch.
     * getTerminals also requires a non-null cache, so this check alone never returns a list.
     */
    public boolean isDeviceCallTimeLimitActive(){
        return Clock.getInstance().getCurrentTimeMillis()-
                lastDeviceListCall<DEVICE_CALL_INTERVAL;
    }

    /**
     * Sends a POST with no body; a successful response body is parsed into a LockResponse.
     */
    public LockResponse lockStream() throws ConcurrencyException {

        HttpRequest httpRequest = Utils.getRestClient(url+LOCK_PATH)
                .setHeader("Content-Type","application/json")
                .setMethod(HttpRequest.HttpMethod.POST);
        addHeaders(httpRequest);

        HttpResponse httpResponse = httpRequest.execute();
        if(!httpResponse.isSuccessful()){
            Logger.error(TAG,"lockStream error"+httpResponse.getStatusCode());
            throw checkErrorResponse(httpResponse);
        }else{
            LockResponse delocalized = new Gson().fromJson(httpResponse.getBody(),
                    LockResponse.class);
            return delocalized;
        }
    }

    public HeartbeatResponse sendHeartbeat(String streamLockId) throws ConcurrencyException {
        // The lock id is put into the path as given, with no encoding. A null id makes
        // String.replace throw a NullPointerException before any request is made.
        HttpRequest httpRequest =
                Utils.getRestClient(url+HEART_BEAT_PATH.replace("{streamId}",streamLockId))
                .setHeader("Content-Type","application/json")
                .setMethod(HttpRequest.HttpMethod.PUT);

        addHeaders(httpRequest);
        HttpResponse httpResponse = httpRequest.execute();

        if(!httpResponse.isSuccessful()){
            Logger.error(TAG,"sendHeartbeat NOK");
            throw checkErrorResponse(httpResponse);
        }{
            // Reached only on success, because every failure has already thrown.
            Logger.debug(TAG,"sendHeartbeat OK");
            return new Gson().fromJson(httpResponse.getBody(),HeartbeatResponse.class);
        }

    }

    /**
     * Sends a DELETE for the given lock and returns nothing on success.
     */
    public void unlockStream(String streamLockId) throws ConcurrencyException {
        HttpRequest httpRequest =
                Utils.getRestClient(url+UNLOCK_PATH.replace("{streamId}",streamLockId))
                .setHeader("Content-Type","application/json")
                .setMethod(HttpRequest.HttpMethod.DELETE);

        addHeaders(httpRequest);
        HttpResponse httpResponse = httpRequest.execute();

        if(!httpResponse.isSuccessful()){
            throw checkErrorResponse(httpResponse);
        }{
            Logger.debug(TAG,"unlockStreamOK");
        }
    }



    /**
     * Each async method hands both callbacks to a CallbackTask whose call runs the matching
     * synchronous method, then returns the Cancellable from executeAndReturn.
     */
    @Override
    public Cancellable unlockStream(final String streamLockId, Callback<Void>callback,
                                        Callback<ConcurrencyException> errorCallback) {
        CallbackTask<Void, ConcurrencyException> task = new CallbackTask<Void, ConcurrencyException>(callback, errorCallback) {
            @Override
            public Void call(Void... params) throws ConcurrencyException {
                unlockStream(streamLockId);
                // Void has no instance, so null is the only value the task can return.
                return null;
            }
        };

        return task.executeAndReturn();
    }

    @Override
    public Cancellable lockStream(Callback<LockResponse> callback, Callback<ConcurrencyException>
            errorCallback) {
        CallbackTask<LockResponse, ConcurrencyException> task = new CallbackTask<LockResponse,
                ConcurrencyException>(callback, errorCallback) {
            @Override
            public LockResponse call(Void... params) throws ConcurrencyException {
                return lockStream();
            }
        };

        return task.executeAndReturn();
    }

    @Override
    public Cancellable sendHeartbeat(final String streamLockId, Callback<HeartbeatResponse>
            callback, Callback<ConcurrencyException> errorCallback) {
        CallbackTask<HeartbeatResponse, ConcurrencyException> task = new CallbackTask<HeartbeatResponse,
                ConcurrencyException>(callback, errorCallback) {
            @Override
            public HeartbeatResponse call(Void... params) throws ConcurrencyException {
                return sendHeartbeat(streamLockId);
            }
        };

        return task.executeAndReturn();
    }

    @Override
    public Cancellable getTerminals(Callback<List<Terminal>> callback, Callback<ConcurrencyException>
            errorCallback) {
        CallbackTask<List<Terminal>, ConcurrencyException> task = new CallbackTask<List<Terminal>,
                ConcurrencyException>(callback, errorCallback) {
            @Override
            public List<Terminal> call(Void... params) throws ConcurrencyException {
                // Goes through the synchronized getTerminals, so async callers get the same
                // five-second cache.
                return getTerminals();
            }
        };

        return task.executeAndReturn();
    }

}
