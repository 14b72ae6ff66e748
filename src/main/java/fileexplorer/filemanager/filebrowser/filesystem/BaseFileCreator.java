/*
 * Rebuilds BaseFile objects from a Parcel for the Parcelable framework, leaving the reading itself
 * to BaseFile's Parcel constructor.
 */
package fileexplorer.filemanager.filebrowser.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseFileCreator implements Parcelable.Creator<BaseFile> {
    @Override
    public BaseFile createFromParcel(Parcel in) {
        return new BaseFile(in);
    }

    @Override
    public BaseFile[] newArray(int size) {
        return new BaseFile[size];
    }
}
