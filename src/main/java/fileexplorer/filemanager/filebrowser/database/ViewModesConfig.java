/*
 * Holds the display settings for one location, made of a view mode, a sort key and a sort
 * direction, keyed by a path and an open mode. It can be passed through an Android Parcel. The
 * Parcel constructor reads the fields in the same order writeToParcel writes them. Equality and
 * hashing use only path and openMode, so configs for the same location match whatever their
 * settings.
 */
package fileexplorer.filemanager.filebrowser.database;

import android.os.Parcel;
import android.os.Parcelable;

import fileexplorer.filemanager.filebrowser.utils.OpenMode;

public class ViewModesConfig implements Parcelable {

    public String path;
    public OpenMode openMode;
    public int viewMode;
    public int sortBy;
    public String sortDirection;

    public static final Creator<ViewModesConfig> CREATOR = new Creator<ViewModesConfig>() {
        @Override
        public ViewModesConfig createFromParcel(Parcel in) {
            return new ViewModesConfig(in);
        }

        @Override
        public ViewModesConfig[] newArray(int size) {
            return new ViewModesConfig[size];
        }
    };

    /**
     * Defaults are file mode, view and sort index 0, and ascending order; path stays null until
     * set.
     */
    public ViewModesConfig() {
        openMode = OpenMode.FILE;
        viewMode = 0;
        sortBy = 0;
        sortDirection = "ASC";
    }

    protected ViewModesConfig(Parcel in) {
        int tmpOpenMode = in.readInt();
        // A value of -1 marks a null openMode; any other value is an enum ordinal, so it depends
        // on the constant order of OpenMode.
        this.openMode = tmpOpenMode == -1 ? null : OpenMode.values()[tmpOpenMode];
        this.path = in.readString();
        this.viewMode = in.readInt();
        this.sortBy = in.readInt();
        this.sortDirection = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || ViewModesConfig.class != obj.getClass()) return false;
        ViewModesConfig that = (ViewModesConfig) obj;

        if (openMode != that.openMode) return false;
        // Two null paths count as equal.
        return path != null ? path.equals(that.path) : that.path == null;
    }

    @Override
    public int hashCode() {
        int result = openMode != null ? openMode.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: openMode, path, viewMode, sortBy,
        // sortDirection.
        dest.writeInt(this.openMode == null ? -1 : this.openMode.ordinal());
        dest.writeString(this.path);
        dest.writeInt(this.viewMode);
        dest.writeInt(this.sortBy);
        dest.writeString(this.sortDirection);
    }
}
