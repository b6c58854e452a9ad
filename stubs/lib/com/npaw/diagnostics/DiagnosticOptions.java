// Stand-in for the NPAW (Youbora) diagnostic options, which no registry serves.
package com.npaw.diagnostics;

public class DiagnosticOptions {

    private final boolean enabled;
    private final boolean sendLogs;
    private final boolean sendNetwork;
    private final long interval;

    public DiagnosticOptions(boolean enabled, boolean sendLogs, boolean sendNetwork, long interval) {
        this.enabled = enabled;
        this.sendLogs = sendLogs;
        this.sendNetwork = sendNetwork;
        this.interval = interval;
    }
}
