// Stand-in for the MoEngage marketing SDK's configuration (com.moengage.core.config), which no registry serves.
package com.moengage.core.config;

public class FcmConfig {
    public final boolean isRegistrationEnabled;

    public FcmConfig(boolean isRegistrationEnabled) {
        this.isRegistrationEnabled = isRegistrationEnabled;
    }
}
