/*
 * Wraps the list of user setting key/value pairs and can pull the regional configuration out of
 * it. The matching entry's value is itself a JSON string, which is parsed a second time into a
 * RegionalConfiguration.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;

import de.meldalio.entertaintv.services.model.huawei.KeyValue;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.util.List;

public class HuaweiUserSettingValueResponse {

    /**
     * Maps the capitalised JSON key UserSettingValues onto this field.
     */
    @SerializedName("UserSettingValues")
    private List<KeyValue> userSettingValues;

    /**
     * Returns null when ServiceTools.isEmpty reports the list empty or when no key matches. The
     * key comparison ignores case, and only the first match is parsed; later duplicates are
     * skipped.
     */
    public RegionalConfiguration getRegionalConfiguration() {
        if (ServiceTools.isEmpty(userSettingValues)) {
            return null;
        }
        for (KeyValue keyValue : userSettingValues) {
            if ("RegionalConfiguration".equalsIgnoreCase(keyValue.getKey())) {
                return new Gson().fromJson(keyValue.getValue(), RegionalConfiguration.class);
            }
        }
        return null;
    }

}
