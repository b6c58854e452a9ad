/*
 * Offline DASH download task that parses its manifest from a local file and fetches an offline DRM
 * license for it. loadManifest reads the file named by outputFile, resolving it first if unset.
 * fetchLicense walks the periods and downloads a license for the first period with DRM init data,
 * returning the key bytes. normalizeUrl drops the query string.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;

import androidx.media3.common.ParserException;
import androidx.media3.datasource.AssetDataSource;
import androidx.media3.datasource.ContentDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.datasource.UdpDataSource;
import androidx.media3.common.Format;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.dash.DashUtil;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import app.download.DrmDownloadTask;
import logging.Logger;
import app.core3.IoUtils;

import de.meldalio.entertaintv.downloadmanager.Download;

import androidx.media3.exoplayer.dash.manifest.Period;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public class OfflineDashDownloader extends DrmDownloadTask {


    public OfflineDashDownloader(Download download) {
        super(download);
    }

    private static DefaultHttpDataSource.Factory createDataSourceFactory(String url) {
        return new DefaultHttpDataSource.Factory().setUserAgent(url);
    }

    @Override
    protected byte[] fetchLicense(DashManifest manifest, UUID drmSchemaUuid, String url, String licenseUrl, Map<String, String> licenseUrlHeader) throws ParserException, AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException, HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, UdpDataSource.UdpDataSourceException, EOFException, IOException {

        // Without a scheme UUID no license is fetched and null is returned; the UUID is not
        // otherwise read here.
        if (drmSchemaUuid == null) {
            return null;
        }

        for (int i = 0; i < manifest.getPeriodCount(); i++) {
            final Period period = manifest.getPeriod(i);

            // Carries the license headers and, with POST not kept, follows a 302 on the license
            // request as a GET. Only the license helper uses this factory.
            final DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(url)
                .setDefaultRequestProperties(licenseUrlHeader)
                .setKeepPostFor302Redirects(false);
            // Null means this period has no format with DRM init data, and the loop moves on.
            final Format format = DashUtil.loadFormatWithDrmInitData(createDataSourceFactory(url).createDataSource(), period);
            if (format != null) {
                byte[] drmKeysResponse;

                // A non-empty license URL is forced over any license URL from the content. The
                // helper is released after the remaining duration is logged, and the first license
                // obtained ends the search.
                final OfflineLicenseHelper drmSession = OfflineLicenseHelper.newWidevineInstance(licenseUrl, !TextUtils.isEmpty(licenseUrl), dataSourceFactory, licenseUrlHeader, drmSessionBuilder);
                drmKeysResponse = drmSession.downloadLicense(format);
                final Object licenseDuration = drmSession.getLicenseDurationRemainingSec(drmKeysResponse);
                Logger.debug("OfflineLicenseDuration", licenseDuration + "");
                drmSession.release();
                return drmKeysResponse;
            }
        }
        return null;
    }

    @Override
    public DashManifest loadManifest(String url) throws ParserException, FileNotFoundException {
        Logger.info("Offline", "DtDashDownloader parsing manifest url: " + url);
        // Resolved lazily and kept, so repeated calls parse the same file.
        if (outputFile == null) {
            outputFile = resolveMainFile();
        }
        FileInputStream fileInputStream = null;
        final DashManifest manifest;

        try {
            fileInputStream = new FileInputStream(outputFile);
            // url serves only as the base URI for relative addresses; the bytes come from the
            // local file.
            manifest = new DashManifestParser().parse(Uri.parse(url), fileInputStream);
        } catch (IOException e) {
            Logger.logException(e);
            // The IOException is logged and then rethrown as is, undeclared, so callers still
            // receive the original checked type.
            throw rethrowUnchecked(e);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
        return manifest;
    }

    /**
     * Strips the query part from the URL.
     */
    @Override
    protected String normalizeUrl(String url) {
        // Cuts at the last question mark: v.mpd?t=1 becomes v.mpd, and a?b?c becomes a?b. Null,
        // empty or query-free input is returned unchanged.
        return (!TextUtils.isEmpty(url) && url.contains("?")) ? url.substring(0, url.lastIndexOf("?")) : url;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is required. The
        // erased cast lets the original exception pass through unchanged, and the return type only
        // lets callers write throw.
        throw (T) thrown;
    }

}
