/*
 * Asset-details page model that adds to VodasPage a content object, a creation date held as an
 * unparsed string and a telemetry object, each exposed only through a getter.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;

public class VodasAssetDetails extends VodasPage {

    private static final long serialVersionUID = 3449283138705052304L;

    private VodasAssetDetailsContent content;
    private String creationDate;
    private VodasTelemetry telemetry;

    public VodasAssetDetailsContent getContent() {
        return content;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public VodasTelemetry getTelemetry() {
        return telemetry;
    }
}
