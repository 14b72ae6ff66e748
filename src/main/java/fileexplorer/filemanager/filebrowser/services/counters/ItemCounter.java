/*
 * Counts the files on primary external storage by walking every folder recursively and testing
 * each file name against one category. The public methods fix the root and the category code.
 * count skips any entry whose name starts with a dot, with everything beneath such a folder.
 * isOfCategory decides by MIME type for media, by the ".apk" suffix for apps, or by the extension
 * lists from MediaQuery. Each call walks the whole tree again, so its cost grows with the number
 * of files on the storage.
 */
package fileexplorer.filemanager.filebrowser.services.counters;

import android.os.Environment;

import java.io.File;

import fileexplorer.filemanager.filebrowser.helper.MediaQuery;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;

/**
 * The counts under the Home tiles: the files of each category on the primary storage, hidden
 * files and folders left out. Tile order: 0 images, 1 videos, 2 audio, 3 documents, 4 apks,
 * (5 downloads and 7 apps are counted by GridAdapter), 6 compressed.
 */
public class ItemCounter {

    /**
     * The codes match tile positions, which is why 5 and 7 are missing.
     */
    private static final int IMAGES = 0, VIDEOS = 1, AUDIO = 2, DOCUMENTS = 3, APKS = 4, ARCHIVES = 6;

    public static int countImages() {
        return count(Environment.getExternalStorageDirectory(), IMAGES);
    }

    public static int countVideos() {
        return count(Environment.getExternalStorageDirectory(), VIDEOS);
    }

    public static int countAudio() {
        return count(Environment.getExternalStorageDirectory(), AUDIO);
    }

    public static int countDocuments() {
        return count(Environment.getExternalStorageDirectory(), DOCUMENTS);
    }

    public static int countApks() {
        return count(Environment.getExternalStorageDirectory(), APKS);
    }

    public static int countArchives() {
        return count(Environment.getExternalStorageDirectory(), ARCHIVES);
    }

    private static int count(File dir, int category) {
        File[] children = dir.listFiles();
        // listFiles gives null for a folder it cannot read, counted as empty.
        if (children == null) return 0;
        int count = 0;
        for (File child : children) {
            // A hidden folder is skipped whole rather than descended into.
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) count += count(child, category);
            else if (isOfCategory(child.getName(), category)) count++;
        }
        return count;
    }

    private static boolean isOfCategory(String name, int category) {
        // A name with no extension gets a null MIME type and never counts as media.
        String mime = FileCopyService.getMimeType(name);
        switch (category) {
            case IMAGES:
                return mime != null && mime.startsWith("image/");
            case VIDEOS:
                return mime != null && mime.startsWith("video/");
            case AUDIO:
                return mime != null && mime.startsWith("audio/");
            case APKS:
                return name.toLowerCase().endsWith(".apk");
            case DOCUMENTS:
                return endsWithAny(name, MediaQuery.documentExtensions());
            // Any other code, ARCHIVES included, falls through to the archive list.
            default:
                return endsWithAny(name, MediaQuery.archiveExtensions());
        }
    }

    private static boolean endsWithAny(String name, String[] extensions) {
        for (String extension : extensions)
            if (name.toLowerCase().endsWith(extension.toLowerCase())) return true;
        return false;
    }
}
