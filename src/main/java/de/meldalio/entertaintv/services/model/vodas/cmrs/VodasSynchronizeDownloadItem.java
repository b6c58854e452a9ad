package de.meldalio.entertaintv.services.model.vodas.cmrs;

/**
 * A download named in the synchronize response, by its id.
 */
public class VodasSynchronizeDownloadItem {
    private String id;

    public String getId() {
        return id;
    }
}
