// Stand-in for the NPAW (Youbora) log settings, which no registry serves: the log levels.
package com.npaw.core.util.extensions;

public class Log {

    public enum Level {
        SILENT,
        ERROR,
        WARNING,
        NOTICE,
        DEBUG,
        VERBOSE
    }
}
