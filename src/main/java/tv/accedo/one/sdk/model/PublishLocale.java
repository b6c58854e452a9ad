package tv.accedo.one.sdk.model;

import java.io.Serializable;

/**
 * This class holds information about a publishing locale.
 */
public class PublishLocale implements Serializable {

    private String code;
    private String displayName;

    public PublishLocale(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two locales are equal only when both the code and the display name match, and a null
        // field matches only null.
        if (!(o instanceof PublishLocale)) return false;

        PublishLocale that = (PublishLocale) o;

        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        return displayName != null ? displayName.equals(that.displayName) : that.displayName == null;

    }

    /**
     * The locale code.
     * @return The locale code.
     */
    public String getCode() {
        return code;
    }

    /**
     * The descriptive name of the locale.
     * @return The descriptive name of the locale.
     */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals. With both fields null the result is 0.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "code: " + code + "\n" + "displayName: " + displayName;
    }
}
