package fileexplorer.filemanager.filebrowser.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import fileexplorer.filemanager.filebrowser.exceptions.RootNotPermittedException;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * Lists local folders into FileInfo entries.
 */
public class FileLister {

    private static FileInfo toFileInfo(File file) {
        boolean dir = file.isDirectory();
        FileInfo info = new FileInfo(file.getPath(), "", file.lastModified(), dir ? 0 : file.length(), dir);
        info.setMode(OpenMode.FILE);
        return info;
    }

    /**
     * The entries of a folder, hidden ones only when showHidden is set, those the filter refuses left
     * out (a null filter takes all). A folder that cannot be read needs root: without root mode that
     * is refused.
     */
    public static ArrayList<FileInfo> listFiles(String path, boolean rootMode, boolean showHidden, FileFilter filter) throws RootNotPermittedException {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children == null) {
            if (dir.isDirectory() && !dir.canRead() && !rootMode) throw new RootNotPermittedException();
            return new ArrayList<>();
        }
        ArrayList<FileInfo> files = new ArrayList<>();
        for (File child : children) {
            if ((showHidden || !child.isHidden()) && (filter == null || filter.accept(child))) files.add(toFileInfo(child));
        }
        return files;
    }

    /**
     * All entries of a folder, hidden ones included.
     */
    public static ArrayList<FileInfo> listFiles(File dir, boolean rootMode) {
        ArrayList<FileInfo> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) for (File child : children) files.add(toFileInfo(child));
        return files;
    }

    public static FileItem createFileItem(File file, boolean isDirectory) {
        FileItem item = new FileItem(OpenMode.FILE, file.getPath());
        item.directory = isDirectory;
        return item;
    }
}
