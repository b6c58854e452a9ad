// Stand-in for the Adjust attribution SDK's event (com.adjust.sdk), which no registry serves: the members
// the app calls.
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    String getEventToken() {
        return eventToken;
    }
}
