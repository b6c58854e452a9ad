/*
 * Parses a whole Response as JSON by handing its byte body to a fresh JsonObjectParser, whose
 * exception propagates unchanged.
 */
package app.response;

import http.Response;

import org.json.JSONObject;

import tv.accedo.one.sdk.model.AccedoOneException;

public class BodyJsonParser implements Response.Parser<Response, JSONObject, AccedoOneException> {

    @Override
    public JSONObject parse(Response response) throws AccedoOneException {
        return new JsonObjectParser().parse(response.getBytes());
    }
}
