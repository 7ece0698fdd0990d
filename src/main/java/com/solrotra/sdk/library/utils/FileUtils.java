/*
 * File helpers that report failure as false or null instead of throwing: recreate an empty file,
 * write or append text, and read a file whole. Each makes the parent folders first where it
 * writes, and the streams are closed by try-with-resources.
 */
package com.solrotra.sdk.library.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file if present, creates its folders and an empty file; false on failure.
     */
    public static boolean createFileByDeleteOldFile(String filePath) {
        File file = new File(filePath);
        // An existing file that cannot be deleted stops here, so the old content is never kept
        // under a new create.
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        // Folders are made only when the parent is missing; mkdirs failing, for example on a
        // read-only path, returns false.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            // createNewFile returns false if the file appeared again after the delete.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes (or appends) the text in the given charset, creating the folders; false on failure.
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append, String charsetName) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // The && binds tighter than ||, so null content fails at once, and otherwise only a
        // missing parent that cannot be made fails.
        if (content == null || parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(file, append)) {
            // An unknown charset name throws UnsupportedEncodingException, an IOException, so it
            // returns false; with the stream already open, a non-append write has emptied the file
            // by then.
            os.write(content.getBytes(charsetName));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The whole file as text; null when it is missing or unreadable.
     */
    public static String readFile2String(String filePath, String charsetName) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks into memory, so the whole file must fit in memory.
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // An unknown charset name also ends in the IOException branch and gives null.
            return bos.toString(charsetName);
        } catch (IOException e) {
            return null;
        }
    }
}
