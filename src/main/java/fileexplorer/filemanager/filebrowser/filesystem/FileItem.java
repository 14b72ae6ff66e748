package fileexplorer.filemanager.filebrowser.filesystem;

import android.content.Context;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

import fileexplorer.filemanager.filebrowser.utils.OpenMode;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * A file addressed by its open mode and path: a local file, an SMB share or a collection.
 */
public class FileItem {

    protected String path;
    protected OpenMode openMode;
    /** Whether the entry is a directory, when the lister already knows it; null asks the file system. */
    protected Boolean directory;
    protected Context context;

    public FileItem(OpenMode openMode, String path) {
        this.openMode = openMode;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public OpenMode getMode() {
        return openMode;
    }

    public void setMode(OpenMode openMode) {
        this.openMode = openMode;
    }

    public void setOpenMode(OpenMode openMode) {
        this.openMode = openMode;
    }

    public OpenMode getFileType() {
        return openMode;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The last segment of the path ("" for a root), without the trailing slash of a folder.
     */
    public String getDisplayName() {
        String p = path == null ? "" : path;
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public String getName() {
        return getDisplayName();
    }

    public boolean isHidden() {
        return getDisplayName().startsWith(".");
    }

    public boolean isRemote() {
        return openMode == OpenMode.SMB;
    }

    /**
     * Sets the mode from the path when it is still UNKNOWN: smb:// is SMB, otg:/ is OTG, a path
     * without a slash is a collection (CUSTOM), anything else a local FILE.
     */
    public void resolveMode(Context context) {
        if (openMode != OpenMode.UNKNOWN && openMode != null) return;
        if (path.startsWith("smb://")) openMode = OpenMode.SMB;
        else if (path.startsWith("otg:/")) openMode = OpenMode.OTG;
        else if (!path.contains("/")) openMode = OpenMode.CUSTOM;
        else openMode = OpenMode.FILE;
    }

    public File getFile() {
        return new File(path);
    }

    /**
     * The SMB file for this path, with the connection timeout in milliseconds; null when the path
     * is not a valid smb:// address.
     */
    public SmbFile getSmbFile(int timeout) {
        try {
            SmbFile smbFile = new SmbFile(path);
            smbFile.setConnectTimeout(timeout);
            return smbFile;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public boolean exists() {
        if (isRemote()) {
            try {
                SmbFile smbFile = getSmbFile(5000);
                return smbFile != null && smbFile.exists();
            } catch (SmbException e) {
                return false;
            }
        }
        return getFile().exists();
    }

    public boolean isDirectory() {
        if (directory != null) return directory;
        if (isRemote()) {
            try {
                SmbFile smbFile = getSmbFile(5000);
                return smbFile != null && smbFile.isDirectory();
            } catch (SmbException e) {
                return false;
            }
        }
        return getFile().isDirectory();
    }

    public boolean isFile() {
        return !isDirectory() && (isRemote() || getFile().isFile());
    }

    /**
     * The entries of this folder; hidden ones are included, the caller filters them.
     */
    public ArrayList<FileInfo> listFiles(boolean rootMode) {
        ArrayList<FileInfo> files = new ArrayList<>();
        if (isRemote()) {
            try {
                SmbFile smbFile = getSmbFile(5000);
                if (smbFile == null) return files;
                for (SmbFile child : smbFile.listFiles()) {
                    boolean dir = child.isDirectory();
                    FileInfo info = new FileInfo(child.getPath(), "", child.lastModified(), dir ? 0 : child.length(), dir);
                    info.setMode(OpenMode.SMB);
                    files.add(info);
                }
            } catch (SmbException e) {
                e.printStackTrace();
            }
            return files;
        }
        return FileLister.listFiles(getFile(), rootMode);
    }
}
