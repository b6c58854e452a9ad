// Stand-in for the MoEngage marketing SDK's in-app click payload (com.moengage.inapp.model), which no
// registry serves: the action that the clicked widget carries.
package com.moengage.inapp.model;

import com.moengage.inapp.model.actions.Action;

public class ClickData {
    private final Action action;

    public ClickData(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
