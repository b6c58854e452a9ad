// Stand-in for the MoEngage marketing SDK's configuration (com.moengage.core.config), which no registry serves.
package com.moengage.core.config;

public class LogConfig {
    public final int level;

    public LogConfig(int level) {
        this.level = level;
    }
}
