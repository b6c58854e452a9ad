/*
 * Holds the stream id and heartbeat interval from a stream lock response.
 */
package de.meldalio.entertaintv.services.model.huawei.streamconcurrency;

public class LockResponse {

    public String streamId;
    public long heartbeatInterval;

}
