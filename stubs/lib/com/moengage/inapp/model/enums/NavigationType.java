// Stand-in for the MoEngage marketing SDK's in-app navigation types (com.moengage.inapp.model.enums),
// which no registry serves.
package com.moengage.inapp.model.enums;

public enum NavigationType {
    SCREEN, DEEP_LINKING
}
