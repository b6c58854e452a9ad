// Stand-in for the Adjust attribution SDK's callback (com.adjust.sdk), which no registry serves.
package com.adjust.sdk;

public interface OnIsEnabledListener {
    void onIsEnabledRead(boolean isEnabled);
}
