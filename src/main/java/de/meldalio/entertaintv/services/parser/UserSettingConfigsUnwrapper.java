/*
 * Extracts the "userSettingConfigs" member from a response object for further parsing. Non-objects
 * pass through and the type token is unchanged.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public class UserSettingConfigsUnwrapper implements JsonTransform.Transformer {

    @Override
    public JsonElement transform(JsonElement json) {

        if(json.isJsonObject()){
            // If the member is absent, get returns null and null is returned.
            json = json.getAsJsonObject().get("userSettingConfigs");
        }
        return json;
    }

    @Override
    public TypeToken transformType(JsonElement json, TypeToken type) {
        return type;
    }
}
