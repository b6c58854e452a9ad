/*
 * Periodically fetches a maintenance schedule as JSON, keeps it in memory and in a file store, and
 * adjusts its own repeat interval from it. RepeatingTask calls call, which loads through the
 * clock's content loader, parses with Gson, stores the result and then runs scheduleRecheck.
 * scheduleRecheck broadcasts maintenance on or off and picks the next delay: the end of the
 * current maintenance plus 5 s, or the next start plus 5 s when that is under two hours, otherwise
 * two hours. getMaintenanceMode fills the field from storage when it is empty, so the last
 * schedule survives a restart.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import app.services.ContentProvider;

import android.content.Intent;

import app.core3.HashUtils;
import app.core3.SessionApplication;

import com.google.gson.Gson;

import de.meldalio.entertaintv.services.RepeatingTask;
import de.meldalio.entertaintv.smartphone.service.model.control.MaintenanceMode;

import logging.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import content.JsonLoader;

import app.storage.ObjectFileStore;

public class MaintenanceModeChecker extends RepeatingTask implements ContentProvider {

    private static final String logTag = MaintenanceModeChecker.class.getSimpleName();

    /**
     * The storage key is an MD5 hash of a fixed name. It is shared by every read and write in this
     * class.
     */
    private static final String modeKey = HashUtils.md5("MAINTENANCE_MODE");

    private MaintenanceMode maintenanceMode;

    /**
     * Supplies both the current time through now() and the content loader used to fetch the
     * schedule.
     */
    private JsonLoader clock;

    public MaintenanceModeChecker(JsonLoader clock) {
        // Default period of 7,200,000 ms, which scheduleRecheck also falls back to.
        super(1000 * 60 * 60 * 2); // 2 hours
        this.clock = clock;
    }

    private void scheduleRecheck() {
        // With no schedule in memory or storage, repeatTime is left as it is and no broadcast is
        // sent.
        if (getMaintenanceMode() == null) {
            return;
        }
        // The default is restored on every pass so that a delay shortened on an earlier pass does
        // not stay in force.
        this.repeatTime = 1000 * 60 * 60 * 2;

        MaintenanceMode maintenanceMode = getMaintenanceMode();
        // currently in maintenance mode?
        if (maintenanceMode.isInMaintenance(clock.now())) {
            // Waits until the end plus a 5 s margin. Example: an end 10 minutes from now gives
            // 600,000 + 5,000 = 605,000 ms. The logged value is this delay in ms, not a date.
            repeatTime = maintenanceMode.getEndDate().getTime() - clock.now() + 5000;
            Logger.info(logTag, "Maintenance mode till: " + repeatTime);
            LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("broadcast.maintenance.mode.on"));
        } else if (!maintenanceMode.isEnabled() || maintenanceMode.getStartDate() == null) {
            Logger.info(logTag, "Maintenance mode not enabled. Rechecking in: " + repeatTime);
            LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("broadcast.maintenance.mode.off"));
        } else {
            // compute when next maintenance
            long nextMaintenance = maintenanceMode.getStartDate().getTime() - clock.now() + 5000;
            if (0 < nextMaintenance) {
                if (nextMaintenance < 1000 * 60 * 60 * 2) {
                    repeatTime = nextMaintenance;
                    Logger.info(logTag, "Maintenance closer than recheck period, scheduling directly: " + nextMaintenance);
                } else {
                    Logger.info(logTag, "Next maintenance in:" + nextMaintenance);
                }
            } else {
                Logger.info(logTag, "No upcoming scheduled maintenance.");
            }
            LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("broadcast.maintenance.mode.off"));
        }
    }

    @Override
    public void setMaintenanceMode(MaintenanceMode maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
        // The new value is saved before start(), so start() schedules and broadcasts from it.
        ObjectFileStore.writeObject(SessionApplication.getAppContext(), maintenanceMode, modeKey);
        start();
    }

    @Override
    protected void call(boolean finished) {
        try {
            String json = clock.getContentLoader().loadJson(SessionApplication.getAppContext(), "maintenanceMode").toString();
            this.maintenanceMode = new Gson().fromJson(json, MaintenanceMode.class);
            ObjectFileStore.writeObject(SessionApplication.getAppContext(), maintenanceMode, modeKey);
        } catch (Exception e) {
            Logger.logException(e);
        }
        scheduleRecheck();
    }

    public MaintenanceMode getMaintenanceMode() {
        if (this.maintenanceMode == null) {
            // Stays null if storage holds nothing under the key.
            this.maintenanceMode = (MaintenanceMode) ObjectFileStore.readObject(SessionApplication.getAppContext(), modeKey);
        }
        return maintenanceMode;
    }

    @Override
    public void start() {
        // When shouldRunImmediately() is false, the stored schedule sets repeatTime and the on or
        // off broadcast is sent before super.start() runs.
        if (!shouldRunImmediately()) {
            scheduleRecheck();
        }
        super.start();
    }
}
