/*
 * Stores engine data as files under the app's files folder, one subfolder per category. Text is
 * written and read as UTF-8. Attachments get a folder per id that holds exactly one file, and
 * reads of attachments or of arbitrary paths return base64 with no line wrapping. A missing file
 * reads as null instead of throwing.
 */
package unnamed;

import android.util.Base64;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The engine's files, in the app's files folder: one folder per category, a file per id (an
 * attachment: a folder per id holding the file under its name). Reads give null for a file that is not
 * there; attachments and files read by path come back in base64.
 */
public class FileStore {
    public static final String ATTACHMENTS = "attachments";
    public static final String CONTENT_BODY = "bodies";
    public static final String RESPONSIVE_BODY = "responsive_bodies";
    public static final String HEADERS = "headers";

    public static File getDir(String category) {
        return new File(AppHolder.getContext().getFilesDir(), category);
    }

    public static String readFile(String id, String category) throws IOException {
        File file = new File(getDir(category), id);
        if (ATTACHMENTS.equals(category)) {
            // listFiles returns null when the id folder is missing, so a never-saved attachment
            // reads as null.
            File[] files = file.listFiles();
            // Only the first entry is read; saveAttachment clears the folder before writing, so
            // there is only ever one.
            return files == null || files.length == 0 ? null : readPath(files[0].getPath());
        }
        // Plain categories return the stored text, not base64.
        return file.isFile() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : null;
    }

    public static String readPath(String path) throws IOException {
        File file = new File(path);
        return file.isFile() ? Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP) : null;
    }

    /**
     * A file the app's earlier version left, by its path under the app's files folder.
     */
    public static String readMigrationFile(String path) throws IOException {
        File file = new File(AppHolder.getContext().getFilesDir(), path);
        return file.isFile() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : null;
    }

    public static void removeFile(String id, String category) {
        // deleteQuietly also removes an attachment's id folder with its contents, and ignores a
        // missing file.
        FileUtils.deleteQuietly(new File(getDir(category), id));
    }

    /**
     * Returns the path of the stored file.
     */
    public static String saveAttachment(String fileName, String id, byte[] data, String category) throws IOException {
        File dir = new File(getDir(category), id);
        // Clearing the folder first replaces an earlier attachment saved under the same id, even
        // one with a different file name.
        FileUtils.deleteQuietly(dir);
        // getName drops any directory part, so "a/b/photo.jpg" is stored as photo.jpg inside the
        // id folder.
        File file = new File(dir, new File(fileName).getName());
        // writeByteArrayToFile creates the missing category and id folders.
        FileUtils.writeByteArrayToFile(file, data);
        return file.getPath();
    }

    public static void saveFile(String id, String text, String category) throws IOException {
        FileUtils.writeStringToFile(new File(getDir(category), id), text, StandardCharsets.UTF_8);
    }

    /**
     * Returns the path of the stored file.
     */
    public static String saveFile(String name, byte[] data, String dirName) throws IOException {
        File file = new File(getDir(dirName), name);
        FileUtils.writeByteArrayToFile(file, data);
        return file.getPath();
    }
}
