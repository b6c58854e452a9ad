package content;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the Accedo One SDK's client (stubs/lib; the SDK is served by no registry): the
 * configuration service at a base URL, whose entries are JSON documents read by key from
 * {base}{path}/metadata/{key}, and its application usage statistics. ControlMetadataLoader extends it. Called members only.
 */
public class JsonLoader
{
    private final String host;
    private String path = "";

    /**
     * The application key and device id name the caller to the service; the stand-in server asks
     * for neither.
     */
    public JsonLoader(String host, String applicationKey, String deviceId)
    {
        this.host = host;
    }

    public void setPath(String path)
    {
        this.path = path != null ? path : "";
    }

    public String getBaseUrl()
    {
        return host + path;
    }

    public JsonLoader getContentLoader()
    {
        return this;
    }

    /**
     * The entry under key as a JSON object; null when the service has no such entry or cannot be
     * reached.
     */
    public JSONObject loadJson(Context context, String key)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + "/metadata/" + key).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 != 2)
            {
                connection.disconnect();
                return null;
            }
            try (InputStream in = connection.getInputStream())
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The application usage statistics: start() reports that a session of the app begins, stop
     * reports its end with its length in seconds. Each is one POST on a background thread; a
     * failure is dropped, as the statistics are best effort.
     */
    public Usage usage()
    {
        return new Usage();
    }

    public class Usage
    {
        public void start()
        {
            post(getBaseUrl() + "/application/start");
        }

        public void stop(int retentionTime)
        {
            post(getBaseUrl() + "/application/quit?retentionTime=" + retentionTime);
        }

        private void post(String url)
        {
            new Thread(() -> {
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.getResponseCode();
                    connection.disconnect();
                }
                catch (Exception ignored)
                {
                }
            }).start();
        }
    }

    /**
     * The current time in epoch milliseconds.
     */
    public long now()
    {
        return System.currentTimeMillis();
    }
}
