package fileexplorer.filemanager.filebrowser.ui;

import android.graphics.drawable.Drawable;

import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.MediaInfo;

/**
 * One row of a listing: the entry, its icon, and its date and size as they are shown. mediaInfo is
 * set for the folders of a picture or video collection.
 */
public class FileListItem {
    public MediaInfo mediaInfo;
    private final FileInfo file;
    private final Drawable icon;
    private final String date;
    private final String size;

    public FileListItem(FileInfo file, Drawable icon, String date, String size) {
        this.file = file;
        this.icon = icon;
        this.date = date;
        this.size = size;
    }

    public FileInfo getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }
}
