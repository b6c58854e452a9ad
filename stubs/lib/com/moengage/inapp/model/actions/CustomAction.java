// Stand-in for the MoEngage marketing SDK's custom in-app action (com.moengage.inapp.model.actions),
// which no registry serves: the key-value pairs that the campaign sets.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

import java.util.Map;

public class CustomAction extends Action {
    public final Map<String, Object> keyValuePairs;

    public CustomAction(Map<String, Object> keyValuePairs) {
        super(ActionType.CUSTOM_ACTION);
        this.keyValuePairs = keyValuePairs;
    }
}
