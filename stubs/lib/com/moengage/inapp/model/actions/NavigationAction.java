// Stand-in for the MoEngage marketing SDK's navigating in-app action (com.moengage.inapp.model.actions),
// which no registry serves: where the click leads.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;
import com.moengage.inapp.model.enums.NavigationType;

public class NavigationAction extends Action {
    public final NavigationType navigationType;
    public final String navigationUrl;

    public NavigationAction(NavigationType navigationType, String navigationUrl) {
        super(ActionType.NAVIGATE);
        this.navigationType = navigationType;
        this.navigationUrl = navigationUrl;
    }
}
