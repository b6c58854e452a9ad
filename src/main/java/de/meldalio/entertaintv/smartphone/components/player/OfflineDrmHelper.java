/*
 * Obtains and caches offline DRM license key set ids for DASH streams, stored in a private shared
 * preferences file under an MD5 of the stream URL path. acquireOfflineLicense reuses a stored key
 * set id while the license reports time left; otherwise it parses the manifest, downloads a new
 * license through Media3's OfflineLicenseHelper and saves it as JSON together with the clock time.
 * checkOfflineDrmKeysValidity runs in the background and removes entries whose saved time plus
 * OFFLINE_MAX_TIME lies before the current clock value. Stored values that fail to parse as JSON
 * are treated as the older format: their raw string is used as the key set id, and the cleanup
 * skips them.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.core.ServiceLocator;


import app.player.PlayerStream;
import app.player.PlaybackHelper;

import time.Clock;


import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.media3.common.Format;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.dash.DashUtil;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.exoplayer.dash.manifest.Period;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import de.meldalio.entertaintv.services.util.ServiceTools;

import app.core3.SessionApplication;

import hu.sydator.commons.threading.CancellableAsyncTask;





import logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OfflineDrmHelper {

    private static final String TAG = "OfflineDrmHelper";
    /**
     * Gates the DRM event listener's debug output; while it is false the listener's callbacks log
     * nothing.
     */
    private static final boolean LOG_ENABLED = false;

    private static final String PREFERENCE_NAME = "DRM";
    /**
     * Fourteen days in seconds (1,209,600), added to a stored Clock.now() value during the
     * cleanup.
     */
    private static final long OFFLINE_MAX_TIME = TimeUnit.DAYS.toSeconds(14);

    /**
     * Preference key that the cleanup deletes whenever it finds it; it is never checked as a
     * license entry.
     */
    private static final String OFFLINE_TIME_START = "DRM_OFFLINE";
    private static final Gson gson = new Gson();

    /**
     * Returns the stored key set id when forceRenew is false and the stored license still has time
     * left; otherwise downloads and stores a new license. Any IOException, including an
     * unprotected stream, yields an empty array. It makes blocking network requests on the calling
     * thread.
     */
    public static byte[] acquireOfflineLicense(PlayerStream streamRequest, String vuid, String clientID, boolean forceRenew) {

        Context context = SessionApplication.getAppContext();
        String urlKey = getUrlKey(streamRequest.getUrl());
        Logger.info(TAG, "acquireOfflineLicense() urlKey: " + urlKey + ", vuid: " + vuid + ", clientId: " + clientID);
        Logger.info(TAG, "acquireOfflineLicense() streamurl: " + streamRequest.getUrl());

        //---- Key Acquisition section
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // These values are sent as default HTTP headers by the data source factory, which serves
        // the license and init segment requests, and are also passed to the license helper as
        // optional key request parameters; the manifest itself is fetched by OkHttp with only a
        // User-Agent.
        HashMap<String, String> drmKeyRequestProperties = getLiveDrmKeyRequestProperties(clientID, vuid);

        byte[] drmKeySetId;

        DefaultHttpDataSource.Factory requestFactory = getDataSourceFactory(drmKeyRequestProperties);
        DrmSessionEventListener.EventDispatcher builder = new DrmSessionEventListener.EventDispatcher();
        final DrmSessionEventListener eventListener = getEventListener();
        // The listener posts to the current thread's looper, or to the main looper if there is
        // none, and is removed again on both the success and the IOException paths.
        builder.addEventListener(Util.createHandlerForCurrentOrMainLooper(), eventListener);


        // The second argument forces the given license URL only when one is set.
        final OfflineLicenseHelper drmSessionManager = OfflineLicenseHelper.newWidevineInstance(
                streamRequest.getWidevineLicenseUrl(),
                !TextUtils.isEmpty(streamRequest.getWidevineLicenseUrl()),
                requestFactory,
                drmKeyRequestProperties,
                builder
        );

        try {
            String storedKeySetIdString = getKeySetId(prefs, urlKey);
            drmKeySetId = Base64.decode(storedKeySetIdString, Base64.DEFAULT);

            Pair<Long, Long> licenseDuration = null;
            // With a stored id and no forced renewal the remaining durations are queried; a failed
            // query deletes the stored entry and leaves licenseDuration null, which leads to a
            // download below.
            if (!forceRenew && !TextUtils.isEmpty(storedKeySetIdString)) {
                try {
                    licenseDuration = drmSessionManager.getLicenseDurationRemainingSec(drmKeySetId);
                } catch (DrmSession.DrmSessionException e) {
                    Logger.error(TAG, "Failed to get LicenseDurationRemainingSec, reason: " + e.getMessage());
                    releaseStoredDrmKey(prefs, urlKey);
                }

                if (licenseDuration != null) {
                    Logger.info(TAG, "Offline drm key found (" + urlKey + "), remaining Play time (sec): " + licenseDuration.first);
                }
            } else if (forceRenew && !TextUtils.isEmpty(storedKeySetIdString)) {
                releaseStoredDrmKey(prefs, urlKey);
            }

            // A new license is fetched when renewal is forced, when nothing is stored, when the
            // query failed or was skipped, or when the first remaining duration is 0. Example: a
            // stored id reporting (0, x) downloads again, while (3600, x) returns the stored id.
            if (forceRenew || "".equals(storedKeySetIdString) || licenseDuration == null || licenseDuration.first == 0L) {
                // Create a stub DRM initialization format object and trigger the license download
                Format format = getDrmInitFormat(streamRequest.getUrl(), requestFactory);
                // A null format or missing DRM init data means the manifest offered no protected
                // format; the IOException sends control to the catch, which returns an empty
                // array.
                if (format == null || format.drmInitData == null) {
                    throw new IOException("Could not create DRM Format object OR stream is not protected!!!");
                }

                drmKeySetId = drmSessionManager.downloadLicense(format);
                Logger.info(TAG, "New license, urlKey: " + urlKey + "; " + drmSessionManager.getLicenseDurationRemainingSec(drmKeySetId));
                // Stored with the current clock time, which the cleanup later compares against
                // OFFLINE_MAX_TIME.
                storeKeySetId(context, urlKey, drmKeySetId);
            } else {
                Logger.info(TAG, "Valid offline KeySetId found returning with it.");
            }
            drmSessionManager.release();
            builder.removeEventListener(eventListener);

        } catch (IOException e) {
            Logger.error(TAG, "Failed to acquire DRM key, reason: " + e.getMessage());
            drmSessionManager.release();
            builder.removeEventListener(eventListener);
            drmKeySetId = new byte[0];
        }

        return drmKeySetId;
    }

    /**
     * Scans every preference entry inside a CancellableAsyncTask and removes an entry once its
     * stored timestamp plus OFFLINE_MAX_TIME is earlier than now.
     */
    public static void checkOfflineDrmKeysValidity() {
        new CancellableAsyncTask<Object, Object, Object>() {
            @Override
            public Object call(Object[] params) {
                SharedPreferences prefs = SessionApplication.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                long now = Clock.getInstance().now();

                Logger.info(TAG, "checkOfflineDrmKeysValidity() (now: " + now + ") Number of saved keys: " + prefs.getAll().size());

                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    Logger.info(TAG, "Checking key: " + entry.getKey());

                    if (OFFLINE_TIME_START.equals(entry.getKey())) {
                        Logger.info(TAG, "Clearing OFFLINE_TIME_START record - " + entry.getKey());
                        prefs.edit().remove(OFFLINE_TIME_START).apply();
                        continue;
                    }

                    long timestamp = getKeySetTimestamp(prefs, entry.getKey());

                    // Long.MAX_VALUE is what getKeySetTimestamp returns for a value that cannot be
                    // read as a license record, so such entries are never expired here.
                    if (Long.MAX_VALUE == timestamp) {
                        Logger.info(TAG, "\tSkipping, old format detected - " + entry.getKey());

                        continue;
                    }

                    // Example: timestamp 1,000,000 plus 1,209,600 gives 2,209,600, so the entry is
                    // removed once now is past that value.
                    if (((timestamp + OFFLINE_MAX_TIME) < now)) {
                        Logger.info(TAG, "Cleaning up outdated record (timestamp " + timestamp + ") - " + entry.getKey());

                        prefs.edit().remove(entry.getKey()).apply();
                    }
                }
                return null;
            }

        }.executeAndReturn();
    }

    /**
     * One factory serves both the license request and the init segment request: it uses the
     * playback user agent, sends the DRM properties as default headers and allows no redirects
     * between http and https.
     */
    private static DefaultHttpDataSource.Factory getDataSourceFactory(HashMap<String, String> drmKeyRequestProperties) {
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(PlaybackHelper.getUserAgent())
                .setDefaultRequestProperties(drmKeyRequestProperties)
                .setAllowCrossProtocolRedirects(false);
    }

    /**
     * Downloads the manifest with OkHttp (5 s timeouts), parses only its first period and loads
     * the format that carries DRM init data through the given factory; the stream URL serves as
     * the parser's base URI, so relative segment URLs resolve against it.
     */
    private static Format getDrmInitFormat(String streamUrl, HttpDataSource.Factory factory) throws IOException {
        InputStream stream = getRequestConfig()
                .build().newCall(new Request.Builder().url(streamUrl).header("User-Agent", PlaybackHelper.getUserAgent()).build())
                .execute().body().byteStream();

        Uri dummyUri = Uri.parse(streamUrl);
        DashManifestParser parser = new DashManifestParser();
        Period period;
        try {
            period = parser.parse(dummyUri, stream).getPeriod(0);
        } finally {
            // The stream is closed even when parsing throws.
            stream.close();
        }
        return DashUtil.loadFormatWithDrmInitData(factory.createDataSource(), period);
    }

    private static DrmSessionEventListener getEventListener() {
        // Every callback only forwards to log, which stays silent while LOG_ENABLED is false.
        return new DrmSessionEventListener() {

            @Override
            public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
                log("onDrmKeysLoaded(" + windowIndex + ", " + mediaPeriodId + ")");
            }

            @Override
            public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
                log("onDrmKeysRemoved(" + windowIndex + ", " + mediaPeriodId + ")");
            }

            @Override
            public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
                log("onDrmKeysRestored(" + windowIndex + ", " + mediaPeriodId + ")");
            }

            @Override
            public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
                log("onDrmSessionManagerError(" + windowIndex + ", " + mediaPeriodId + ")");
            }

            @Override
            public void onDrmSessionReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
                log("onDrmSessionReleased(" + windowIndex + ", " + mediaPeriodId + ")");
            }

            @Override
            public void onDrmSessionAcquired(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, int state) {
                log("onDrmSessionAcquired(" + windowIndex + ", " + mediaPeriodId + ", " + state + ")");
            }
        };
    }

    /**
     * Returns the key set id from the JSON record; a value that is not valid JSON is returned
     * unchanged, and a missing entry yields an empty string because Gson returns null for empty
     * input.
     */
    private static String getKeySetId(SharedPreferences prefs, String urlKey) {
        try {
            DtLicense lic = gson.fromJson(prefs.getString(urlKey, ""), DtLicense.class);
            if (lic != null) {
                return lic.keySetId;
            }
        } catch (JsonSyntaxException e) {
            Logger.info(TAG, "Old keySetId format detected.");
        }

        return prefs.getString(urlKey, "");
    }

    /**
     * Parses the same way as getKeySetId; an entry that is missing or not JSON gives
     * Long.MAX_VALUE.
     */
    private static long getKeySetTimestamp(SharedPreferences prefs, String key) {
        try {
            DtLicense lic = gson.fromJson(prefs.getString(key, ""), DtLicense.class);
            if (lic != null) {
                return lic.timestamp;
            }
        } catch (JsonSyntaxException e) {
            Logger.info(TAG, "Old keySetId format detected.");
        }
        return Long.MAX_VALUE;
    }

    public static HashMap<String, String> getLiveDrmKeyRequestProperties(String CID, String vuid) {
        HashMap<String, String> properties = new HashMap();
        properties.put("CustomClientId", CID);
        properties.put("deviceId", vuid);
        properties.put("cookie", "JSESSIONID=" + ServiceLocator.authManager.getAuthentication().getHuaweiDTAuthenticate().getjSessionId());
        return properties;
    }

    private static OkHttpClient.Builder getRequestConfig() {
        return new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000, TimeUnit.MILLISECONDS);
    }

    /**
     * Only the URL path is hashed, so URLs that differ only in host or query share one stored
     * license; a URL that cannot be parsed is hashed whole.
     */
    private static String getUrlKey(String urlString) {
        try {
            URL url = new URL(urlString);
            urlString = url.getPath();
        } catch (MalformedURLException e) {
            Logger.error(e);
        }
        return ServiceTools.md5(urlString);
    }

    private static void log(String message) {
        if (LOG_ENABLED) {
            Logger.debug(TAG, message);
        }
    }

    private static void releaseStoredDrmKey(SharedPreferences prefs, String urlKey) {
        Logger.info(TAG, "Removing previously saved DRM keySetId, it will be forcefully renewed -> " + urlKey);
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so the following reads no longer see the entry.
        prefs.edit().remove(urlKey).apply();
    }

    private static void storeKeySetId(Context context, String urlKey, byte[] keySetId) {
        // The key set id is stored Base64-encoded inside JSON together with the clock time, the
        // layout that getKeySetId and getKeySetTimestamp parse.
        DtLicense lic = new DtLicense(Base64.encodeToString(keySetId, Base64.DEFAULT), Clock.getInstance().now());
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(urlKey, gson.toJson(lic))
                .apply();
    }

    /**
     * JSON layout of a stored license; Gson matches the fields by name, so renaming them would
     * make stored records unreadable.
     */
    private static class DtLicense {
        long timestamp;
        String keySetId;

        public DtLicense(String keySetId, long timestamp) {
            this.keySetId = keySetId;
            this.timestamp = timestamp;
        }
    }
}
