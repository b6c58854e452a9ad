package app.services;

import app.model.ConfigTable;

import de.meldalio.entertaintv.sqm.SqmServiceException;

/**
 * The SQM (TR-069) configuration: fetched from the management servers, or read from the encrypted
 * cache of their URLs.
 */
public interface ConfigService {

    ConfigTable getParsedConfig();

    void setCredentials(String authUser, String authPassword);

    boolean fetchFromUrls(String endpoint, String serialNumber);

    boolean loadCache(String serverURL);

    boolean fetchConfig(String serverURL, String endpoint, String serialNumber) throws SqmServiceException;
}
