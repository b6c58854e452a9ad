/*
 * Downloads a DASH stream. The base class first fetches the manifest as the main file. The
 * manifest file on disk is then parsed, an offline DRM license is fetched when the request carries
 * a UUID, and each segment URL of the representations chosen by the request's stream keys becomes
 * a (URL, local name) pair queued on the base class's executor. The parsed manifest and the
 * license are kept in fields, so fetchDrmLicense can also run on its own and then loads both
 * itself. Chunks share the base class's size maps, counters, phaser and failure flags.
 */
package app.download;

import android.net.Uri;
import android.util.Pair;

import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.StreamKey;
import androidx.media3.datasource.AssetDataSource;
import androidx.media3.datasource.ContentDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.datasource.UdpDataSource;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import de.meldalio.entertaintv.downloadmanager.Download;

import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.exoplayer.dash.manifest.Period;
import androidx.media3.exoplayer.dash.manifest.Representation;

import androidx.media3.exoplayer.dash.DashUtil;

import logging.Logger;

import app.core3.IoUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrmDownloadTask extends FileDownloader {

    /**
     * Chooses between the request's stored progress and the base class's computed progress in
     * getProgress. The code in this class only ever sets it to false.
     */
    protected AtomicBoolean running     = new AtomicBoolean();
    /**
     * Event dispatcher handed to each OfflineLicenseHelper this task creates.
     */
    protected DrmSessionEventListener.EventDispatcher drmSessionBuilder = new DrmSessionEventListener.EventDispatcher();
    /**
     * Parsed manifest, set by doWork or lazily by fetchDrmLicense. A non-null value stops
     * fetchDrmLicense from parsing again.
     */
    protected DashManifest                       manifest;

    public DrmDownloadTask(Download downloadRequest) {
        super(downloadRequest);
    }

    /**
     * Walks the periods in order and builds an HTTP data source factory for each. The first period
     * for which DashUtil returns a format is used to download the license through
     * OfflineLicenseHelper.newWidevineInstance, and later periods are not tried. The licenseUri
     * argument becomes the user agent, downloadId becomes the helper's license URL, and the force
     * flag is set whenever downloadId is non-null. Returns null when uuid is null or no period
     * yields a format. Beyond the null check, the UUID value is not used.
     */
    protected byte[] fetchLicense(DashManifest manifest, UUID uuid,
                                  String licenseUri, String downloadId,
                                  Map<String, String> headers) throws ParserException, AssetDataSource
        .AssetDataSourceException, ContentDataSource
        .ContentDataSourceException, FileDataSource
        .FileDataSourceException, HttpDataSource
        .HttpDataSourceException, RawResourceDataSource
        .RawResourceDataSourceException, UdpDataSource
        .UdpDataSourceException, EOFException, IOException {

        if (uuid == null) {
            return null;
        }
        for (int k = 0; k < manifest.getPeriodCount(); ++k) {
            Period period = manifest.getPeriod(k);

            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(licenseUri);

            // The same headers go on the format request made through this factory and, as key
            // request parameters, on the license request.
            httpFactory.setDefaultRequestProperties(headers);

            Format format = DashUtil.loadFormatWithDrmInitData(httpFactory.createDataSource(), period);
            if (format != null) {
                boolean multiSession = downloadId != null;
                return OfflineLicenseHelper.newWidevineInstance(downloadId, multiSession, httpFactory, headers, drmSessionBuilder)
                    .downloadLicense(format);
            }
        }
        return null;
    }

    /**
     * Adds the chunk count to totalCount before any chunk starts, so getProgress divides by the
     * main file, the extras and the chunks together. Chunks are visited in list order until a
     * cancel. A chunk whose length matches its recorded size is only logged; any other is queued
     * through submitExtraFile, which registers one phaser party per chunk. The loop does not wait
     * for the queued chunks.
     */
    protected void downloadChunks(List<Pair<String, String>> chunkPairs) {
        int totalChunks = chunkPairs.size();

        totalCount.addAndGet(totalChunks);

        for (int j = 0; j < totalChunks && !cancelled.get(); ++j) {
            Pair<String, String> chunk = chunkPairs.get(j);
            String chunkUrl   = chunk.first;
            String chunkName  = chunk.second;
            File   chunkFile  = new File(downloadRequest.getTempFile(), chunkName);
            // Example: the first of 12 chunks is labelled "Chunk 1/12".
            String label      = "Chunk " + (j + 1) + "/" + totalChunks;

            // Chunk names come from manifest URLs, so a name with ".." segments can resolve
            // outside the temp directory. Such a chunk marks the task failed with an IOException
            // and ends the loop. Chunks queued earlier stop at their next isStopped check.
            if (!isInsideDirectory(downloadRequest.getTempFile(), chunkFile)) {
                IOException error = new IOException("Chunk path outside download folder: " + chunkName);
                Logger.error(error);
                failed.set(true);
                lastError = error;
                break;
            }

            if (!isComplete(chunkFile)) {
                running.set(false);

                submitExtraFile(chunkUrl, chunkFile, label);

            } else {
                logFileEvent(label, "Exists", chunkFile.getAbsolutePath());
            }
        }
    }

    /**
     * Builds the (absolute URL, local name) list in manifest order: period, adaptation set,
     * representation, then segment number. Only representations whose (period, adaptation,
     * representation) indexes appear in streamKeys contribute, and only their first base URL is
     * used to resolve segment URLs. A null manifest gives an empty list.
     */
    protected List<Pair<String, String>> collectChunkPairs(
            DashManifest manifest, List<StreamKey> streamKeys,
            String manifestUrl) {

        List<Pair<String, String>> chunkPairs = new ArrayList<>();

        if (manifest == null) {
            return chunkPairs;
        }

        // This is everything before the last path segment of the manifest URL, and it turns chunk
        // URLs into relative names. Example: a manifest URL ending in /v/main.mpd gives a base
        // ending in /v/, so a segment URL with that prefix ending in /v/video/1.m4s becomes
        // video/1.m4s. replace removes every occurrence, and a URL from another location keeps its
        // full text.
        String        baseUrl = manifestUrl.substring(
                0, manifestUrl.lastIndexOf(Uri.parse(manifestUrl).getLastPathSegment()));

        for (int periodIndex = 0; periodIndex < manifest.getPeriodCount(); ++periodIndex) {
            Period period = manifest.getPeriod(periodIndex);

            for (int adaptationIndex = 0; adaptationIndex < period.adaptationSets.size(); ++adaptationIndex) {
                AdaptationSet adaptation = period.adaptationSets.get(adaptationIndex);

                // Adaptation sets without a representation list are skipped.
                if (adaptation.representations == null) {
                    continue;
                }

                for (int rendererIndex = 0; rendererIndex < adaptation.representations.size(); ++rendererIndex) {
                    Representation         representation = adaptation.representations.get(rendererIndex);

                    // Skip if this renderer is not in the streamKeys whitelist
                    if (!matchesStreamKey(streamKeys, periodIndex, adaptationIndex, rendererIndex))
                        continue;

                    // Representations with no base URL have nothing to resolve against and are
                    // skipped.
                    if (representation.baseUrls.isEmpty()) {
                        continue;
                    }
                    String encodedPath = representation.baseUrls.get(0).url;

                    // Multi-segment representation: initialization segment followed by every media segment
                    if (representation instanceof Representation.MultiSegmentRepresentation) {
                        Representation.MultiSegmentRepresentation segmentIndex = (Representation.MultiSegmentRepresentation) representation;
                        String             beginMainFileUrl = segmentIndex.getInitializationUri().resolveUriString(encodedPath);
                        String             beginMainFileName = normalizeUrl(beginMainFileUrl.replace(baseUrl, ""));

                        chunkPairs.add(Pair.create(beginMainFileUrl, beginMainFileName));

                        // startSegment holds the segment count for the period duration, not a
                        // segment number. The loop runs from firstSegmentNum up to, but not
                        // including, firstSegmentNum plus that count. Example: first number 1 and
                        // count 3 queue segments 1, 2 and 3. An unbounded count of -1 puts the end
                        // below the start, so only the initialization segment is added.
                        long       startSegment  = segmentIndex.getSegmentCount(manifest.getPeriodDurationUs(periodIndex));
                        long       lastSegment   = startSegment +
                            segmentIndex.getFirstSegmentNum();
                        for (long segmentNum = segmentIndex.getFirstSegmentNum(); segmentNum < lastSegment; ++segmentNum) {

                            String   mainFileUrl = segmentIndex.getSegmentUrl(segmentNum).resolveUriString(encodedPath);
                            String   mainFileName = mainFileUrl.replace(baseUrl, "");

                            // Subclasses may rename the chunk here. The name must still resolve
                            // inside the temp directory, or downloadChunks rejects it.
                            mainFileName = normalizeUrl(mainFileName);

                            chunkPairs.add(Pair.create(mainFileUrl, mainFileName));
                        }
                    } else {
                        // A representation that is not multi-segment contributes exactly one
                        // chunk, resolved from its initialization URI, or the base URL when it has none.
                        String    mainFileUrl = representation.getInitializationUri() != null
                            ? representation.getInitializationUri().resolveUriString(encodedPath) : encodedPath;
                        String    mainFileName = mainFileUrl.replace(baseUrl, "");

                        mainFileName = normalizeUrl(mainFileName);

                        chunkPairs.add(Pair.create(mainFileUrl, mainFileName));
                    }

                }
            }
        }
        return chunkPairs;
    }

    /**
     * True only when all three indexes match one key exactly, so an empty list selects nothing.
     * Example: key (0, 1, 2) selects the third representation of the second adaptation set in the
     * first period.
     */
    protected boolean matchesStreamKey(
            List<StreamKey> streamKeys, int period, int adaptation,
            int rendererIndex) {
        for (StreamKey key : streamKeys) {
            if (key.periodIndex == period &&
                key.groupIndex == adaptation &&
                key.streamIndex == rendererIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the main file already on disk rather than reading from the network. The url only
     * serves as the base URI for resolving relative URLs in the manifest, so outputFile must
     * already be set and downloaded.
     */
    protected DashManifest
    loadManifest(String url) throws ParserException, FileNotFoundException {
        FileInputStream inputStream = null;
        DashManifest       manifest;
        try {
            try {
                inputStream = new FileInputStream(outputFile);

                manifest =
                    new DashManifestParser().parse(Uri.parse(url), inputStream);
            } catch (IOException e) {
                Logger.error(e);
                failed.set(true);
                throw sneakyThrow(e);
            }
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return manifest;
    }

    /**
     * Lets subclasses adjust the local file name derived from a chunk URL.
     *
     * @param url the chunk URL relative to the manifest location
     * @return the file name to store the chunk under
     */
    protected String normalizeUrl(String url) {
        return url;
    }

    /**
     * super.doWork downloads the manifest on this thread and queues the extra URLs, so the
     * manifest file exists before it is parsed below. The finally block runs whether any step
     * throws or not.
     */
    @Override
    public void doWork() throws IOException {
        super.doWork();
        try {
            String url = downloadRequest.getUri();
            // While this extra phaser party is registered, the phase cannot advance, even if every
            // queued extra file has finished. It stays registered through manifest parsing, the
            // license fetch and chunk listing, and is released before any chunk is submitted.
            phaser.register();
            // The manifest is always reparsed here, so fetchDrmLicense below uses this fresh
            // manifest instead of loading its own.
            manifest = loadManifest(url);

            fetchDrmLicense();

            List<Pair<String, String>> chunkPairs = collectChunkPairs(manifest, downloadRequest.getStreamKeys(), url);

            phaser.arriveAndDeregister();

            downloadChunks(chunkPairs);
        } finally {
            // Once doWork returns or throws, progress always comes from the superclass
            // computation.
            running.set(false);
        }
    }

    /**
     * Fetches a license only when the request has a DRM UUID. The request title is passed as
     * fetchLicense's licenseUri and the custom data as its downloadId. The result is stored in
     * drmLicense, so Progress snapshots carry it.
     */
    @Override
    public byte[] fetchDrmLicense()
        throws ParserException, AssetDataSource.AssetDataSourceException,
               ContentDataSource.ContentDataSourceException,
               FileDataSource.FileDataSourceException,
               HttpDataSource.HttpDataSourceException,
               RawResourceDataSource.RawResourceDataSourceException,
               UdpDataSource.UdpDataSourceException,
               EOFException,
               FileNotFoundException, IOException {

        // fetchDrmLicense can also be called on its own, before doWork. In that case it resolves
        // the main file and parses the manifest itself.
        if (outputFile == null) {
            outputFile = resolveMainFile();
        }
        if (manifest == null) {
            manifest = loadManifest(downloadRequest.getUri());
        }


        if (downloadRequest.getUuid() != null) {
            drmLicense = fetchLicense(manifest, downloadRequest.getUuid(),
                downloadRequest.getTitle(),
                downloadRequest.getCustomData(),
                downloadRequest.getHeaders());

            // Concatenating a byte array logs the array's identity string, or null, not the
            // license bytes.
            logFileEvent("DRM", "LicenseKeyId", drmLicense + "");
        } else {
            logFileEvent("DRM", "DRM info not specified", "Skipping");
        }

        return drmLicense;
    }

    /**
     * While running is set, reports the request's stored progress when it lies strictly between 0
     * and 100, and -1 otherwise. The counters and maps are the live ones in both branches.
     * Example: a stored 42.5 is reported as is, while 0 or 100 become -1.
     */
    @Override
    public Progress getProgress() {
        if (running.get()) {
            float total = downloadRequest.getProgress()>0 && downloadRequest.getProgress() < 100
                ? downloadRequest.getProgress(): -1.0f;
            return new Progress(total,
                        outputFile, extraFiles,
                        recordedSizes, downloadedBytes, totalBytes,
                        completedCount.get(), drmLicense);
        } else {
            return super.getProgress();
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. The
     * trailing separator stops a sibling such as dl2 from passing as inside dl. A path that cannot
     * be canonicalized counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast to T is not checked at run time and the original
        // exception object is thrown as is. The RuntimeException return type exists only so
        // callers can write throw sneakyThrow(e) as a statement that ends the method.
        throw (T) thrown;
    }
}
