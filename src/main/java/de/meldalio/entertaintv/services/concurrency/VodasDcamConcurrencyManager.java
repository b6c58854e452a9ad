/*
 * Ties a DCAM registration of a media item to a DCP stream lock. lock() registers the media;
 * success starts the base heartbeat loop and takes the DCP lock, and each heartbeat registers the
 * media again. unlock() unregisters and drops the DCP lock at once, while stop() runs only when
 * unregistering succeeds. Errors go to the base fail(), which ends the loop and notifies the
 * listener.
 */
package de.meldalio.entertaintv.services.concurrency;

import app.concurrency.ConcurrencyListener;
import de.meldalio.entertaintv.services.definition.DcamStreamService;
import de.meldalio.entertaintv.services.definition.StreamConcurrencyService;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamCounter;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamMedia;

import java.util.concurrent.TimeUnit;

public class VodasDcamConcurrencyManager extends DcpConcurrencyManager {
    private VodasDcamMedia media;
    private DcamStreamService dcamService;


    public VodasDcamConcurrencyManager(VodasDcamMedia media, DcamStreamService dcamService,
                                       StreamConcurrencyService service, boolean checkConcurrency,
                                       ConcurrencyListener listener) {
        super(service, checkConcurrency);

        this.media = media;
        this.dcamService = dcamService;
        this.listener = listener;
    }

    private void onRegisterSuccess(VodasDcamCounter counter) {
        start();
        lockStream();
    }

    private void onUnregisterSuccess(Void aVoid) {
        stop();
    }

    @Override
    long getHeartbeatInterval() {
        // The media parameter is in minutes; 5 becomes 300000 ms between heartbeats.
        return TimeUnit.MINUTES.toMillis(media.getParameter().getStreamHeartbeatInterval());
    }

    @Override
    public void lock() {
        dcamService.async().registerStream(media, this::onRegisterSuccess, this::fail);
    }

    @Override
    public void heartbeat() {
        dcamService.async().registerStream(media, null, this::fail);
    }

    @Override
    public void unlock() {
        dcamService.async().unregisterStream(media, this::onUnregisterSuccess, this::fail);
        unlockStream();
    }
}
