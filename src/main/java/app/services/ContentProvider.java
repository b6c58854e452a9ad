package app.services;

import de.meldalio.entertaintv.smartphone.service.model.control.MaintenanceMode;

/**
 * The maintenance schedule, reloaded from the configuration service while started.
 * ServiceLocator.contentProvider holds it; MaintenanceModeChecker implements it.
 */
public interface ContentProvider {

    void setMaintenanceMode(MaintenanceMode maintenanceMode);

    void start();

    void stop();
}
