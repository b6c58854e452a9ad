/*
 * Ties a counter id and counter URL to the client settings that belong to them. All three values
 * are read-only.
 */
package de.meldalio.entertaintv.services.model.vodas.dcam;

public class VodasDcamCounter {

    private String counterId;

    private String counterUrl;

    private VodasDcamClient client;

    public VodasDcamClient getClient() {
        return client;
    }

    public String getCounterId() {
        return counterId;
    }

    public String getCounterUrl() {
        return counterUrl;
    }
}
