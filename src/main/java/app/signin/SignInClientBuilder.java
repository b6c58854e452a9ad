package app.signin;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

/**
 * Builds the sign-in client from SignInOptions.
 */
final class SignInClientBuilder extends
        com.google.android.gms.common.api.a_2.a_3 {
    /**
     * Builds the sign-in client for the given context, settings and callback interfaces.
     *
     * @param context The context.
     * @param looper  The looper to make callbacks on.
     * @param clientSettings The client settings to use when connecting.
     * @param o The sign-in options.
     * @param connectedListener Callbacks for when client connects or suspends connection.
     * @param connectionFailedListener Callbacks for when client fails to connect.
     */
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 b(Context context,
                                         Looper looper, ClientSettings clientSettings,
                                         Object o, com.google.android.gms.common.api.c_2.a_2 connectedListener,
                                         com.google.android.gms.common.api.c_2.b_2 connectionFailedListener) {
        // Any options object other than a SignInOptions fails here with ClassCastException. A null
        // passes the cast.
        SignInOptions options = (SignInOptions)o;
        // The boolean argument is always true, and the second settings argument is derived from
        // clientSettings by l0.
        return new
                com.google.android.gms.signin.internal.a_2(context, looper, true, clientSettings,
                com.google.android.gms.signin.internal.a_2.l0(clientSettings),
                connectedListener, connectionFailedListener);
    }
}
