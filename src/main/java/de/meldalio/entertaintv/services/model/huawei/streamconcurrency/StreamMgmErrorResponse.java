/*
 * Carries an error code and message from stream management as strings.
 */
package de.meldalio.entertaintv.services.model.huawei.streamconcurrency;

public class StreamMgmErrorResponse {

    public String code;
    public String message;

}
