// Stand-in for the Adjust attribution SDK's log levels (com.adjust.sdk), which no registry serves.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, INFO
}
