package app.model;

import java.io.Serializable;
import java.util.List;

/**
 * The SQM management server URLs that a configuration server handed out, cached for that server.
 */
public class CachedServerConfig implements Serializable {

    private final String serverUrl;
    private final List<String> urls;

    public CachedServerConfig(String serverUrl, List<String> urls) {
        this.serverUrl = serverUrl;
        this.urls = urls;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public List<String> getUrls() {
        return urls;
    }
}
