package com.adjust.sdk;

/**
 * Stand-in for the attribution SDK's event (stubs/lib; see {@link Adjust}). Called members only.
 */
public class AdjustEvent
{
    private final String eventToken;

    public AdjustEvent(String eventToken)
    {
        this.eventToken = eventToken;
    }

    String getEventToken()
    {
        return eventToken;
    }
}
