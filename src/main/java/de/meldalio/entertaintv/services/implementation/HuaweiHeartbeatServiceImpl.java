/*
 * Polls the backend heartbeat endpoint on a repeating schedule, persists the latest response, and
 * turns differences between the previous and the current heartbeat into local broadcasts. call
 * compares the stored heartbeat with the freshly fetched one, which callHeartbeat has already
 * saved, and then adopts the server's next call interval as repeatTime. start, stop and a
 * login-state receiver keep the repeating task running only while the user is logged in, sharing
 * the isStarted flag so the inherited task is started once. The serviceInAction flag keeps runs
 * from the schedule and from triggerAsync from overlapping.
 */
package de.meldalio.entertaintv.services.implementation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import app.core3.Callback;
import app.core3.SessionApplication;
import app.storage.ObjectFileStore;

import logging.Logger;

import de.meldalio.entertaintv.services.RepeatingTask;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.HeartbeatService;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.huawei.Heartbeat;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.Utils;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import rest.HttpRequest;

import lombok.SneakyThrows;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class HuaweiHeartbeatServiceImpl extends RepeatingTask implements HeartbeatService {

    private static final String TAG = HuaweiHeartbeatServiceImpl.class.getSimpleName();
    /**
     * Name of the file that ObjectFileStore uses to persist the last heartbeat across app
     * restarts; getLastHeartbeat reads it back.
     */
    private static final String FILE_HEARTBIT = "FILE_HEARTBIT";
    private static final String PATH_GET_HEART_BIT = "/EPG/JSON/HeartBit";
    /**
     * PVR version comparisons in call run at most once per this window, which is 30 000 ms of
     * elapsedRealtime.
     */
    private static final long MIN_PVR_CHECK_FREQUENCY = TimeUnit.SECONDS.toMillis(30L);
    private final AuthService authManager;
    private Heartbeat heartbeat;
    /**
     * Only used to label the log line in callHeartbeat. call sets it to false just before its own
     * request, and callHeartbeat sets it back to true after a successful one, so it stays false if
     * the request throws.
     */
    private boolean triggeredExternally = true;
    private long lastPvrCheck;
    private boolean serviceInAction;
    private boolean isStarted;

    /**
     * Reacts to the login-state broadcasts registered in start. It calls the superclass start and
     * stop directly rather than this class's methods, so the receiver stays registered and can
     * restart the task after a later login.
     */
    private final BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets the inherited lastCalled before deciding whether to start or stop.
            lastCalled = 0;
            // Starting needs both a login and a valid authentication object; any other state stops
            // the task.
            if (authManager.isLoggedIn() && authManager.hasValidAuthenticationObject()) {
                if (!isStarted) {
                    Logger.debug(TAG, "loginStateReceiver -> service not started, starting it.");
                    HuaweiHeartbeatServiceImpl.super.start();
                    isStarted = true;
                }
            } else {
                HuaweiHeartbeatServiceImpl.super.stop();
                isStarted = false;
            }
        }
    };

    public HuaweiHeartbeatServiceImpl(AuthService authService) {
        super(TimeUnit.MINUTES.toMillis(15));
        this.authManager = authService;
        // Restores the heartbeat persisted by an earlier run. When one exists, its next call
        // interval replaces the 15-minute default, so the schedule resumes at the server's pace.
        this.heartbeat = getLastHeartbeat();

        if(heartbeat != null) {
            this.repeatTime = heartbeat.getNextcallinterval();
        }
    }

    @Override
    public void call(boolean fromService) throws ServiceException {
        // The flag is checked and set under the lock, so a second concurrent call returns at once
        // without an error instead of waiting.
        synchronized (this) {
            if(serviceInAction) {
                Logger.debug(TAG, "call(%b) is already running, aborting!", fromService);
                return;
            }
            serviceInAction = true;
        }

        boolean foundChange = false;

        try {
            // The authentication is read before waiting for any automatic login, and the null
            // check below uses that earlier value.
            Authentication authB4Call = authManager.getAuthentication();
            authManager.checkAndWaitForAnyAutomaticLogin();
            if (authB4Call == null) {
                throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
            }

            // Captured before callHeartbeat runs, because callHeartbeat overwrites the heartbeat
            // field with the new response.
            final Heartbeat previousHeartbeat = heartbeat;

            triggeredExternally = false;
            final Heartbeat currentHeartbeat = callHeartbeat();

            // With no earlier heartbeat there is nothing to compare, so only the interval is
            // adopted and the received and opt broadcasts are sent; no change broadcasts go out on
            // this first run.
            if (previousHeartbeat == null) {
                repeatTime = currentHeartbeat.getNextcallinterval();
                broadcast("broadcast.heartbeat.received");
                broadcast("broadcast.opt.change");
                return;
            }

            // Each field that differs from the previous heartbeat sends its own broadcast. The
            // return values are not folded into foundChange, which covers only PVR data.
            checkForChange("broadcast.usergroup.change", previousHeartbeat.getUsergroup(), currentHeartbeat.getUsergroup());
            checkForChange("broadcast.channelversion.change", previousHeartbeat.getChannelversion(), currentHeartbeat.getChannelversion());
            checkForChange("broadcast.personalchannel.noversion.change", previousHeartbeat.getPersonalChannelNoVersion(), currentHeartbeat.getPersonalChannelNoVersion());
            checkForChange("broadcast.hashcode.change", previousHeartbeat.getChannelHashCode(), currentHeartbeat.getChannelHashCode());
            checkForChange("broadcast.favorite.version.change", previousHeartbeat.getFavoversion(), currentHeartbeat.getFavoversion());
            checkForChange("broadcast.app.restart", previousHeartbeat.getUserGroupVersion(), currentHeartbeat.getUserGroupVersion());
            checkForChange("broadcast.query.dfcc", previousHeartbeat.getDFCCVersion(), currentHeartbeat.getDFCCVersion());
            checkForChange("broadcast.npvr.bookmark.updated", previousHeartbeat.getBookmarkversion(), currentHeartbeat.getBookmarkversion());
            checkForChange("broadcast.terminal.config.version.change", previousHeartbeat.getTerminalSelfConfigVersion(), currentHeartbeat.getTerminalSelfConfigVersion());

            final long now = SystemClock.elapsedRealtime();
            // Example: with lastPvrCheck 60 000 and now 100 000, the gap of 40 000 exceeds 30 000,
            // so the check runs and lastPvrCheck becomes 100 000. A call at 120 000 gives a gap of
            // 20 000 and skips every PVR comparison.
            final boolean runDelayedPvrCheck = now - lastPvrCheck > MIN_PVR_CHECK_FREQUENCY;
            if(runDelayedPvrCheck) {
                lastPvrCheck = now;
                foundChange |= !Objects.equals(previousHeartbeat.getPvrversion(), currentHeartbeat.getPvrversion());
            }

            // The comparisons are chained so that each later one runs only if every earlier one
            // found no difference; one difference is enough for the single pvr.updated broadcast.
            if(!foundChange && runDelayedPvrCheck) {
                foundChange |= !Objects.equals(previousHeartbeat.getRemotepvrversion(), currentHeartbeat.getRemotepvrversion());
                if(!foundChange) {
                    foundChange |= !Objects.equals(previousHeartbeat.getPvrDataVersion(), currentHeartbeat.getPvrDataVersion());
                    if (!foundChange) {
                        Map<String, String> previousVersions = previousHeartbeat.getPersonalDataVersionsAsSingleMap();
                        Map<String, String> currentVersions = currentHeartbeat.getPersonalDataVersionsAsSingleMap();

                        // Only these four keys of the merged personal data versions are compared;
                        // a key missing on both sides counts as equal.
                        foundChange |= !Objects.equals(previousVersions.get("NPVR"), currentVersions.get("NPVR"))
                                || !Objects.equals(previousVersions.get("PVR"), currentVersions.get("PVR"))
                                || !Objects.equals(previousVersions.get("SERIESNPVR"), currentVersions.get("SERIESNPVR"))
                                || !Objects.equals(previousVersions.get("SERIESPVR"), currentVersions.get("SERIESPVR"));
                    }
                }
            }

            if(foundChange) {
                broadcast("broadcast.pvr.updated");
            }

            // Shared tail for every run after the first; the same two broadcasts as in the
            // first-run branch follow any change broadcasts.
            repeatTime = currentHeartbeat.getNextcallinterval();
            broadcast("broadcast.heartbeat.received");
            broadcast("broadcast.opt.change");
        } finally {
            // Runs on every exit, including the early first-heartbeat return and exceptions, so a
            // failed run never blocks the next call.
            synchronized (this) {
                serviceInAction = false;
            }
        }
    }

    private void broadcast(final String action) {
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent(action));
    }

    @Override
    @SneakyThrows
    public Heartbeat callHeartbeat() {
        Logger.debug(TAG, "callHeartbeat() - triggered" + (triggeredExternally ? " externally" : " from service"));

        final JsonObject request = new JsonObject();
        // The body carries only the user id; the response passes the EPG response checker before
        // it is parsed into a Heartbeat.
        request.addProperty("userid", authManager.getUserId());

        Heartbeat newHeartbeat = Utils.getRestClient(authManager.getInit().getEpgHttpsUrl() + PATH_GET_HEART_BIT, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(request.toString())
                .header("Content-Type", "application/json")
                .process(new EpgResponseChecker(this, authManager))
                .process(new VsonParser<Heartbeat>() {
                });

        // Saving here rather than in call means a direct caller of callHeartbeat also updates the
        // in-memory and persisted heartbeat.
        saveLastHeartbeat(newHeartbeat);
        triggeredExternally = true;

        return newHeartbeat;
    }

    /**
     * Updates the in-memory copy and writes it to the file store, which the constructor and
     * getLastHeartbeat read from.
     */
    private void saveLastHeartbeat(Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
        ObjectFileStore.writeObject(SessionApplication.getAppContext(), heartbeat, FILE_HEARTBIT);
    }

    @Override
    public Heartbeat getLastHeartbeat() {
        // Falls back to the persisted copy only when nothing is held in memory.
        if (heartbeat == null) {
            heartbeat = (Heartbeat) ObjectFileStore.readObject(SessionApplication.getAppContext(), FILE_HEARTBIT);
        }
        return heartbeat;
    }

    @Override
    public void start() {
        if(isStarted) {
            return;
        }

        // Only a logged-in user starts the task, but the receiver is registered either way so that
        // a later login broadcast can start it.
        if (authManager.isLoggedIn() && !isStarted) {
            super.start();
            isStarted = true;
        }

        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).registerReceiver(loginStateReceiver, new IntentFilter("broadcast.login.state.changed"));
    }

    @Override
    public void stop() {
        // The receiver is removed as well, so after stop only an explicit start brings the task
        // back.
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).unregisterReceiver(loginStateReceiver);
        super.stop();
        isStarted = false;
    }

    @Override
    public Cancellable triggerAsync(Callback<Void> callback, Callback<ServiceException> errorCallback) {
        // Runs call(false) on a CallbackTask and returns its cancellable handle; the false
        // argument only changes call's log message.
        return new CallbackTask<Void, ServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... params) throws ServiceException {
                HuaweiHeartbeatServiceImpl.this.call(false);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Null-safe comparison: two nulls count as equal, while a null against a value counts as a
     * change that is logged and broadcast.
     */
    private boolean checkForChange(String broadcastAction, String sourceA, String sourceB) {
        boolean changed = !Objects.equals(sourceA, sourceB);
        if(changed) {
            Logger.debug(TAG, "Sending broadcast: " + broadcastAction);
            broadcast(broadcastAction);
        }

        return changed;
    }

    private boolean checkForChange(String broadcastAction, boolean sourceA, boolean sourceB) {
        boolean changed = sourceA == sourceB;
        if(changed) {
            broadcast(broadcastAction);
        }

        return changed;
    }
}
