/*
 * Parses a token response body into Sam3Tokens after adding two computed lifetime fields. JSON
 * syntax problems are reported as ServiceException with INVALID_RESPONSE.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import app.url.Parser;
import rest.HttpResponse;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;

import java.util.concurrent.TimeUnit;

public class Sam3TokensParser implements Parser<HttpResponse, Sam3Tokens, ServiceException> {

    @Override
    public Sam3Tokens parse(HttpResponse response) throws ServiceException {

        try {
            JsonObject json = new Gson().fromJson(response.getBody(), JsonObject.class);
            // An empty body parses to null. That case and a missing "expires_in" both go through
            // the JsonSyntaxException path, so they surface as INVALID_RESPONSE.
            if (json == null || json.get("expires_in") == null) {
                throw new JsonSyntaxException("Missing expires_in");
            }
            // "expires_in" is given in seconds; store both values in milliseconds
            json.addProperty("expiresAt", response.getTimestamp() + TimeUnit.SECONDS.toMillis(json.get("expires_in").getAsLong()));
            // Example: expires_in 3600 with a response timestamp of 1000 gives expiresAt 3601000
            // and expiresIn 3600000.
            json.addProperty("expiresIn", TimeUnit.SECONDS.toMillis(json.get("expires_in").getAsLong()));

            // The augmented object is deserialized again so Sam3Tokens receives the computed
            // fields alongside the original ones.
            return new Gson().fromJson(json, Sam3Tokens.class);

        } catch (JsonSyntaxException e) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, e);
        }
    }
}
