/*
 * Holds the settings block of the startup configuration. It contains fixed URLs and identifiers,
 * speed-test figures, and a free-form parameter map that the bootstrap's URL getters read by key.
 */
package de.meldalio.entertaintv.services.model.vodas;

import de.meldalio.entertaintv.services.model.KeyValueMap;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class VodasBootstrapSettings implements Serializable {

    private static final long serialVersionUID = -4867506805687338506L;

    private String homeUrl;

    private String licenseProfile;

    /**
     * Mapped from the parameters object; it stays null when that object is missing, which
     * getParameter guards against.
     */
    @JsonPaths.Path("parameters")
    private KeyValueMap parameters;

    private String productSuggestionsUrl;

    private String oAuth2AuthorizationPath;

    private String licenseAcquisitionUrl;

    private String licenseAcquisitionErrorUrl;

    private String themeId;

    /**
     * Boxed Integer, like the bandwidth percentage, so an absent value reads as null rather than 0
     * and callers must check before unboxing.
     */
    private Integer speedTestFileSize;

    private String speedTestUrl;

    private Integer speedTestBandwidthPercentage;

    public String getHomeUrl() {
        return homeUrl;
    }

    public String getLicenseAcquisitionErrorUrl() {
        return licenseAcquisitionErrorUrl;
    }

    public String getLicenseAcquisitionUrl() {
        return licenseAcquisitionUrl;
    }

    public String getLicenseProfile() {
        return licenseProfile;
    }

    /**
     * Returns null when no parameter map was parsed; otherwise the result is whatever the map
     * holds for the key.
     */
    public String getParameter(final String key) {
        return parameters == null ? null : parameters.get(key);
    }

    public KeyValueMap getParameters() {
        return parameters;
    }

    public String getProductSuggestionsUrl() {
        return productSuggestionsUrl;
    }

    public Integer getSpeedTestBandwidthPercentage() {
        return speedTestBandwidthPercentage;
    }

    public Integer getSpeedTestFileSize() {
        return speedTestFileSize;
    }

    public String getSpeedTestUrl() {
        return speedTestUrl;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getoAuth2AuthorizationPath() {
        return oAuth2AuthorizationPath;
    }
}
