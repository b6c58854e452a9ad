/*
 * One image entry with its link, MIME type, image type, size, description and channels, each read
 * through a getter.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;
import java.util.List;

public class VodasImage implements Serializable {

    private static final long serialVersionUID = -1024345454082697508L;

    /**
     * Known imageType values; VodasContentInformation compares TYPE_SCENE and TYPE_WIDE_POSTER
     * with imageType, ignoring case, when it picks images.
     */
    public static final String TYPE_POSTER = "poster";
    public static final String TYPE_SCENE = "scene";
    public static final String TYPE_WIDE_POSTER = "posterWide";
    public static final String TYPE_WIDE_POSTER_NO_TITLE = "posterWideNoTitle";

    private String rel;
    private String href;
    private String mimeType;
    private String imageType;
    private String desc;
    private int width;
    private int height;
    private List<String> channels;

    public List<String> getChannels() {
        return channels;
    }

    public String getDesc() {
        return desc;
    }

    public int getHeight() {
        return height;
    }

    public String getHref() {
        return href;
    }

    public String getImageType() {
        return imageType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getRel() {
        return rel;
    }

    public int getWidth() {
        return width;
    }
}
