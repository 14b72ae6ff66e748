/*
 * Parcelable pair of a path and an OpenMode, used as one entry of BrowseState's history stack.
 */
package fileexplorer.filemanager.filebrowser.helper;

import android.os.Parcel;
import android.os.Parcelable;

import fileexplorer.filemanager.filebrowser.utils.OpenMode;

public class HistoryEntry implements Parcelable {
    public static final Parcelable.Creator<HistoryEntry> CREATOR = new Parcelable.Creator<HistoryEntry>() {
        @Override
        public HistoryEntry createFromParcel(Parcel source) {
            return new HistoryEntry(source);
        }

        @Override
        public HistoryEntry[] newArray(int size) {
            return new HistoryEntry[size];
        }
    };
    public OpenMode openMode;
    public String path;

    /**
     * Rebuilds the mode from the ordinal written by writeToParcel, with -1 meaning null; because
     * the value is an index into OpenMode.values(), reordering the enum changes how parcelled
     * entries are read back.
     */
    protected HistoryEntry(Parcel in) {
        this.path = in.readString();
        int tmpOpenMode = in.readInt();
        this.openMode = tmpOpenMode == -1 ? null : OpenMode.values()[tmpOpenMode];
    }

    public HistoryEntry(String path, OpenMode openMode) {
        this.path = path;
        this.openMode = openMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        // Stores the enum as its ordinal, or -1 when openMode is null.
        dest.writeInt(this.openMode == null ? -1 : this.openMode.ordinal());
    }
}
