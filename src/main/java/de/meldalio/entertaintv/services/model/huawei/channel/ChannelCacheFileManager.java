/*
 * Stores single Serializable objects as encrypted files in a "channels" folder under the app cache
 * directory. Each file begins with a 16-byte IV, followed by the object serialized through a
 * cipher stream. Both the read and the write side build that stream from the same client id,
 * package-name hash and IV. A failure in read or write is logged, the file is deleted, and the
 * caller gets null or false.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import app.core3.HashUtils;
import app.core3.IoUtils;
import app.core3.SessionApplication;
import app.crypto.CipherStreams;
import logging.Logger;

import de.meldalio.entertaintv.services.ServiceConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class ChannelCacheFileManager {

    private static final String TAG = ChannelCacheFileManager.class.getSimpleName();

    private static final String FOLDER = "channels";

    private final String folderPath;

    public ChannelCacheFileManager() {
        // mkdir creates only one level, so the cache directory itself must already exist.
        folderPath = String.format("%s/%s", SessionApplication.getAppContext().getCacheDir().getAbsolutePath(), FOLDER);
        createFolderIfNotExists();
    }

    private void createFolderIfNotExists() {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * listFiles gives null for a non-directory or an I/O error; such a case, like an empty folder,
     * goes straight to deleting the entry itself. Results of delete are ignored, so a file that
     * can't be removed keeps its folder in place without notice.
     */
    private void deleteRecursively(File folder) {
        File[] content = folder.listFiles();
        if (content == null || content.length == 0) {
            folder.delete();
            return;
        }
        for (File file : content) {
            if (file.isDirectory()) {
                deleteRecursively(file);
            } else {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
        //noinspection ResultOfMethodCallIgnored
        folder.delete();
    }

    public void delete(String fileName) {
        File file = new File(folderPath, fileName);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    public void deleteAll() {
        File folder = new File(folderPath);
        if (folder.exists()) {
            deleteRecursively(folder);
        }
    }

    public boolean exists(String fileName) {
        File file = new File(folderPath, fileName);
        return file.exists();
    }

    /**
     * The folder is recreated first because deleteAll may have removed it. A missing file raises
     * FileNotFoundException and takes the same path as a corrupt one: a warning, a delete attempt
     * and null. The cast to T is unchecked and erased, so a file holding another type fails only
     * where the caller uses the result.
     */
    public <T extends Serializable> T read(String fileName, String debugInfo) {
        createFolderIfNotExists();

        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        CipherInputStream cipherIn = null;
        try {
            // the first 16 bytes of the file hold the IV
            byte[] iv = new byte[16];
            fileIn = new FileInputStream(String.format("%s/%s", folderPath, fileName));
            fileIn.read(iv, 0, 16);
            cipherIn = CipherStreams.createDecryptStream(
                    ServiceConstants.CLIENT_ID,
                    HashUtils.md5(SessionApplication.getAppContext().getPackageName()),
                    iv,
                    fileIn);
            in = new ObjectInputStream(cipherIn);
            //noinspection unchecked
            return (T) in.readObject();
        } catch (Exception ignored) {
            Logger.warn(TAG, "Unable to READ file: %s/%s (debug: %s)", folderPath, fileName, debugInfo);
            delete(fileName);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(cipherIn);
            IoUtils.closeQuietly(fileIn);
        }
        return null;
    }

    /**
     * A null object returns false before any file is touched, which leaves an earlier file of that
     * name in place.
     */
    public boolean write(Serializable object, String fileName, String debugInfo) {
        if (object == null) {
            return false;
        }
        createFolderIfNotExists();

        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        CipherOutputStream cipherOut = null;
        try {
            byte[] iv = CipherStreams.generateIv();
            File f = new File(folderPath, fileName);
            fileOut = new FileOutputStream(f);
            // The IV is written first and unencrypted, so read can take it back from the first 16
            // bytes before building its decrypt stream.
            fileOut.write(iv, 0, 16);
            cipherOut = CipherStreams.createEncryptStream(
                    ServiceConstants.CLIENT_ID,
                    HashUtils.md5(SessionApplication.getAppContext().getPackageName()),
                    iv,
                    fileOut);
            out = new ObjectOutputStream(cipherOut);
            out.writeObject(object);
            // Closing the object stream closes the whole chain, which flushes the cipher's final
            // block. The file is then reopened in append mode only to get a descriptor and sync it
            // to disk.
            out.close();
            fileOut = new FileOutputStream(f, true);
            fileOut.getFD().sync();
            return true;
        } catch (Exception ex) {
            Logger.error(TAG, ex);
            Logger.warn(TAG, "Unable to WRITE file: %s/%s (debug: %s)", folderPath, fileName, debugInfo);
            delete(fileName);
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(cipherOut);
            IoUtils.closeQuietly(fileOut);
        }
        return false;
    }

}
