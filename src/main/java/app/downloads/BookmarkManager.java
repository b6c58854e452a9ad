/*
 * Keeps the signed-in user's Huawei PVR bookmarks and VOD bookmarks in memory and persists each
 * list to its own encrypted file named after the user id. init must succeed first; until then the
 * add, update, prune and save methods only log a warning and return. The two
 * update...FromServiceCache methods merge a server list into the local one. Local entries that are
 * newer, or that the server lacks, are pushed back: Huawei ones in one async call, VOD ones as
 * per-item tasks on an executor. Server-only entries are added locally.
 * removeInvalidHuaweiBookmarks prunes Huawei bookmarks against current downloads, and reset drops
 * the user state.
 */
package app.downloads;

import android.content.Context;
import android.text.TextUtils;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import logging.Logger;
import app.storage.ObjectFileStore;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.BookmarkService;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.bookmark.VodasBookmarkItem;
import de.meldalio.entertaintv.services.util.FlexibleExecutor;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BookmarkManager {
    /**
     * Created eagerly when the class loads. Together with cacheKey's initializer, this means
     * SessionApplication.getAppContext() must already return a context at that point.
     */
    private static final BookmarkManager INSTANCE = new BookmarkManager();
    private static final String TAG = "p";
    /**
     * Key passed to every encrypted read and write of both bookmark files. It depends only on the
     * package name, so it is the same for every user; only the file names differ per user.
     */
    private static final String cacheKey = ServiceTools.md5("S" + SessionApplication.getAppContext().getPackageName());
    /**
     * Gates logDebug output only; logNotInitialised warnings are written regardless of this flag.
     */
    private static boolean loggingEnabled;
    private boolean initialised;
    private String userId;
    /**
     * Both lists stay null until init succeeds. After that they are not null, because a null read
     * result is replaced by an empty list.
     */
    private List<HuaweiUserBookmark> huaweiBookmarks;
    private List<VodBookmarkEntry> vodBookmarks;
    /**
     * Held weakly so this singleton does not keep the context alive. The save methods pass
     * whatever get() returns, which is null once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Executor for the latest batch of VOD uploads. Each sendVodBookmarks call cancels it and
     * replaces it, and cancelRequests cancels it too.
     */
    private FlexibleExecutor executor;
    /**
     * Handle of the last asynchronous Huawei addBookmark call, kept so cancelRequests can cancel
     * it.
     */
    private Cancellable bookmarkRequest;


    /**
     * Uploads one VOD bookmark using the entry's own HTTP action and item; instances are queued on
     * the executor built in sendVodBookmarks.
     */
    private static class SetBookmarkTask implements Runnable {

        VodBookmarkEntry bookmark;
        BookmarkService bookmarkService;

        SetBookmarkTask(BookmarkService bookmarkService, VodBookmarkEntry bookmark) {
            this.bookmarkService = bookmarkService;
            this.bookmark = bookmark;

        }

        @Override
        public void run() {

            try {
                // A ServiceException is logged and swallowed, so run() returns normally instead of
                // throwing for a failed bookmark.
                bookmarkService.setBookmarkWithHttpAction(bookmark.getHttpAction(), bookmark.getItem());
            } catch (ServiceException e) {
                Logger.error(e);
            }
        }
    }

    private void logNotInitialised(String method) {
        Logger.warn(TAG, String.format("Is not initialised! -> %s", method));
    }

    private void logDebug(String message) {
        if (loggingEnabled) Logger.debug(TAG, message);
    }

    private BookmarkManager() {
    }

    /**
     * Writes a copy of the list, not the live field, under huawei_bookmarks_ plus the user id, so
     * each user's bookmarks land in a separate file.
     */
    private void saveHuaweiBookmarks() {
        if (!initialised) {
            logNotInitialised("saveHuaweiBookmarks()");
            return;
        }
        ObjectFileStore.writeEncryptedObject(
                contextRef.get(),
                new ArrayList<>(huaweiBookmarks),
                "huawei_bookmarks_" + userId,
                cacheKey
        );
    }

    /**
     * VOD counterpart of saveHuaweiBookmarks, using the vod_bookmarks_ prefix and the same
     * cacheKey.
     */
    private void saveVodBookmarks() {
        if (!initialised) {
            logNotInitialised("saveVodBookmarks()");
            return;
        }
        ObjectFileStore.writeEncryptedObject(
                contextRef.get(),
                new ArrayList<>(vodBookmarks),
                "vod_bookmarks_" + userId,
                cacheKey
        );
    }

    /**
     * Cancels any earlier batch first, then queues one SetBookmarkTask per complete entry and
     * starts a fresh executor configured with setMaxPermitsPerSecond(3). Entries without an HTTP
     * action are skipped here, including those created from server data in
     * updateVodBookmarksFromServiceCache.
     */
    private void sendVodBookmarks(List<VodBookmarkEntry> updateBookmarks) {
        if (executor != null) {
            executor.cancel();
        }
        executor = new FlexibleExecutor(null);

        for (VodBookmarkEntry bookmark : updateBookmarks) {
            if (bookmark.isComplete()) {
                logDebug("sending bookmark " + bookmark.getItem().toString());
                executor.addTask(new SetBookmarkTask(ServiceLocator.vodasService.bookmark(), bookmark));
            }
        }
        executor.setMaxPermitsPerSecond(3d);
        executor.start();
    }

    public static BookmarkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Matches by content id, ignoring case. A matching entry is updated in place with the new
     * range time and update time, so no duplicate is added. Stored entries with an empty id are
     * skipped and never updated. A bookmark with no match is appended. Each path saves exactly
     * once.
     */
    public void addHuaweiBookmark(HuaweiUserBookmark bookmark) {
        if (!initialised) {
            logNotInitialised("addHuaweiBookmark()");
            return;
        }

        if (!AppUtils.isEmptyCollection(huaweiBookmarks)) {
            for (HuaweiUserBookmark localBookmark : huaweiBookmarks) {
                if (TextUtils.isEmpty(localBookmark.getContentId())) continue;
                if (localBookmark.getContentId().equalsIgnoreCase(bookmark.getContentId())) {
                    localBookmark.setRangeTimeMillis(bookmark.getRangeTimeMillis());
                    localBookmark.setUpdateTime(bookmark.getUpdateTime());
                    saveHuaweiBookmarks();
                    return;
                }
            }
        }
        huaweiBookmarks.add(bookmark);
        saveHuaweiBookmarks();
    }

    /**
     * Matches by asset id, ignoring case, like addHuaweiBookmark. On a match, the stored item
     * takes the position, updated-on time, audio language and format, and subtitle language. The
     * entry also takes the new HTTP action, which server-created entries otherwise lack. With no
     * match, the whole entry is appended.
     */
    public void addOrUpdateVodBookmark(VodBookmarkEntry vodBookmark) {
        if (!initialised) {
            logNotInitialised("addOrUpdateVodBookmark()");
            return;
        }
        if (!AppUtils.isEmptyCollection(vodBookmarks)) {
            for (VodBookmarkEntry localBookmark : vodBookmarks) {
                String id = localBookmark.getItem().getAssetId();
                if (TextUtils.isEmpty(id)) continue;
                if (id.equalsIgnoreCase(vodBookmark.getItem().getAssetId())) {
                    localBookmark.getItem().setPosition(vodBookmark.getItem().getPosition());
                    localBookmark.getItem().setUpdatedOn(vodBookmark.getItem().getUpdatedOn());
                    localBookmark.getItem().setAudioLanguage(vodBookmark.getItem().getAudioLanguage());
                    localBookmark.getItem().setAudioFormat(vodBookmark.getItem().getAudioFormat());
                    localBookmark.getItem().setSubtitleLanguage(vodBookmark.getItem().getSubtitleLanguage());

                    localBookmark.setHttpAction(vodBookmark.getHttpAction());
                    saveVodBookmarks();
                    return;
                }
            }
        }
        vodBookmarks.add(vodBookmark);
        saveVodBookmarks();
    }

    /**
     * Cancels both the last Huawei upload request and the current VOD executor; the bookmark lists
     * themselves are left unchanged.
     */
    public void cancelRequests() {
        TaskCanceller.cancelAll(bookmarkRequest, executor);
    }

    /**
     * Empties both lists when they exist and then saves. While initialised, this overwrites the
     * user's files with empty lists.
     */
    public void clearBookmarks() {
        if (huaweiBookmarks != null) huaweiBookmarks.clear();
        if (vodBookmarks != null) vodBookmarks.clear();
        saveHuaweiBookmarks();
        saveVodBookmarks();
    }

    /**
     * Objects.hash wraps the list in a one-element array, so the result is 31 plus the list's
     * hashCode. For example, an empty list gives 31 + 1 = 32, and a null list before init gives
     * 31.
     */
    public int huaweiBookmarksHash() {
        return Objects.hash(huaweiBookmarks);
    }

    /**
     * Same construction as huaweiBookmarksHash; element hashes come from
     * VodBookmarkEntry.hashCode, which combines the action and the item.
     */
    public int vodBookmarksHash() {
        return Objects.hash(vodBookmarks);
    }

    /**
     * Needs a non-empty user id and a logged-in state. Otherwise it returns without touching
     * initialised or the lists, although userId has already been overwritten.
     */
    public void init(Context context) {
        logDebug("init()");
        AuthService authManager = ServiceLocator.authManager;
        userId = authManager.getUserId();

        final boolean loggedIn = authManager.isLoggedIn();
        if (TextUtils.isEmpty(userId) || !loggedIn) {
            logDebug(String.format("Can not be initialised! {userId: %s, isLoggedIn: %b}", userId, loggedIn));
            return;
        }

        initialised = true;

        // A null result becomes an empty list, so later loops and add calls can use the field
        // without null checks.
        huaweiBookmarks = (List<HuaweiUserBookmark>) ObjectFileStore.readEncryptedObject(context,
                "huawei_bookmarks_" + userId,
                cacheKey
        );
        if (huaweiBookmarks == null) {
            huaweiBookmarks = new ArrayList<>();
        }

        vodBookmarks = (List<VodBookmarkEntry>) ObjectFileStore.readEncryptedObject(context,
                "vod_bookmarks_" + userId,
                cacheKey
        );
        if (vodBookmarks == null) {
            vodBookmarks = new ArrayList<>();
        }

        // Stored only after both lists are loaded; every later save reads the context through this
        // weak reference.
        contextRef = new WeakReference<>(context);
    }

    public boolean isInitialised() {
        return initialised;
    }

    /**
     * Package-private. Warns and returns both when not initialised and when there is nothing to
     * prune. It builds the list of downloaded recordings that carry Huawei PVR content, then drops
     * each bookmark whose content id containsPvrId finds in none of them. With no such downloads,
     * every bookmark is removed.
     */
    void removeInvalidHuaweiBookmarks() {
        if (!initialised || AppUtils.isEmptyCollection(huaweiBookmarks)) {
            logNotInitialised("removeInvalidHuaweiBookmarks()"
                    + (initialised ? " - It is initialised just huaweiUserBookmarks object is empty" : "")
            );
            return;
        }

        List<Download> downloadList = DownloadExpiry2.getUserDownloads();
        List<RecordingWrapper> huaweiPvrWrappers = new ArrayList<>();

        for (Download download : downloadList) {
            Object downloadContent = DownloadExpiry2.getDownloadContent(download);
            if (downloadContent instanceof RecordingWrapper) {
                final RecordingWrapper recordWrapper = (RecordingWrapper) downloadContent;
                if (recordWrapper.huaweiPvrContent != null) huaweiPvrWrappers.add(recordWrapper);
            }
        }

        List<HuaweiUserBookmark> nonExistentBookmarkItems = new ArrayList<>();

        // Keep only bookmarks whose recording is still downloaded
        for (HuaweiUserBookmark bookmarkItem : huaweiBookmarks) {
            boolean downloadedVideoStillExist = false;
            for (RecordingWrapper recordWrapper : huaweiPvrWrappers) {
                downloadedVideoStillExist = DownloadExpiry2.containsPvrId(recordWrapper.huaweiPvrContent, bookmarkItem.getContentId());
                if (downloadedVideoStillExist) break;
            }
            if (!downloadedVideoStillExist) nonExistentBookmarkItems.add(bookmarkItem);
        }
        // Removed after the loop, because structurally changing an ArrayList during its for-each
        // iteration fails.
        huaweiBookmarks.removeAll(nonExistentBookmarkItems);
        saveHuaweiBookmarks();
    }

    /**
     * Leaves the manager uninitialised with an empty user id and clears both in-memory lists; init
     * must run again before bookmarks can be added or saved.
     */
    public void reset() {
        initialised = false;
        userId = "";

        clearBookmarks();
    }

    /**
     * The only synchronized method here. Pass one walks local entries with non-empty ids. If the
     * server has the same id with an older numeric time, the local entry is queued for upload. If
     * the server's time is newer or equal but the strings differ, the local entry takes the
     * server's range and time. With no server match, the local entry is queued as new. Pass two
     * appends server entries missing locally.
     */
    public synchronized void updateHuaweiBookmarksFromServiceCache(List<HuaweiUserBookmark> cachedBookmarks) {
        if (!initialised) {
            logNotInitialised("updateHuaweiBookmarksFromServiceCache()");
            return;
        }

        if (cachedBookmarks == null) {
            cachedBookmarks = new ArrayList<>();
        }

        List<HuaweiUserBookmark> updateBookmarks = new ArrayList<>();

        for (HuaweiUserBookmark localBookmark : huaweiBookmarks) {
            String id = localBookmark.getContentId();

            if (TextUtils.isEmpty(id)) continue;

            boolean localBookmarkIsNew = true;
            for (HuaweiUserBookmark remoteBookmark : cachedBookmarks) {
                if (id.equalsIgnoreCase(remoteBookmark.getContentId())) {
                    // Times are compared as longs. For example, local 1700 against remote 1600
                    // queues the local entry, while local 1600 against remote 1700 copies the
                    // remote values.
                    final long localTs = AppUtils.parseLongOrZero(localBookmark.getUpdateTime());
                    final long remoteTs = AppUtils.parseLongOrZero(remoteBookmark.getUpdateTime());
                    if (localTs > remoteTs) {
                        updateBookmarks.add(localBookmark);
                    } else {
                        // Also reached when the parsed times are equal. For example, "0100" and
                        // "100" parse alike but differ as strings, so the remote values are
                        // copied.
                        if (!localBookmark.getUpdateTime().equals(remoteBookmark.getUpdateTime())) {
                            localBookmark.setRangeTimeMillis(remoteBookmark.getRangeTimeMillis());
                            localBookmark.setUpdateTime(remoteBookmark.getUpdateTime());
                        }
                    }
                    localBookmarkIsNew = false;
                    break;
                }
            }
            if (localBookmarkIsNew) {
                updateBookmarks.add(localBookmark);
            }
        }
        if (!AppUtils.isEmptyCollection(updateBookmarks)) {
            // All queued entries go in one async call, whose handle replaces bookmarkRequest. No
            // call is made when no local entry is newer or unknown to the server.
            bookmarkRequest = ServiceLocator.huaweiService.pvr().async().addBookmark(updateBookmarks, null, null);
        }

        // Runs after the upload list is built, so server-only entries appended here are not sent
        // back to the server.
        for (HuaweiUserBookmark remoteBookmark : cachedBookmarks) {
            String id = remoteBookmark.getContentId();
            if (TextUtils.isEmpty(id)) continue;
            boolean addNewBookmark = true;
            for (HuaweiUserBookmark localBookmark : huaweiBookmarks) {
                if (id.equalsIgnoreCase(localBookmark.getContentId())) {
                    addNewBookmark = false;
                    break;
                }
            }
            if (addNewBookmark) {
                huaweiBookmarks.add(remoteBookmark);
            }
        }
        saveHuaweiBookmarks();
    }

    /**
     * Same two-pass merge as the Huawei version, but keyed by asset id. It orders updatedOn values
     * with compareTo and copies only position and updatedOn from the server. Uploads go through
     * sendVodBookmarks.
     */
    public void updateVodBookmarksFromServiceCache(List<VodasBookmarkItem> cachedBookmarks) {
        if (!initialised) {
            logNotInitialised("updateVodBookmarksFromServiceCache()");
            return;
        }
        if (cachedBookmarks == null) {
            cachedBookmarks = new ArrayList<>();
        }

        List<VodBookmarkEntry> updateBookmarks = new ArrayList<>();

        for (VodBookmarkEntry localBookmark : vodBookmarks) {
            String id = localBookmark.getItem().getAssetId();
            if (TextUtils.isEmpty(id)) continue;
            boolean localBookmarkIsNew = true;
            for (VodasBookmarkItem remoteBookmark : cachedBookmarks) {
                if (id.equalsIgnoreCase(remoteBookmark.getAssetId())) {
                    logDebug("comparing remote: " + localBookmark.getItem().getUpdatedOn() + " to local cache " + remoteBookmark.getUpdatedOn());
                    // A strictly later local time queues the entry for upload. Otherwise,
                    // differing values mean the server is newer, and its position and time are
                    // taken.
                    if (localBookmark.getItem().getUpdatedOn().compareTo(remoteBookmark.getUpdatedOn()) > 0) {
                        updateBookmarks.add(localBookmark);
                        logDebug("Remote bookmark time different \n"
                                + localBookmark.getItem().toString()
                                + "\n"
                                + remoteBookmark.toString()
                        );
                    } else {
                        if (!localBookmark.getItem().getUpdatedOn().equals(remoteBookmark.getUpdatedOn())) {
                            logDebug("Local bookmark update \n"
                                    + localBookmark.getItem().toString()
                                    + "\n"
                                    + remoteBookmark.toString()
                            );
                            localBookmark.getItem().setPosition(remoteBookmark.getPosition());
                            localBookmark.getItem().setUpdatedOn(remoteBookmark.getUpdatedOn());
                        }
                    }
                    localBookmarkIsNew = false;
                    break;
                }
            }
            if (localBookmarkIsNew) {
                logDebug("Bookmark not found: " + localBookmark.toString());
                updateBookmarks.add(localBookmark);
            }
        }
        // Called before server-only entries are added, so those never reach the upload batch.
        if (!AppUtils.isEmptyCollection(updateBookmarks)) sendVodBookmarks(updateBookmarks);

        for (VodasBookmarkItem remoteBookmark : cachedBookmarks) {
            String id = remoteBookmark.getAssetId();
            if (TextUtils.isEmpty(id)) continue;
            boolean addNewBookmark = true;
            // A remote entry with an empty asset id is skipped, because it can never match a
            // local one.
            if (!TextUtils.isEmpty(id)) {
                for (VodBookmarkEntry localBookmark : vodBookmarks) {
                    if (id.equalsIgnoreCase(localBookmark.getItem().getAssetId())) {
                        addNewBookmark = false;
                        break;
                    }
                }
            }
            if (addNewBookmark) {
                // Server-only bookmarks are stored with a null HTTP action. isComplete therefore
                // returns false, and sendVodBookmarks skips them until addOrUpdateVodBookmark
                // supplies an action.
                final LocalPlayerBookmarkItem newBookmark = new LocalPlayerBookmarkItem(remoteBookmark.getAssetId(),
                        remoteBookmark.getPosition().intValue(),
                        remoteBookmark.getUpdatedOn()
                );
                logDebug("Adding to offline cache " + newBookmark.toString());
                vodBookmarks.add(new VodBookmarkEntry(null, newBookmark));
            }
        }

        saveVodBookmarks();
    }
}
