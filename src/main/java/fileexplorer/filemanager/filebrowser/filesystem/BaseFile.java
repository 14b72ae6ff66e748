/*
 * Describes one file entry in the browser, with its path, MIME type, size, modification time,
 * hidden flag and an optional display name, and lets it travel as a Parcelable. The constructors
 * fix the open mode to FILE in the superclass, but a parcelled copy restores whichever mode was
 * written. writeToParcel and the Parcel constructor must keep the same field order: mode ordinal,
 * path, MIME type, custom name, size, modification time, hidden byte.
 */
package fileexplorer.filemanager.filebrowser.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import fileexplorer.filemanager.filebrowser.utils.OpenMode;

public class BaseFile extends FileItem implements Parcelable {

    String mimeType;

    long size, lastModified;
    String customName;
    boolean hidden;
    /**
     * Starts empty rather than null, and it is not written to the parcel, so a restored copy has
     * it empty again.
     */
    String description = "";

    public FileInfo fileInfo;
    public BaseFile(String path){
        super(OpenMode.FILE,path);
        this.path=path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLastModified(long _lastModified) {
        this.lastModified = _lastModified;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomName(String string) {
        this.customName = string;
    }
    @Override
    public OpenMode getFileType() {
        return openMode;
    }

    @Override
    public String getDisplayName() {
        // The custom name wins only when it is non-empty; for example, "" falls through to the
        // superclass name.
        if (customName != null && customName.length() > 0)
            return customName;

        return super.getDisplayName();
    }
    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.openMode.ordinal());
        dest.writeString(this.path);
        dest.writeString(this.mimeType);
        dest.writeString(this.customName);
        dest.writeLong(this.size);
        dest.writeLong(this.lastModified);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
    }


    public long getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public String getMimeType() {
        return mimeType;
    }
    public void setHidden(boolean isHidden) {
        this.hidden = isHidden;
    }
    public static final Creator<BaseFile> CREATOR = new BaseFileCreator();

    public BaseFile(String s, long time) {
        super(OpenMode.FILE,s);
        this.path = s;
        this.lastModified = time;
    }

    public BaseFile(String path, String mimeType, long size, long lastModified, boolean hidden) {
        super(OpenMode.FILE,path);
        this.size = size;
        this.lastModified = lastModified;
        this.hidden = hidden;
        this.path = path;
        this.mimeType = mimeType;
    }

    protected BaseFile(Parcel in) {
        // Java evaluates arguments left to right, so the mode int is read before the path, which
        // matches the write order.
        super(OpenMode.getOpenMode(in.readInt()),in.readString());
        this.mimeType = in.readString();
        this.customName = in.readString();
        this.size = in.readLong();
        this.lastModified = in.readLong();
        this.hidden = in.readByte() != 0;
    }
}
