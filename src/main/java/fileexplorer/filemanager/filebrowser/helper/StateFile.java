/*
 * Pairs a path with its open mode as one history entry and parcels it, writing the mode as its
 * enum ordinal, with -1 standing for null.
 */
package fileexplorer.filemanager.filebrowser.helper;

import android.os.Parcel;
import android.os.Parcelable;

import fileexplorer.filemanager.filebrowser.utils.OpenMode;

public class StateFile implements Parcelable {

    public String path;
    public OpenMode openMode;

    public StateFile(String path, OpenMode openMode) {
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
        dest.writeInt(this.openMode == null ? -1 : this.openMode.ordinal());
    }

    public static final Creator<StateFile> CREATOR = new StateFileCreator();

    protected StateFile(Parcel in) {
        this.path = in.readString();
        int tmpOpenMode = in.readInt();
        // Ordinals tie the parcelled data to the enum's declaration order; -1 restores null.
        this.openMode = tmpOpenMode == -1 ? null : OpenMode.values()[tmpOpenMode];
    }
}
