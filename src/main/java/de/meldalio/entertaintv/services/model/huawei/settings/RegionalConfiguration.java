/*
 * Gson target for the RegionalConfiguration setting value: a list of entries, each pairing an
 * external id with an integer position.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegionalConfiguration {

    @SerializedName("entries")
    private List<Entry> entries;

    public List<Entry> getEntries() {
        return entries;
    }

    public static class Entry {
        private String externalId;
        /**
         * A primitive int, so it stays 0 when the JSON omits it.
         */
        private int position;

        public String getExternalId() {
            return externalId;
        }

        public int getPosition() {
            return position;
        }
    }

}
