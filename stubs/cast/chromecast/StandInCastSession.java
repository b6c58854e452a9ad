package chromecast;

import android.content.Context;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in (stubs/, not the product's code) for a cast session with the stand-in Chromecast: its
 * state, its remote media client, the messages sent to the receiver on a namespace and the callbacks
 * that take the receiver's messages. The device's identity (CastDevice) is the cast module's and
 * stays null. A subclass rather than a shadow: Robolectric's rewriting of CastSession's constructor
 * fails the JVM's verifier (VerifyError in CastSession.__constructor__, "Type top (current frame,
 * locals[7]) is not assignable to reference type"), so the class stays as served.
 */
public class StandInCastSession extends CastSession
{
    enum State { CONNECTING, CONNECTED, DISCONNECTED }

    private State state = State.DISCONNECTED;
    private Chromecast device;
    private RemoteMediaClient client;
    private final Map<String, Cast.MessageReceivedCallback> receivers = new HashMap<>();

    StandInCastSession(Context context, String id, Chromecast device)
    {
        super(context, CastMediaControlIntent.categoryForCast(ShadowCastContext.get().getCastOptions().getReceiverApplicationId()),
                id, ShadowCastContext.get().getCastOptions(), null, null);
        this.device = device;
        this.state = State.CONNECTING;
        device.session = this;
    }

    void connected()
    {
        client = Shadow.newInstanceOf(RemoteMediaClient.class);
        ((ShadowRemoteMediaClient) Shadow.extract(client)).device = device;
        state = State.CONNECTED;
    }

    @Override
    public boolean isConnected()
    {
        return state == State.CONNECTED;
    }

    @Override
    public boolean isConnecting()
    {
        return state == State.CONNECTING;
    }

    @Override
    public boolean isDisconnected()
    {
        return state == State.DISCONNECTED;
    }

    void disconnected()
    {
        state = State.DISCONNECTED;
        client = null;
    }

    @Override
    public RemoteMediaClient getRemoteMediaClient()
    {
        return client;
    }

    @Override
    public CastDevice getCastDevice()
    {
        return null;
    }

    @Override
    public PendingResult<Status> sendMessage(String namespace, String message)
    {
        device.messages.add(new String[] {namespace, message});
        return new Done<>(new Status(0));
    }

    /** Hands a message of the receiver app to the callbacks of the app's namespaces, as the cast channel does. */
    void receive(String message)
    {
        for (Map.Entry<String, Cast.MessageReceivedCallback> e : new HashMap<>(receivers).entrySet())
        {
            e.getValue().onMessageReceived(null, e.getKey(), message);
        }
    }

    @Override
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback)
    {
        receivers.put(namespace, callback);
    }

    @Override
    public void removeMessageReceivedCallbacks(String namespace)
    {
        receivers.remove(namespace);
    }
}
