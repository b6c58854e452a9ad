package app.download;

import de.meldalio.entertaintv.downloadmanager.Download;

/**
 * Makes the FileDownloader for a download: the registered factory when it accepts the download,
 * the plain FileDownloader otherwise.
 */
public class DownloaderProvider {

    public static final DownloaderProvider DEFAULT = new DownloaderProvider();

    public interface Factory {
        boolean accepts(Download download);

        FileDownloader create(Download download);
    }

    private volatile Factory factory;

    public void setFactory(Factory factory) {
        this.factory = factory;
    }

    public FileDownloader create(Download download) {
        Factory current = factory;
        return current != null && current.accepts(download) ? current.create(download) : new FileDownloader(download);
    }
}
