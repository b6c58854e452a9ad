/*
 * Receives custom cast channel messages and parses each JSON string into a CastMessage with Gson.
 * When a listener is set, it stores the parsed status in the shared CastStateHolder and then
 * passes the message on.
 */
package cast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.gson.Gson;

import logging.Logger;

import de.meldalio.entertaintv.smartphone.service.model.CastMessage;

public class CastMessageReceiver implements Cast.MessageReceivedCallback {

    public interface MessageListener {
        void onMessage(CastMessage message);
    }

    private MessageListener listener;

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        Gson gson = new Gson();
        CastMessage cm = gson.fromJson(message, CastMessage.class);
        Logger.debug("Chromecast", "onMessageReceived: " + message);

        if (listener != null) {
            // The shared status is only updated when a listener is set. Without one, the parsed
            // message is dropped.
            CastStateHolder.getInstance().status = PlaybackStatus.fromString(cm.getStatus());
            listener.onMessage(cm);
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }
}
