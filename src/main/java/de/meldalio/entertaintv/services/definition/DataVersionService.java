package de.meldalio.entertaintv.services.definition;

/**
 * Service to handle data version of various data within Huawei API.
 */
public interface DataVersionService {

    /**
     * Start service
     */
    void start();

    /**
     * Stop service
     */
    void stop();


}
