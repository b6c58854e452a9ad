/*
 * Adds download fields to the VOD hit parameters inherited from VodHitParameters, in the same
 * pattern as the recording variant but under f7, f8 and f9. The total and downloaded byte counts
 * are formatted by DownloadExpiry2.formatMegabytes, and the stop reason is stored as an enclosed
 * hit name. The size setters return this for chaining.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import app.downloads.DownloadExpiry2;

import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;
import de.meldalio.entertaintv.services.model.analytics.ati.VodHitParameters;

public class VodDownloadHitParameters extends VodHitParameters implements DownloadHitParameters {

    public VodDownloadHitParameters setTotalSize(final long downloadSizeInBytes) {
        params.put("f7", DownloadExpiry2.formatMegabytes(downloadSizeInBytes));
        return this;
    }

    public VodDownloadHitParameters setDownloadedSize(final long downloadedSizeInBytes) {
        params.put("f8", DownloadExpiry2.formatMegabytes(downloadedSizeInBytes));
        return this;
    }

    @Override
    public void setStopReason(final DownloadStopReason stopReason) {
        // stopReason must be non-null, because its hit name is read without a check.
        params.put("f9", AtiParameters.encloseString(stopReason.getHitName()));
    }

}
