package app.services;

import app.core3.Callback;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;

import hu.sydator.commons.threading.Cancellable;

/**
 * The remote control of the selected TV box: connects to its broker from a DCP bootstrap and sends
 * it commands. ServiceLocator.asyncExecutor holds it; MqttDcpService implements it.
 */
public interface AsyncExecutor {

    boolean isConnected();

    Async async();

    /**
     * Each command runs off the main thread and reports to its callbacks; the handle cancels it.
     */
    interface Async {

        Cancellable connect(DcpBootstrap bootstrap, Callback<Void> onSuccess, Callback<Exception> onError);

        Cancellable disconnect(Callback<Void> onSuccess, Callback<Exception> onError);

        Cancellable sendKey(RemoteKeyCode key, Callback<Void> onSuccess, Callback<Exception> onError);

        Cancellable setVolume(int volume, Callback<Void> onSuccess, Callback<Exception> onError);

        Cancellable startVod(String vodId, JsonObject parameters, int startPositionSeconds, Callback<Void> onSuccess, Callback<Exception> onError);

        Cancellable startLiveTv(String channelId, JsonObject parameters, Callback<Void> onSuccess, Callback<Exception> onError);

        Cancellable startRecording(String recordingId, JsonObject parameters, boolean useBookmark, int startPositionSeconds, Callback<Void> onSuccess, Callback<Exception> onError);

        Cancellable startSearch(Callback<Void> onSuccess, Callback<Exception> onError);

        Cancellable checkStatus(Callback<Boolean> onSuccess, Callback<Exception> onError);
    }
}
