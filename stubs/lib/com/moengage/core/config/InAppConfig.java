// Stand-in for the MoEngage marketing SDK's configuration (com.moengage.core.config), which no registry serves.
package com.moengage.core.config;

public class InAppConfig {
    public final java.util.Set<Class> optedOutActivities;

    public InAppConfig(java.util.Set<Class> optedOutActivities) {
        this.optedOutActivities = optedOutActivities;
    }
}
