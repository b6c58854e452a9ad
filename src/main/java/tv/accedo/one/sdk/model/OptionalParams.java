package tv.accedo.one.sdk.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A wrapper for optional parameters used with SDK API calls.
 */
public class OptionalParams implements Serializable{
    /**
     * Requests use the publish environment unless preview is turned on.
     */
    private boolean preview = false;
    private Date at;
    private String locale;

    public OptionalParams(){

    }

    /**
     * Constructs a new instance with a locale code.
     * @param locale Supported locale codes. E.g. "en-US", "sv-SE", "ja-JP".
     */
    public OptionalParams(String locale){
        this.locale = locale;
    }

    /**
     * Passing null leaves every default unchanged. The copy shares the same Date object as the
     * source, so mutating that Date affects both.
     */
    public OptionalParams(OptionalParams optionalParams){
        if(optionalParams != null){
            this.preview = optionalParams.preview;
            this.at = optionalParams.at;
            this.locale = optionalParams.locale;
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal when all three fields match.
        if (!(o instanceof OptionalParams)) return false;

        OptionalParams that = (OptionalParams) o;

        if (preview != that.preview) return false;
        if (at != null ? !at.equals(that.at) : that.at != null) return false;
        return locale != null ? locale.equals(that.locale) : that.locale == null;

    }

    /**
     * Date to be considered for the publish window of the content.
     */
    public Date getAt(){
        return at;
    }

    /**
     * Supported locale code. E.g. "en-US", "sv-SE", "ja-JP".
     */
    public String getLocale() {
        return locale;
    }

    @Override
    public int hashCode() {
        // The hash covers the same fields as equals. With preview true and both other fields null
        // the result is 31 * (31 * 1 + 0) + 0 = 961. With preview false it is 0.
        int result = (preview ? 1 : 0);
        result = 31 * result + (at != null ? at.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }

    /**
     * Returns whether the API request to the backend should be fetched from the preview or publish environment.
     * The default environment is publish.
     *
     * @return Returns true if the preview environment will be used. Returns false if the publish environment will be used.
     */
    public boolean isPreview() {
        return preview;
    }

    /**
     * Specify the date to be considered for the publish window of the content.
     * @param at The date to be considered for the publish window of the content.
     * @return The {@link OptionalParams} instance itself.
     */
    public OptionalParams setAt(Date at){
        // The reference is stored as given, so later changes to the caller's Date show up here.
        this.at = at;
        return this;
    }

    /**
     * Specify the locale code.
     * @param locale The locale code.
     * @return The {@link OptionalParams} instance itself.
     */
    public OptionalParams setLocale(String locale){
        this.locale = locale;
        return this;
    }

    /**
     * Specify whether the preview or the live environment should be used in this API call.
     * @param preview True if preview, false if publish.
     * @return The {@link OptionalParams} instance itself.
     */
    public OptionalParams setPreview(boolean preview) {
        this.preview = preview;
        return this;
    }
}
