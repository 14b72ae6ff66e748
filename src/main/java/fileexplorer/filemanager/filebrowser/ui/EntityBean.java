/*
 * Holds one directory listing entry with name, path, permission string, owner, group, size, hidden
 * and directory flags, and a preformatted date text. The date text is computed whenever the time
 * is set, either from a string in the constructor or from seconds in setTimestamp. toBaseFile
 * turns the entry into a BaseFile for the file system code. Parcelling covers the text and numeric
 * fields but not the icon, open mode or fileInfo, which come back as null, FILE and null.
 */
package fileexplorer.filemanager.filebrowser.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import fileexplorer.filemanager.filebrowser.filesystem.BaseFile;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.utils.FileFormatter;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class EntityBean implements Serializable, Parcelable {

    /**
     * Computed once when the class loads, and passed to the date formatter as the reference year.
     */
    private static final String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    public FileInfo fileInfo;

    private BitmapDrawable icon;

    private String name;
    private String path;
    private String permissions;
    private String owner;
    private String group;
    private boolean hidden;
    private boolean directory;

    private long timestamp = 0L;
    private long size = 0L;
    private String dateText = "";
    private OpenMode openMode = OpenMode.FILE;


    public void setTimestamp(long timestamp) {
        // The argument is in seconds and is stored in milliseconds; for example, 90 becomes 90000
        // before formatting.
        this.timestamp = timestamp * 1000;
        this.dateText = FileFormatter.formatDate(new Date(this.timestamp), currentYear);
    }

    public String getDateText() {
        return dateText;
    }

    public String getPath() {
        return this.path;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public long getSize() {
        return this.size;
    }

    public OpenMode getOpenMode() {
        return this.openMode;
    }

    public String getPermissions() {
        return this.permissions;
    }

    public String getGroup() {
        return this.group;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getName() {
        return this.name;
    }

    public boolean hasOwner() {
        // An empty owner counts as none; the constructor already turns a null owner into an empty
        // string.
        return getOwner() != null && getOwner().length() != 0;
    }

    public boolean isDirectory() {
        return directory;
    }

    @Override
    public String toString() {
        return this.name + "\n" + this.path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.permissions);
        dest.writeString(this.owner);
        dest.writeInt(this.directory ? 1 : 0);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.hidden ? 1 : 0);
        dest.writeString(this.dateText);
        dest.writeString(this.group);
        dest.writeLong(this.size);
    }

    public EntityBean(BitmapDrawable icon, String fileName, String filePath, String filePermission,
                      String fileOwner, String fileGroup, long size,
                      boolean is_hidden, String modifiedTime, boolean is_Directory) {
        this.icon = icon;
        this.name = fileName;
        this.path = filePath;
        // A null permission or owner becomes an empty string and surrounding spaces are trimmed,
        // while the group is kept as given.
        this.permissions = (filePermission == null ? "" : filePermission.trim());
        this.owner = (fileOwner == null ? "" : fileOwner.trim());
        this.group = fileGroup;
        this.hidden = is_hidden;
        this.size = size;

        directory = is_Directory;
        // Without a time string, the timestamp stays 0 and the date text stays empty.
        if ((modifiedTime == null) || modifiedTime.trim().equals(""))
            return;

        // The string is parsed as a whole number and used as is, without the
        // seconds-to-milliseconds scaling of setTimestamp; a non-numeric value throws
        // NumberFormatException out of the constructor.
        this.timestamp = Long.parseLong(modifiedTime);
        this.dateText = FileFormatter.formatTimestamp(this.timestamp);

    }

    public void setIcon(BitmapDrawable icon) {
        this.icon = icon;
    }

    public void setOpenMode(OpenMode openMode) {
        this.openMode = openMode;
    }

    public BaseFile toBaseFile() {
        BaseFile baseFile = new BaseFile(getPath(), getPermissions(), getTimestamp(), getSize(), isDirectory());
        // The open mode and name are copied after construction, so the BaseFile reports this
        // entry's mode and shows its name whenever that name is non-empty.
        baseFile.setOpenMode(openMode);
        baseFile.setCustomName(name);
        return baseFile;
    }

    public static final Creator<EntityBean> CREATOR = new EntityBeanCreator();

    EntityBean(Parcel in) {
        // Reads fields in the same order writeToParcel writes them; booleans travel as ints, 1 or
        // 0.
        this.name = in.readString();
        this.path = in.readString();
        this.permissions = in.readString();
        this.owner = in.readString();
        this.directory = in.readInt() != 0;
        this.timestamp = in.readLong();
        this.hidden = in.readInt() != 0;
        this.dateText = in.readString();
        this.group = in.readString();
        this.size = in.readLong();
    }

}
