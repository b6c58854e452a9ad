/*
 * Holds the heartbeat interval returned by a stream-concurrency heartbeat call.
 */
package de.meldalio.entertaintv.services.model.huawei.streamconcurrency;

public class HeartbeatResponse {
    public long heartbeatInterval;
}
