/*
 * Builder whose build method casts the options to SignInFallbackOptions and reads a client
 * constant, then throws instead of returning a client.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

final class SignInFallbackBuilder extends com.google.android.gms.common.api.a_2.a_3 {
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 b(Context context,
                                          Looper looper, ClientSettings clientSettings,
                                          Object o, com.google.android.gms.common.api.c_2.a_2 connectedListener,
                                          com.google.android.gms.common.api.c_2.b_2 connectionFailedListener) {
        // A non-null argument of any other type fails here with a ClassCastException before the
        // throw below is reached.
        SignInFallbackOptions options = (SignInFallbackOptions)o;
        int clientConstant = com.google.android.gms.signin.internal.a_2.Z;
        // This client cannot be built; the call always fails with a NullPointerException.
        throw null;
    }
}
