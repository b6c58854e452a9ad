// Stand-in for the MoEngage marketing SDK's on/off state (com.moengage.core.model), which no registry serves.
package com.moengage.core.model;

public enum SdkState {
    ENABLED, DISABLED
}
