// Stand-in for the MoEngage marketing SDK's in-app action types (com.moengage.inapp.model.enums),
// which no registry serves.
package com.moengage.inapp.model.enums;

public enum ActionType {
    NAVIGATE, CUSTOM_ACTION
}
