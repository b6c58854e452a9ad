/*
 * Loads control metadata in three ways: from an object kept in local file storage, from a remote
 * "/metadata/" endpoint turned into ControlMetadata by PageConfigParser, or from a bundled raw
 * resource mapped with Gson. loadMetadata ties the first two together. It reuses the stored copy
 * only while the recorded app version matches, tells the request whether such a copy exists, and
 * hands that copy back when the request throws NotModifiedException. loadFallbackMetadata stands
 * apart and returns null on any failure.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import android.content.Context;

import app.config.PageConfigParser;

import app.core3.SessionApplication;

import app.resources.RawIds;

import app.response.JsonObjectParser;

import app.storage.ObjectFileStore;

import content.JsonLoader;

import com.google.gson.Gson;

import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.service.NotModifiedException;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;

import logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ControlMetadataLoader extends JsonLoader {

    public ControlMetadataLoader(String context, String backend, String country) {
        super(context, backend, country);
    }

    /**
     * Sets the path on the inherited loader and returns this, so it can be chained straight after
     * the constructor.
     */
    public ControlMetadataLoader withPath(String path) {
        super.setPath(path);
        return this;
    }

    public JSONObject fetchMetadataJson(Context context, boolean hasCachedCopy) {
        JSONObject json = null;

        // The cached-state flag goes to the request. loadMetadata expects a NotModifiedException
        // from this call when it passed true and the content has not changed.
        final String fullUrl = getBaseUrl() + "/metadata/";
        json = new MetadataRequest(this, context, fullUrl)
                .withCachedState(hasCachedCopy)
                .parseWith(new JsonObjectParser());
        return json;
    }

    public ControlMetadata loadCachedMetadata(Context context) {
        // Returns null when nothing is stored under this key, which loadMetadata treats as having
        // no cache.
        return (ControlMetadata) ObjectFileStore.readObject(context, "APPGRIDMETADATA");
    }

    public ControlMetadata loadMetadata(Context context) {

        ControlMetadata metadata = loadCachedMetadata(context);
        // The stored copy counts only if the version recorded at the last successful fetch equals
        // "3.15.0". With any other recorded value it is dropped, so hasCachedCopy becomes false
        // and a full fetch is made.
        if (metadata != null && !"3.15.0".equals(AppSettings.getLastControlMetadataAppVersion())) {
            metadata = null; // throw it away, app version changed
        }
        String rawPageConfig = null;
        try {
            // The version is recorded only after the fetch returns normally. On
            // NotModifiedException the stored object is returned unchanged and the recorded
            // version is left as it was.
            rawPageConfig = fetchMetadataJson(context, metadata != null).toString();
            AppSettings.setLastControlMetadataAppVersion("3.15.0");
        } catch (NotModifiedException e) {
            return metadata;
        }
        PageConfigParser pageConfigParser = new PageConfigParser(context, this);
        return pageConfigParser.parse(rawPageConfig);
    }

    public ControlMetadata loadFallbackMetadata(Context ctx) {
        ControlMetadata config = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            // Reads through the application context from SessionApplication, not the ctx argument.
            inputStream = SessionApplication.getAppContext().getResources().openRawResource(RawIds.control_metadata_fallback);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line endings, so a newline is added back to keep the text line
                // by line.
                sb.append(line).append('\n');
            }

            config = new Gson().fromJson(sb.toString(), ControlMetadata.class);
        } catch (Exception e) {
            Logger.error("Accedo One: Could not read ControlMetadata from fallback because " + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                // A failure while closing is logged and otherwise ignored, so the parsed config is
                // still returned.
                Logger.error("Exception while trying to close  " + e.getMessage());
            }
        }
        return config;
    }

}
