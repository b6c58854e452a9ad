/*
 * Adds download fields to the recording hit parameters inherited from RecordingHitParameters. The
 * total and downloaded sizes go into f14 and f15, each formatted by
 * DownloadExpiry2.formatMegabytes from a byte count, and the enclosed stop reason goes into f16.
 * The size setters return this for chaining, and each call overwrites its key.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import app.downloads.DownloadExpiry2;

import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;
import de.meldalio.entertaintv.services.model.analytics.ati.RecordingHitParameters;

public class RecordingDownloadHitParameters extends RecordingHitParameters implements DownloadHitParameters {

    public RecordingDownloadHitParameters setTotalSize(final long downloadSizeInBytes) {
        params.put("f14", DownloadExpiry2.formatMegabytes(downloadSizeInBytes));
        return this;
    }

    public RecordingDownloadHitParameters setDownloadedSize(final long downloadedSizeInBytes) {
        params.put("f15", DownloadExpiry2.formatMegabytes(downloadedSizeInBytes));
        return this;
    }

    @Override
    public void setStopReason(final DownloadStopReason stopReason) {
        // stopReason must be non-null, because its hit name is read directly.
        params.put("f16", AtiParameters.encloseString(stopReason.getHitName()));
    }

}
