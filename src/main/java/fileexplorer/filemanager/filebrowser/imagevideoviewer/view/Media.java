/*
 * Represents one image or video for the viewer, built from a file path, a File, a content Uri or a
 * cursor row, and carries its MIME type, size, modification time and media type. getUri, getFile
 * and getCacheKey derive what image loading needs from the stored path or uri string. The class is
 * both Parcelable and Serializable, and the parcel writer and the Parcel constructor share one
 * field order.
 */
package fileexplorer.filemanager.filebrowser.imagevideoviewer.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.signature.ObjectKey;

import fileexplorer.filemanager.filebrowser.imagevideoviewer.MimeTypes;

import java.io.File;
import java.io.Serializable;

public class Media implements Parcelable, Serializable {

    private String path = null;
    private long dateModified = -1;
    private String mimeType = null;
    private int mediaType = 0;
    /**
     * Stored as a string and parsed by getUri on each call; when it is null, getUri builds a file
     * Uri from path instead.
     */
    private String uri = null;
    private long size = 0;
    private boolean selected = false;

    public Media() {

    }

    public Media(String path) {
        this(path, -1);
    }

    public Media(String path, long dateModified) {
        this.path = path;
        this.dateModified = dateModified;
        this.mimeType = MimeTypes.getMimeType(path);
    }

    public Media(File file) {
        this(file.getPath(), file.lastModified());
        this.size = file.length();
        this.mimeType = MimeTypes.getMimeType(path);
    }

    public Media(Context context, Uri uri) {
        this.uri = uri.toString();
        this.path = null;
        // The MIME type comes from the content resolver, which returns null for a Uri whose type
        // it does not know.
        this.mimeType = context.getContentResolver().getType(getUri());
    }

    public Long getDateModified() {
        return this.dateModified;

    }

    public File getFile() {
        return (path != null ? new File(path) : null);
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public String getPath() {
        return this.path;
    }

    public ObjectKey getCacheKey() {
        // String concatenation joins the three values into one key; for example, time 5, path
        // /a.jpg and type 1 give "5/a.jpg1", so a change to any of them yields a new cache key.
        return new ObjectKey(getDateModified() + getPath() + getMediaType());
    }

    public Uri getUri() {
        return this.uri != null ? Uri.parse(this.uri) : Uri.fromFile(new File(path));
    }

    public boolean isGif() {
        return mimeType.endsWith("gif");
    }

    public boolean isImage() {
        return mimeType.startsWith("image");
    }

    public boolean isVideo() {
        return mimeType.startsWith("video");
    }


    public Media(Cursor cursor) {
        // Expects the cursor columns in this order: path, modification time, MIME type, size,
        // media type.
        this.path = cursor.getString(0);
        this.dateModified = cursor.getLong(1);
        this.mimeType = cursor.getString(2);
        this.size = cursor.getLong(3);
        this.mediaType = cursor.getInt(4);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.dateModified);
        dest.writeString(this.mimeType);
        dest.writeLong(this.size);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.uri);
        dest.writeInt(this.mediaType);
    }

    protected Media(Parcel in) {
        this.path = in.readString();
        this.dateModified = in.readLong();
        this.mimeType = in.readString();
        this.size = in.readLong();
        this.selected = in.readByte() != 0;
        this.uri = in.readString();
        this.mediaType = in.readInt();
    }

    public static final Creator<Media> CREATOR = new MediaCreator();
}
