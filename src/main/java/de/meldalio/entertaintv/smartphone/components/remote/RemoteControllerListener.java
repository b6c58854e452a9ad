/*
 * Callbacks from remote controllers: a pressed key, an async task the owner can cancel, and
 * closing the controller.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;

import hu.sydator.commons.threading.Cancellable;

public interface RemoteControllerListener {

    void onKeyPressed(RemoteKeyCode key);

    void onApiCall(Cancellable task);

    void onCloseController();
}
