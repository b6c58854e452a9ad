/*
 * Forwards event logging, user-property setting and the measurement-enabled flag to one delegate
 * given at construction. It adds nothing of its own except a fixed true as the last argument when
 * setting a user property.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.T0_2;

public class AppMeasurementBridge {

    private final T0_2 delegate;

    public AppMeasurementBridge(T0_2 delegate) {
        this.delegate = delegate;
    }

    public void logEvent(String origin, String name, Bundle params) {
        delegate.F(origin, name, params);
    }

    public void setUserProperty(String originName, String conditionalUserPropertyName, Object value) {
        delegate.e(originName, conditionalUserPropertyName, value, true);
    }

    public final void setMeasurementEnabled(boolean enabled) {
        delegate.d(enabled);
    }
}
