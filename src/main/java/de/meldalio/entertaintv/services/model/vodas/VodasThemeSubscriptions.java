/*
 * Wraps the list of strings under the subscriptions key; Gson leaves the list null when that key
 * is absent.
 */
package de.meldalio.entertaintv.services.model.vodas;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VodasThemeSubscriptions implements Serializable {
    private static final long serialVersionUID = 2190342791273296607L;

    @SerializedName("subscriptions")
    private List<String> subscriptions;

    public List<String> getSubscriptions() {
        return subscriptions;
    }
}
