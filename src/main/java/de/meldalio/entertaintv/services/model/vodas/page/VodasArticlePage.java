/*
 * Article page model that flattens a nested response: title, background image, preview URL and sub
 * pages come from under content, flexId and version from telemetry, and the menu link from
 * menu/href. The sub pages are VodasArticleSubPage objects.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jsonpath.JsonPaths;

public class VodasArticlePage extends VodasPage
{
    private static final long serialVersionUID = 6538151256422022010L;

    @JsonPaths.Path("content/backgroundImage/href")
    private String backgroundImage;

    /**
     * An int, so a missing telemetry/flexId leaves it 0.
     */
    @JsonPaths.Path("telemetry/flexId")
    private int flexId;

    @JsonPaths.Path("menu/href")
    private String menu;
    @JsonPaths.Path("content/pages")
    private List<VodasArticleSubPage> pages;
    @JsonPaths.Path("content/previewPageUrl/href")
    private String previewPageUrl;
    @JsonPaths.Path("content/title")
    private String title;
    /**
     * Bound explicitly to $type, because that key cannot be a Java field name.
     */
    @SerializedName("$type")
    private String type;
    @JsonPaths.Path("telemetry/version")
    private String version;

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    public int getFlexId()
    {
        return flexId;
    }

    public String getMenu()
    {
        return menu;
    }

    public List<VodasArticleSubPage> getPages()
    {
        return pages;
    }

    public String getPreviewPageUrl()
    {
        return previewPageUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public String getType()
    {
        return type;
    }

    public String getVersion()
    {
        return version;
    }
}
