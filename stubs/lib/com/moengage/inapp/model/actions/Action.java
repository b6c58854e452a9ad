// Stand-in for the MoEngage marketing SDK's in-app action (com.moengage.inapp.model.actions), which no
// registry serves.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

public class Action {
    public final ActionType actionType;

    public Action(ActionType actionType) {
        this.actionType = actionType;
    }
}
