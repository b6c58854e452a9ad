/*
 * Registers a live play session with the live TV service and keeps it alive alongside a DCP stream
 * lock. Callers set playId and sessionId, then lock() checks for a valid DCP token and posts a
 * play request signed with a checksum. A successful post starts the base loop, which sends
 * postPlayHeartbeat every playHeartbeatIntervalMillis, and takes the DCP lock. An UNAUTHORIZED
 * post is retried once with refreshed auth data. releasePlay cancels a pending post, releases the
 * session and drops the DCP lock.
 */
package de.meldalio.entertaintv.services.concurrency;

import app.concurrency.ConcurrencyListener;
import app.core3.Callback;
import logging.Logger;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.LiveTvService;
import de.meldalio.entertaintv.services.definition.StreamConcurrencyService;
import de.meldalio.entertaintv.services.model.huawei.HuaweiPlayResponse;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.util.CryptoUtil;
import de.meldalio.entertaintv.services.util.ServiceTools;
import hu.sydator.commons.threading.Cancellable;

import java.util.concurrent.TimeUnit;

public class LiveConcurrencyManager extends DcpConcurrencyManager {

    private final AuthService authManager;
    private LiveTvService huaweiService;


    /**
     * The in-flight postPlay call, kept so a later lock() or releasePlay can cancel it; cleared
     * when the call answers.
     */
    private Cancellable pendingCall;
    private String encryptToken;
    private String cnonce;
    private String userId;
    private String deviceId;
    private long playHeartbeatIntervalMillis;
    private String playId;
    private String sessionId;


    public LiveConcurrencyManager(LiveTvService huaweiService, StreamConcurrencyService service, boolean checkConcurrency,
                                  String deviceId, AuthService authService, ConcurrencyListener listener) {
        super(service, checkConcurrency);

        this.huaweiService = huaweiService;
        this.deviceId = deviceId;
        this.listener = listener;
        this.authManager = authService;

        // Runs after authManager is assigned because it reads from it; the authentication must
        // already hold DT data.
        refreshAuthData();
    }

    private boolean hasPlaySession() {
        return playId != null && sessionId != null;
    }

    private static void onRegisterSuccess(HuaweiPlayResponse playResponse) {
        Logger.debug("DcpStreamConcurrencyManager", "liveTvService registerStream() SUCCESS");
    }

    private static void onRegisterHealed(HuaweiPlayResponse playResponse) {
        Logger.debug("DcpStreamConcurrencyManager", "liveTvService registerStream() healed and successful");
    }

    private void onHealFailure(ConcurrencyException e) {
        Logger.debug("DcpStreamConcurrencyManager", "liveTvService registerStream() healing failure");
        fail(e);
    }

    private void onRegisterError(ConcurrencyException e) {
        Logger.debug("DcpStreamConcurrencyManager", "liveTvService registerStream() error " + e);

        // Heals only once: auth data is refreshed and the post repeated, and a second failure goes
        // to fail through onHealFailure instead of back here.
        if (e.errorType == ConcurrencyException.ErrorType.UNAUTHORIZED) {

            Logger.debug("DcpStreamConcurrencyManager", "liveTvService registerStream() Error, try to heal\nRetry concurrency check with new auth Data");
            refreshAuthData();
            postPlay(LiveConcurrencyManager::onRegisterHealed, this::onHealFailure);

        } else {

            fail(e);
        }
    }

    private void onPostPlaySuccess(Callback<HuaweiPlayResponse> playResponse, HuaweiPlayResponse dcpResponse) {

        pendingCall = null;
        // Starts the play heartbeat loop and the DCP lock before handing the response to the
        // caller's callback.
        start();
        lockStream();
        playResponse.accept(dcpResponse);
    }

    private void onPostPlayError(Callback<ConcurrencyException> playResponse, ConcurrencyException e) {

        pendingCall = null;
        playResponse.accept(e);
    }

    private void onReleaseSuccess(Callback<Void> callback, Void p) {
        stop();
        if (callback != null) {
            callback.accept(null);
        }
    }

    private void postPlay(Callback<HuaweiPlayResponse> onSuccess, Callback<ConcurrencyException> onError) {
        // The checksum is built from the auth fields last read by refreshAuthData, which is why
        // the heal path refreshes them before posting again.
        pendingCall = huaweiService.async().postPlay(playId, sessionId, CryptoUtil.generateChecksum(deviceId, userId, encryptToken, cnonce, playId),
                (dcpResponse) -> this.onPostPlaySuccess(onSuccess, dcpResponse), (e) -> this.onPostPlayError(onError, e));
    }

    public String getPlayId() {
        return playId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    void refreshAuthData() {
        userId = authManager.getUserId();
        encryptToken = authManager.getAuthentication().getHuaweiDTAuthenticate().getEncryptToken();
        cnonce = authManager.getCnonce();
        // The DT authentication gives seconds; 300 becomes 300000 ms, which the base loop reads
        // through getHeartbeatInterval.
        playHeartbeatIntervalMillis = TimeUnit.SECONDS.toMillis(authManager.getAuthentication().getHuaweiDTAuthenticate().getPlayHeartbeatInterval());
    }

    @Override
    long getHeartbeatInterval() {
        return playHeartbeatIntervalMillis;
    }

    public void releasePlay(Callback<Void> callback) {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }

        // Without both playId and sessionId, nothing is sent and the callback is never called.
        if (hasPlaySession()) {
            huaweiService.async().postReleasePlaySession(playId, sessionId, p -> this.onReleaseSuccess(callback, p), e -> {
                // stop() is needed here because this class's fail() reports an error without
                // ending the heartbeat loop.
                stop();
                fail(e);
            });
            // The DCP lock is dropped right away, without waiting for the release answer.
            unlockStream();
        }
    }


    @Override
    protected void fail(ConcurrencyException e) {
        Logger.logThrowable(e);
        listener.onConcurrencyError(e);
    }

    @Override
    public void lock() {
        Sam3Tokens validDcpToken = null;
        try {
            validDcpToken = getValidDcpToken();
        } catch (ConcurrencyException e) {
            Logger.logException("DcpStreamConcurrencyManager", e);
        }

        // A missing token, a lookup that threw, or an expired token all end the call without
        // registering.
        if (validDcpToken == null || validDcpToken.isExpired()) {
            Logger.info("Dcp", "LiveConcurrencyManager -> registerStream() -> NOT EXECUTED, DCP token not available.");
            return;
        }

        Logger.debug("DcpStreamConcurrencyManager", "registerStream() isActive= " + running);

        // Cancels an earlier post still in flight, so only the newest registration answers.
        if (pendingCall != null) {
            pendingCall.cancel();
            ServiceTools.printStackTrace("DcpStreamConcurrencyManager", "registerStream() already started, postponing the old one");
        }

        if (!hasPlaySession()) {
            return;
        }

        postPlay(LiveConcurrencyManager::onRegisterSuccess, this::onRegisterError);
    }

    @Override
    public void heartbeat() {
        if (hasPlaySession()) {
            huaweiService.async().postPlayHeartbeat(playId, sessionId, null, this::fail);
        }
    }

    @Override
    public void unlock() {
        releasePlay(null);
    }
}
