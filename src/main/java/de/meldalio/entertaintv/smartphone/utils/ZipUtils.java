/*
 * Writes one file, or a whole directory tree, into a single zip archive at a destination path.
 * zipToFile picks the mode, addDirectory walks the tree depth first, and writeEntry copies each
 * file's bytes into its own entry in 2048-byte chunks.
 */
package de.meldalio.entertaintv.smartphone.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static String getFileName(String path) {
        // split drops trailing empty pieces, so "a/b/" yields "b". A path made only of separators
        // yields an empty array and so an empty name.
        String[] paths = path.split(File.separator);
        if (paths.length == 0) {
            return "";
        }

        return paths[paths.length-1];
    }

    private static void writeEntry(ZipOutputStream out, String fileName, BufferedInputStream input) throws IOException {
        byte dataBuffer[] = new byte[2048];
        ZipEntry fileEntry = new ZipEntry(fileName);
        out.putNextEntry(fileEntry);

        int count;
        // read returns -1 at end of stream, and each write copies only the count of bytes actually
        // read.
        while ((count = input.read(dataBuffer, 0, dataBuffer.length)) != -1) {
            out.write(dataBuffer, 0, count);
        }

        out.closeEntry();
    }

    public static void zipToFile(String sourcePath, String destinationPath) throws IOException {
        File sourceFile = new File(sourcePath);
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destinationPath)))) {
            // Entry names keep the directory's own name. For /data/logs the parent length is 5, so
            // /data/logs/a.txt is stored as /logs/a.txt.
            if (sourceFile.isDirectory() && sourceFile.getParent() != null) {
                addDirectory(out, sourceFile, sourceFile.getParent().length());
            } else {
                FileInputStream fi = new FileInputStream(sourcePath);
                try (BufferedInputStream input = new BufferedInputStream(fi, 2048)) {
                    writeEntry(out, getFileName(sourcePath), input);
                }
            }
        }
    }

    private static void addDirectory(ZipOutputStream out, File file, int startPathIndex) throws IOException {
        // listFiles returns null on an I/O error, and then nothing is added. Empty subdirectories
        // also produce no entries, because only files are written.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        for(File currentFile : files) {
            if (currentFile.isDirectory()) {
                addDirectory(out, currentFile, startPathIndex);
            } else {
                String filePath = currentFile.getPath();
                String fileName = filePath.substring(startPathIndex);
                FileInputStream fi = new FileInputStream(filePath);
                try (BufferedInputStream input = new BufferedInputStream(fi, 2048)) {
                    writeEntry(out, fileName, input);
                }
            }
        }
    }
}
