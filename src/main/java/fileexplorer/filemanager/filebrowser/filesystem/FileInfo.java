package fileexplorer.filemanager.filebrowser.filesystem;

import android.os.Parcel;

import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * A listed entry: what the listings, the search, the clipboard lists and the operations pass on.
 */
public class FileInfo extends BaseFile {

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    public FileInfo(String path) {
        super(path);
    }

    /**
     * An entry whose kind is known: permissions (may be ""), last modified time, size, directory.
     */
    public FileInfo(String path, String permissions, long date, long size, boolean isDirectory) {
        super(path, date);
        this.size = size;
        this.directory = isDirectory;
        this.hidden = getDisplayName().startsWith(".");
    }

    protected FileInfo(Parcel in) {
        super(in);
        this.directory = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isDirectory() ? 1 : 0));
    }

    public void setName(String name) {
        setCustomName(name);
    }

    @Override
    public String getName() {
        return getDisplayName();
    }
}
