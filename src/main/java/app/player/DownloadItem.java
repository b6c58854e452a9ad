/*
 * Immutable, serializable description of a download: a title, stream and logo URLs, and three
 * flags. The constructor is private, so instances come only from the nested Builder or from
 * copyWithTitle.
 */
package app.player;

import java.io.Serializable;

public class DownloadItem implements Serializable {

    /**
     * Fixed so that previously serialized instances stay readable while the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = 1893122829221529406L;
    
    private String title;
    private String streamUrl;
    private String logoUrl;
    private boolean protectedContent;
    private boolean hd;
    private boolean allowOffline;

    /**
     * Returns a new item with every field copied except the title, and leaves the given item
     * unchanged. The arguments follow the constructor's order, in which allowOffline comes before
     * hd.
     */
    public static DownloadItem copyWithTitle(DownloadItem downloadItem, String newTitle) {
        return new DownloadItem(newTitle, downloadItem.getStreamUrl(), downloadItem.getLogoUrl(), downloadItem.getProtectedContent(), downloadItem.getAllowOffline(), downloadItem.getHd());
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean getProtectedContent() {
        return protectedContent;
    }

    public boolean getHd() {
        return hd;
    }

    public boolean getAllowOffline() {
        return allowOffline;
    }

    /**
     * Parameter order differs from field order: allowOffline comes before hd, so callers must pass
     * them in that sequence.
     */
    private DownloadItem(String title, String streamUrl, String logoUrl, boolean protectedContent, boolean allowOffline, boolean hd) {
        this.title = title;
        this.streamUrl = streamUrl;
        this.logoUrl = logoUrl;
        this.protectedContent = protectedContent;
        this.allowOffline = allowOffline;
        this.hd = hd;
    }

    /**
     * The setters are package-private, so only code in app.player can fill a builder. Unset
     * strings stay null and unset flags stay false, and each call to build returns a new item.
     */
    public static class Builder {
        private String title;
        private String streamUrl;
        private String logoUrl;
        private boolean protectedContent;
        private boolean hd;
        private boolean allowOffline;

        public DownloadItem build() {
            return new DownloadItem(title, streamUrl, logoUrl, protectedContent, allowOffline, hd);
        }

        Builder setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        Builder setProtectedContent(boolean protectedContent) {
            this.protectedContent = protectedContent;
            return this;
        }

        Builder setStreamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
            return this;
        }

        Builder setHd(boolean isHd) {
            hd = isHd;
            return this;
        }

        Builder setAllowOffline(boolean allowOffline) {
            this.allowOffline = allowOffline;
            return this;
        }

        Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
