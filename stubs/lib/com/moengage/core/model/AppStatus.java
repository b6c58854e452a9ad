// Stand-in for the MoEngage marketing SDK's install/update status (com.moengage.core.model), which no
// registry serves.
package com.moengage.core.model;

public enum AppStatus {
    INSTALL, UPDATE
}
