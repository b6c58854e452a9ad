package com.adjust.sdk;

/**
 * Stand-in for the attribution SDK's log levels (stubs/lib; see {@link Adjust}).
 */
public enum LogLevel
{
    VERBOSE, INFO
}
