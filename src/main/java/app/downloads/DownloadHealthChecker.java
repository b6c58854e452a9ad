/*
 * Audits the app's download storage directory against the download manager's downloads, keeping a
 * Java-serialized Download backup named "download.gson" inside each download folder. The health
 * check walks every folder and matches it to a download by temp-file name. For a matched folder it
 * writes a missing backup; for an unmatched folder it restores the backup into the download
 * manager, or optionally deletes the folder when no restore is possible. Every step goes through
 * appendLog into a StringBuffer whose text is returned as a report, and the async entry points run
 * the work on a CallbackTask and hand that report to the callback.
 */
package app.downloads;

import android.annotation.SuppressLint;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import app.core3.Callback;
import app.core3.IoUtils;
import app.core3.SessionApplication;
import app.core.ServiceLocator;
import files.FileUtils;
import logging.Logger;

import de.meldalio.entertaintv.downloadmanager.Download;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class DownloadHealthChecker {
    private static final String logTag = "e";

    /**
     * Reads the Download stored at <storage>/<folderName>/download.gson and returns it, or null
     * when the file is absent or reading or casting fails; the exception is logged.
     * checkDownloadsHealth treats null as a failed restore.
     */
    private static Download restoreDownload(String folderName) {
        File file = new File(AppUtils.getStorageDirectory(SessionApplication.getAppContext()), folderName + "/download.gson");
        if (file.exists()) {
            ObjectInputStream objectInputStream = null;
            BufferedInputStream bufferedStream = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                bufferedStream = new BufferedInputStream(fileInputStream);
                objectInputStream = new ObjectInputStream(fileInputStream);
                Download download = (Download) objectInputStream.readObject();
                Logger.debug(logTag, "Download object restored with success! id: %s", download.getId());
                return download;
            } catch (IOException | ClassNotFoundException e) {
                Logger.error(e);
            } finally {
                // Closing in finally releases the streams both after the early return and after a
                // caught exception.
                IoUtils.closeQuietly(objectInputStream);
                IoUtils.closeQuietly(bufferedStream);
                IoUtils.closeQuietly(fileInputStream);
            }
        } else {
            Logger.debug(logTag, "File does not exists! %s", file.getAbsolutePath());
        }
        return null;
    }

    /**
     * Gives the anonymous task in checkDownloadsHealthAsync access to the private tag for its log
     * line.
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Sums every storage entry's size into totalSize and searches the downloads for one whose temp
     * file name equals the entry name. It returns an empty report when the storage directory is
     * null or not a directory. Example: three folders of 1 MB each, where two match downloads and
     * the third has no backup, give a total of "3MB" and a releasable size of "1MB".
     */
    @SuppressLint({"DefaultLocale"})
    private static String checkDownloadsHealth(boolean removeOrphanedFolders) {
        StringBuffer stringBuffer = new StringBuffer();
        long totalSize = 0;
        long unusedSize = 0;

        // Folders are matched to these downloads only through getTempFile(), so a download with a
        // null temp file never claims a folder.
        Collection<Download> downloads = ServiceLocator.downloadManager.getDownloads().values();
        File directory = AppUtils.getStorageDirectory(SessionApplication.getAppContext());

        if (directory != null &&
                directory.isDirectory()) {
            appendLog(stringBuffer, String.format("Name: %s, directory: %s\r\n", directory.getName(), directory.getAbsolutePath()));
            String[] folderNames = directory.list();
            if (folderNames != null) {
                for (String folderName : folderNames) {
                    File folder = new File(directory.getAbsolutePath() + "/" + folderName);
                    long folderSize = getFolderSize(folder);
                    totalSize += folderSize;

                    Iterator<Download> iterator = downloads.iterator();
                    // Leaves only through one of two breaks: after a matching download is found,
                    // or after the iterator runs out, which marks the folder as unmatched.
                    while (true) {
                        if (!iterator.hasNext()) {
                            File orphanFolder = new File(directory.getAbsolutePath() + "/" + folderName);
                            File backupFile = new File(orphanFolder + "/download.gson");
                            // The report says "YES" only for a non-empty regular file, but the
                            // next check needs only existence, so an empty backup still leads to a
                            // restore attempt.
                            appendLog(stringBuffer, String.format("\r\n%s,\r\n  Not OK: has backup: %s, size: %s", folderName, backupFile.exists() && backupFile.isFile() && backupFile.length() > 0 ? "YES" : "NO", formatSize(folderSize)));
                            if (backupFile.exists()) {
                                Download download = restoreDownload(folderName);
                                appendLog(stringBuffer, String.format("    - Download restoration %s", download != null ? "success id: " + download.getId() : "failed"));
                                if (download != null) {
                                    // A restored download is registered with the manager, and its
                                    // folder is not added to unusedSize because it is in use
                                    // again.
                                    ServiceLocator.downloadManager.addDownload(download);
                                    appendLog(stringBuffer, "    - Saving restored Download to downloadDB, shall be visible for related user!");
                                    appendLog(stringBuffer, String.format("%s - %s", DownloadExpiry2.getDownloadTitle(download), DownloadExpiry2.getEpisodeLabel(download)));
                                } else {
                                    // Folders whose backup cannot be read count as releasable
                                    // space whether or not they are deleted.
                                    unusedSize += folderSize;
                                    if (removeOrphanedFolders) {
                                        appendLog(stringBuffer, "    - Saving restored Download to downloadDB, shall be visible for related user!");
                                        FileUtils.deleteRecursive(orphanFolder);
                                        appendLog(stringBuffer, String.format(" - erasing: %s", folderName));
                                    } else {
                                        appendLog(stringBuffer, "    - Could not restore the Download, related folder shall be erased.");
                                    }
                                }
                            } else {
                                // Folders with no backup file at all count as releasable space.
                                unusedSize += folderSize;
                                // Flag stays set while an orphaned folder is left on storage
                                Settings.hasOrphanedFolders = true;
                                if (removeOrphanedFolders) {
                                    FileUtils.deleteRecursive(orphanFolder);
                                    appendLog(stringBuffer, String.format(" - erasing: %s", folderName));
                                    // Cleared only after deletion, so when removeOrphanedFolders
                                    // is false the flag stays true for the caller to see.
                                    Settings.hasOrphanedFolders = false;
                                } else {
                                    appendLog(stringBuffer, "   - it is an orphaned folder!");
                                }
                            }
                            break;
                        } else {
                            Download next = iterator.next();
                            if (next.getTempFile() != null &&
                                    folderName.equals(next.getTempFile().getName())) {
                                File backupFile = new File(folder + "/download.gson");
                                appendLog(stringBuffer, String.format("\r\n-> %s\r\n  OK has backup: %s, size: %s", folderName, backupFile.exists() && backupFile.isFile() && backupFile.length() > 0 ? "YES" : "NO", formatSize(folderSize)));

                                // An existing but empty backup is not rewritten here; saveDownload
                                // writes only for completed downloads and never replaces an
                                // existing file.
                                if (!backupFile.exists()) {
                                    appendLog(stringBuffer, "    Try to create backup file!");
                                    appendLog(stringBuffer, saveDownload(next));
                                }
                                break;
                            }
                        }
                    }
                }

                // folderNames.length counts every directory entry, plain files included, so it can
                // differ from the download count even when storage is consistent.
                appendLog(stringBuffer, String.format("\r\nfile count: %d, downloads count: %d", folderNames.length, downloads.size()));
                appendLog(stringBuffer, String.format("\r\nTotal size was: %s, %s be released: %s", formatSize(totalSize), removeOrphanedFolders ? "from what was" : "can be", formatSize(unusedSize)));
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Runs the health check on a CallbackTask and returns its Cancellable; the report string goes
     * to callback.
     */
    public static Cancellable checkDownloadsHealthAsync(final boolean removeOrphanedFolders,
                                                 Callback<String> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<String, ServiceException>(callback, errorCallback) {
            @Override
            public String call(Void... voidArr) {
                Logger.debug(DownloadHealthChecker.getLogTag(), "checkDownloadsHealthAsync(removeOrphanedFolders %b) invoked", removeOrphanedFolders);
                return DownloadHealthChecker.checkDownloadsHealth(removeOrphanedFolders);
            }
        }.executeAndReturn(new Void[0]);
    }

    /**
     * Picks the unit as floor(log1024(bytes)). Example: 1536 gives 3.186 / 3.010 = 1.06, so i is 1
     * and the result is "1.5kB"; 1023 gives i 0 and "1,023B". Zero or negative input returns "0"
     * with no unit, which also keeps 0 away from log10. DecimalFormat uses the default locale, so
     * the separators depend on it.
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }

        String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        double log10 = Math.log10((double) bytes);
        double log1024 = Math.log10(1024.0d);
        int i = (int) (log10 / log1024);

        return new DecimalFormat("#,##0.#").format((double) bytes / Math.pow(1024.0d, (double) i)) + units[i];
    }

    /**
     * Returns null instead of an empty array when the storage directory is missing;
     * describeAllDownloads then reports every download as not found.
     */
    private static String[] listDownloadFolders() {
        File directory = AppUtils.getStorageDirectory(SessionApplication.getAppContext());

        if (directory != null &&
                directory.isDirectory()) {
            return directory.list();
        }
        return null;
    }

    /**
     * Recursively adds the lengths of all files under a folder. A plain file returns its own
     * length, and a path that does not exist gives 0 because File.length returns 0 for it.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                size += getFolderSize(child);
            }
        } else {
            size = 0 + file.length();
        }
        return size;
    }

    /**
     * Builds a multi-line diagnostic text for one download. Locale.US keeps the progress decimal
     * separator a dot. Slots 5 to 8 hold collection sizes, with 0 substituted when a collection is
     * null.
     */
    private static String describeDownload(Download download) {
        Locale locale = Locale.US;
        Object[] args = new Object[10];
        args[0] = download.getId();
        args[1] = String.format("%s - %s", DownloadExpiry2.getDownloadTitle(download), DownloadExpiry2.getEpisodeLabel(download));
        args[2] = download.getProgress();
        args[3] = download.getState().name();
        args[4] = download.getStopReason();
        args[5] = download.getTotalBytes() != null ? Integer.valueOf(download.getTotalBytes().size()) : 0;
        args[6] = download.getDownloadedBytes() != null ? Integer.valueOf(download.getDownloadedBytes().size()) : 0;
        args[7] = download.getRemainingBytes() != null ? Integer.valueOf(download.getRemainingBytes().size()) : 0;
        args[8] = download.getChunkFiles() != null ? Integer.valueOf(download.getChunkFiles().size()) : 0;
        args[9] = Integer.valueOf(download.getUrls().size());
        return String.format(locale, "Download id: %s,\n title:                %s\n progress:             %.3f\n state:                %s\n completedFileCount:   %d\n totalSizesSize:       %d\n currentFileProgresses: %d\n currentFileSizes:     %d\n extraFiles:           %d\n extraUrls:            %d", args);
    }

    @SuppressLint({"DefaultLocale"})
    public static String describeAllDownloads() {
        StringBuffer stringBuffer = new StringBuffer();
        Collection<Download> downloads = ServiceLocator.downloadManager.getDownloads().values();
        String[] downloadFolders = listDownloadFolders();
        appendLog(stringBuffer, String.format("Downloads count: %d\r\n", downloads.size()));
        for (Download download : downloads) {
            if (download.getTempFile() != null) {
                if (downloadFolders != null) {
                    int length = downloadFolders.length;
                    int i = 0;
                    // A linear search over the folder names; each branch ends with a break after
                    // logging found or not found.
                    while (true) {
                        if (i < length) {
                            if (downloadFolders[i].equals(download.getTempFile().getName())) {
                                appendLog(stringBuffer, String.format("%s found!", download.getTempFile().getName()));
                                appendLog(stringBuffer, saveDownload(download));
                                break;
                            }
                            i++;
                        } else {
                            appendLog(stringBuffer, String.format("%s - not found", download.getTempFile().getName()));
                            break;
                        }
                    }
                } else {
                    appendLog(stringBuffer, String.format("%s - not found", download.getTempFile().getName()));
                }

                appendLog(stringBuffer, describeDownload(download));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Each message is both added to the report with a trailing newline and debug-logged, so the
     * returned text matches the log.
     */
    private static void appendLog(StringBuffer stringBuffer, String str) {
        stringBuffer.append(str);
        stringBuffer.append("\n");

        Logger.debug(logTag, str);
    }

    /**
     * Never replaces an existing backup; only saveDownloadToFileAsync can request overwriting.
     */
    public static String saveDownload(Download download) {
        return saveDownloadToFile(download, false);
    }

    /**
     * Writes a backup only for COMPLETED downloads that have a temp file, and returns a status
     * message. Three cases follow. If no backup exists, it is written directly. If one exists and
     * overwrite is set, a new file is written beside it and swapped in. Otherwise, only a message
     * is produced. The header line in str survives only in the overwrite case, because the other
     * cases assign str instead of appending to it.
     */
    private static String saveDownloadToFile(Download download, boolean overwrite) {
        String str = "saveDownloadToFile(" + download.getId() + ", overwrite: " + overwrite + ")\n";
        if (download.getState().equals(Download.DownloadState.COMPLETED) && download.getTempFile() != null) {
            File file = new File(AppUtils.getStorageDirectory(SessionApplication.getAppContext()), download.getTempFile().getName() + "/download.gson");
            if (!file.exists()) {
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                ObjectOutputStream objectOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
                    objectOutputStream.writeObject(download);
                    // flush && persist
                    bufferedOutputStream.flush();
                    // Forces the bytes to storage before success is reported, so a backup that was
                    // reported as written survives a crash.
                    fileOutputStream.getFD().sync();

                    str = "    Backup file write with success!";
                } catch (IOException e) {
                    Logger.error(e);
                    // Removes the partial file, because the existence check above would otherwise
                    // skip future writes and a later restore would read truncated data.
                    file.delete();
                    str = "    Failed to write backup file!";
                } finally {
                    IoUtils.closeQuietly(objectOutputStream);
                    IoUtils.closeQuietly(bufferedOutputStream);
                    IoUtils.closeQuietly(fileOutputStream);
                }
            } else if (overwrite) {
                str = str + "    Backup file exists, overwriting it\n";
                // Writing to a sibling file keeps the old backup intact until the new one is
                // completely written.
                File newBackupFile = new File(AppUtils.getStorageDirectory(SessionApplication.getAppContext()), download.getTempFile().getName() + "/download.gson-new");
                FileOutputStream newFileOutputStream = null;
                BufferedOutputStream newBufferedOutputStream = null;
                ObjectOutputStream newObjectOutputStream = null;
                try {
                    newFileOutputStream = new FileOutputStream(newBackupFile);
                    newBufferedOutputStream = new BufferedOutputStream(newFileOutputStream);
                    newObjectOutputStream = new ObjectOutputStream(newBufferedOutputStream);
                    newObjectOutputStream.writeObject(download);
                    newBufferedOutputStream.flush();
                    newFileOutputStream.getFD().sync();
                    str = str + "    New backup successfully created!\n";
                } catch (IOException e2) {
                    Logger.error(e2);
                    // Deleting the failed file makes the check below fail, so the old backup stays
                    // and no success line is added.
                    newBackupFile.delete();
                } finally {
                    IoUtils.closeQuietly(newObjectOutputStream);
                    IoUtils.closeQuietly(newBufferedOutputStream);
                    IoUtils.closeQuietly(newFileOutputStream);
                }
                // The old backup is replaced only when the new file exists and is non-empty.
                if (newBackupFile.exists() && newBackupFile.length() > 0) {
                    // The old file is removed first so the rename has a free target name.
                    if (file.delete()) {
                        str = str + "    Old backup successfully deleted!\n";
                        if (newBackupFile.renameTo(new File(AppUtils.getStorageDirectory(SessionApplication.getAppContext()), download.getTempFile().getName() + "/download.gson"))) {
                            str = str + "    New file successfully renamed!\n";
                        } else {
                            str = str + "    Backup file write with success!\n";
                        }
                    } else {
                        // When the old backup cannot be deleted, the new copy is removed, so only
                        // the old file remains under the folder.
                        str = str + "    Failed to delete the old file, hence deleting the new one too!\n";
                        if (newBackupFile.delete()) {
                            str = str + "    new backup successfully removed!\n";
                        } else {
                            str = str + "    failed to remove new backup!\n";
                        }
                    }
                }
            } else {
                str = "    Backup file exists!";
            }
        } else {
            str = "    Download is not yet completed.";
        }
        Logger.debug(logTag, str);
        return str;
    }

    /**
     * Unlike checkDownloadsHealthAsync, the Cancellable from executeAndReturn is not returned to the
     * caller.
     */
    public static void saveDownloadToFileAsync(final Download download, final boolean overwrite, Callback<String> callback, Callback<ServiceException> errorCallback) {
        new CallbackTask<String, ServiceException>(callback, errorCallback) {
            @Override
            public String call(Void... voidArr) {
                // The status string from saveDownloadToFile is what the task passes to callback.
                return DownloadHealthChecker.saveDownloadToFile(download, overwrite);
            }
        }.executeAndReturn(new Void[0]);
    }
}
