package com.adjust.sdk;

/**
 * Stand-in for the attribution SDK's answer to {@link Adjust#isEnabled} (stubs/lib).
 */
public interface OnIsEnabledListener
{
    void onIsEnabledRead(boolean isEnabled);
}
