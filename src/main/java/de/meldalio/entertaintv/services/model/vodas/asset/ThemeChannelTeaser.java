/*
 * Extends the teaser with a personalisation id and with subscribe, unsubscribe and booked-themes
 * links, each read from nested paths. The subscribe and unsubscribe links are split into a URL and
 * a method string. The title falls back to the personalisation id.
 */
package de.meldalio.entertaintv.services.model.vodas.asset;

import android.text.TextUtils;

import jsonpath.JsonPaths;

public class ThemeChannelTeaser extends VodasTeaser {
    private static final long serialVersionUID = 5830613873848831794L;
    protected String personalisationId;
    @JsonPaths.Path("unsubscribe/href")
    protected String unSubscribeUrl;
    @JsonPaths.Path("unsubscribe/method")
    protected String unSubscribeMethod;
    @JsonPaths.Path("subscribe/href")
    protected String subscribeUrl;
    @JsonPaths.Path("subscribe/method")
    protected String subscribeMethod;
    @JsonPaths.Path("bookedThemes/href")
    protected String bookedThemesUrl;

    public String getBookedThemesUrl() {
        return bookedThemesUrl;
    }

    public String getPersonalisationId() {
        return personalisationId;
    }

    public String getSubscribeMethod() {
        return subscribeMethod;
    }

    public String getSubscribeUrl() {
        return subscribeUrl;
    }

    /**
     * super.getTitle() yields the asset title. When that title is null or empty, for example "",
     * the personalisation id is returned instead, and that id may itself be null.
     */
    @Override
    public String getTitle() {
        String stageTitle = super.getTitle();
        if (!TextUtils.isEmpty(stageTitle)) {
            return stageTitle;
        }

        return personalisationId;
    }

    public String getUnSubscribeMethod() {
        return unSubscribeMethod;
    }

    public String getUnSubscribeUrl() {
        return unSubscribeUrl;
    }
}
