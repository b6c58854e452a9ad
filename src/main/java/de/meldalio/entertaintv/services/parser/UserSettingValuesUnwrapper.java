/*
 * Extracts the "UserSettingValues" member from a response object, leaving non-objects untouched
 * and the type token unchanged.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public class UserSettingValuesUnwrapper implements JsonTransform.Transformer {

    @Override
    public JsonElement transform(JsonElement json) {

        if(json.isJsonObject()){
            // The key match is case-sensitive, capital U included; an absent member yields null.
            json = json.getAsJsonObject().get("UserSettingValues");
        }
        return json;
    }

    @Override
    public TypeToken transformType(JsonElement json, TypeToken type) {
        return type;
    }

}
