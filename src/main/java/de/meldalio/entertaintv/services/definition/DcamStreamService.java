/*
 * Registers and unregisters a DCAM media stream through an async interface. Registering yields a
 * counter and unregistering yields nothing, and failures of both arrive as ConcurrencyException.
 */
package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamCounter;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamMedia;

import app.core3.Callback;

import hu.sydator.commons.threading.Cancellable;

public interface DcamStreamService {

    DcamStreamServiceAsync async();

    interface DcamStreamServiceAsync {
        /**
         * The returned Cancellable cancels the scheduled registration, and the resulting counter
         * comes through onSuccess.
         */
        Cancellable registerStream(VodasDcamMedia dcamMedia, Callback<VodasDcamCounter> onSuccess, Callback<ConcurrencyException> onError);

        Cancellable unregisterStream(VodasDcamMedia dcamMedia, Callback<Void> onSuccess, Callback<ConcurrencyException> onError);
    }
}
