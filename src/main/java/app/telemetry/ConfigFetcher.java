/*
 * Retrieves device configuration in two stages over three-step XML POST exchanges. fetchConfig
 * asks a bootstrap server for a list of server URLs, and fetchFromUrls then asks those servers in
 * order for the parameter table that getParsedConfig returns. The URL list is shared state in
 * serverUrls. It is saved in an encrypted file cache tagged with the bootstrap server, and
 * loadCache can restore it in place of calling fetchConfig. setCredentials must run before any
 * fetch, because every request builds its digest Authorization header from the stored user and
 * password.
 */
package app.telemetry;

import app.model.CachedServerConfig;
import app.model.ConfigTable;

import android.content.Context;
import android.text.TextUtils;

import app.core2.ApiClientUtils;
import app.core2.DeviceUtils;
import app.core3.SessionApplication;
import logging.Logger;
import app.services.ConfigService;
import app.storage.ObjectFileStore;

import de.meldalio.entertaintv.sqm.SqmServiceException;

import rest.HttpRequest;
import rest.HttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigFetcher implements ConfigService {

    private static final String LOG_TAG = "a";
    private String authUser;
    private String authPassword;
    /**
     * Passed to every HttpRequest this class builds, so changing it alters logging for all steps
     * of both exchanges.
     */
    private HttpRequest.LogLevel logLevel = HttpRequest.LogLevel.VERBOSE;
    /**
     * Ordered candidate servers, filled by fetchConfig or restored by loadCache and read by
     * fetchFromUrls; while it is empty, fetchFromUrls returns false at once.
     */
    private List<String> serverUrls = new ArrayList<String>();
    /**
     * Holds the table from the latest requestConfig; it starts empty and becomes null when a
     * step-2 reply is empty or begins with an HTML head.
     */
    private ConfigTable parsedConfig = new ConfigTable();

    /**
     * Empty bodies and replies beginning with an HTML head, such as an error page, yield null
     * rather than a table.
     */
    private ConfigTable parseMap(String response) {
        if (!TextUtils.isEmpty(response) && !response.startsWith("<html><head>")) {
            return DeviceUtils.parseTr069Parameters(response);
        } else {
            return null;
        }
    }

    /**
     * Orders the URLs found in a step-2 reply: the Device.ManagementServer.URL value first, then
     * URLBackup, then every other non-empty value in the map's iteration order. Keys are compared
     * without case and entries with empty values are skipped. For URL=A, URLBackup=B and one other
     * key holding C, the result is [A, B, C]; an empty or HTML reply gives an empty list, not
     * null.
     */
    private List<String> extractUrls(String response) {
        String main = null;
        String backup = null;
        List<String> others = new ArrayList<String>();

        if (!TextUtils.isEmpty(response) && !response.startsWith("<html><head>")) {
            Map<String, String> answers = DeviceUtils.parseTr069Parameters(response);

            for (Map.Entry<String, String> answer : answers.entrySet()) {
                if (answer != null && !TextUtils.isEmpty(answer.getValue())) {
                    Logger.debug(LOG_TAG, "Available url for TMU [" + answer.getKey() + "]: " + answer.getValue());
                    if (answer.getKey().equalsIgnoreCase("Device.ManagementServer.URL")) {
                        main = answer.getValue();
                    } else if (answer.getKey().equalsIgnoreCase("Device.ManagementServer.URLBackup")) {
                        backup = answer.getValue();
                    } else {
                        others.add(answer.getValue());
                    }
                }
            }
        }
        List<String> urls = new ArrayList<String>();

        if (main != null) {
            urls.add(main);
        }

        if (backup != null) {
            urls.add(backup);
        }

        urls.addAll(others);

        return urls;
    }

    private CachedServerConfig loadCachedConfig(String url) {
        Context context = SessionApplication.getAppContext();
        // The key is the MD5 hex of "S" plus the package name, and saveCachedConfig derives it the
        // same way, so the two must be changed together to read back what was written.
        String encryptionKey = "S" + context.getPackageName();
        encryptionKey = DeviceUtils.md5Hex(encryptionKey);
        CachedServerConfig config = ObjectFileStore.readEncryptedObject(context, "Tmc_Config_Cache", encryptionKey);

        // a cache written for another server is dropped
        if (config != null && !config.getServerUrl().equals(url)) {
            ObjectFileStore.delete(context, "Tmc_Config_Cache");

            return null;
        }

        return config;
    }

    /**
     * Runs the same three POSTs as fetchConfig against one server, but parses the step-2 reply
     * into parsedConfig instead of extracting URLs. The step-1 reply is not read and the step-3
     * reply is only logged. Returns true only when the table has at least one entry; parsedConfig
     * is overwritten either way, so a failed attempt leaves it null or empty.
     */
    private boolean requestConfig(String serverURL, String endpoint, String serialNumber) throws SqmServiceException {

        // One Authorization value is built per server and reused for all three steps.
        String authResponse = ApiClientUtils.buildDigestAuthorization(serverURL, authUser, authPassword, null);

        new HttpRequest(serverURL)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody(ApiClientUtils.buildTr069Step1Xml(endpoint, serialNumber))
                .addHeader("Content-Type", "text/xml; charset=utf-8")
                .addHeader("Authorization", authResponse)
                .setLogLevel(this.logLevel)
                .execute(new ErrorResponseInterceptor(this, authUser, authPassword));

        this.parsedConfig = parseMap(new HttpRequest(serverURL)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody("")
                .addHeader("Authorization", authResponse)
                .setLogLevel(this.logLevel)
                .execute(new ErrorResponseInterceptor(this, authUser, authPassword))
                .getBody());

        HttpResponse response = new HttpRequest(serverURL)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody(ApiClientUtils.buildTr069Step3Xml())
                .addHeader("Content-Type", "text/xml; charset=utf-8")
                .addHeader("Authorization", authResponse)
                .setLogLevel(this.logLevel)
                .execute(new ErrorResponseInterceptor(this, authUser, authPassword));

        Logger.debug(LOG_TAG, "step2response: " + response.getBody());

        return this.parsedConfig != null && !this.parsedConfig.isEmpty();
    }

    private void saveCachedConfig(CachedServerConfig config) {
        Context context = SessionApplication.getAppContext();
        String encryptionKey = "S" + context.getPackageName();
        encryptionKey = DeviceUtils.md5Hex(encryptionKey);
        ObjectFileStore.writeEncryptedObject(context, config, "Tmc_Config_Cache", encryptionKey);
    }

    @Override
    public ConfigTable getParsedConfig() {
        return this.parsedConfig;
    }

    @Override
    public void setCredentials(String authUser, String authPassword) {
        this.authUser = authUser;
        this.authPassword = authPassword;
    }

    /**
     * Tries each server in list order and stops at the first that yields a non-empty table. A
     * SqmServiceException from one server is logged and the next is tried; false when the list is
     * empty or no server succeeds.
     */
    @Override
    public boolean fetchFromUrls(String endpoint, String serialNumber) {
        if (this.serverUrls.isEmpty()) {
            return false;
        }

        for (String serverUrl: this.serverUrls) {
            try {
                if (requestConfig(serverUrl, endpoint, serialNumber)) {
                    return true;
                }
            } catch (SqmServiceException e) {
                Logger.logException(e);
            }
        }

        return false;
    }

    /**
     * Adopts the cached URL list only when the cache was written for serverURL. The result
     * reflects serverUrls as it stands afterwards, so a list left by an earlier fetchConfig still
     * gives true when the cache is missing or belongs to another server.
     */
    @Override
    public boolean loadCache(String serverURL) {
        CachedServerConfig cachedConfig = loadCachedConfig(serverURL);

        if (cachedConfig != null) {
            this.serverUrls = cachedConfig.getUrls();
        }

        return !this.serverUrls.isEmpty();
    }

    /**
     * Step 1 posts the endpoint and serial number, step 2 posts an empty body whose reply carries
     * the server URLs, and step 3 posts the closing XML. Nothing here catches exceptions, so a
     * failing step propagates to the caller and later steps do not run.
     */
    @Override
    public boolean fetchConfig(String serverURL, String endpoint, String serialNumber) throws SqmServiceException {
        String authResponse = ApiClientUtils.buildDigestAuthorization(serverURL, authUser, authPassword, null);

        new HttpRequest(serverURL)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody(ApiClientUtils.buildTr069Step1Xml(endpoint, serialNumber))
                .addHeader("Content-Type", "text/xml; charset=utf-8")
                .addHeader("Authorization", authResponse)
                .setLogLevel(this.logLevel)
                .execute(new ErrorResponseInterceptor(this, authUser, authPassword));

        HttpResponse step2Response = new HttpRequest(serverURL)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody("")
                .addHeader("Authorization", authResponse)
                .setLogLevel(this.logLevel)
                .execute(new ErrorResponseInterceptor(this, authUser, authPassword));

        Logger.debug(LOG_TAG, "step2response: " + step2Response.getBody());

        // Even an empty result replaces serverUrls, so a reply without URLs clears the previous
        // list; only a non-empty list is cached, tagged with serverURL so loadCache can match it
        // later.
        this.serverUrls = extractUrls(step2Response.getBody());
        if (!this.serverUrls.isEmpty()) {
            CachedServerConfig config = new CachedServerConfig(serverURL, serverUrls);
            saveCachedConfig(config);
        }

        HttpResponse step3Response = new HttpRequest(serverURL)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody(ApiClientUtils.buildTr069Step3Xml())
                .addHeader("Content-Type", "text/xml; charset=utf-8")
                .addHeader("Authorization", authResponse)
                .setLogLevel(this.logLevel)
                .execute(new ErrorResponseInterceptor(this, authUser, authPassword));

        Logger.debug(LOG_TAG, "step3response: " + step3Response.getBody());

        return !this.serverUrls.isEmpty();
    }
}
