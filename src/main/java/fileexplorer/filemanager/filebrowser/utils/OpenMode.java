package fileexplorer.filemanager.filebrowser.utils;

/**
 * Where a path is opened from. Parcels store the ordinal, so the order of the constants stays fixed.
 */
public enum OpenMode {
    UNKNOWN,
    FILE,
    SMB,
    OTG,
    CUSTOM,
    BUCKET_IMAGE,
    BUCKET_VIDEO;

    /**
     * The mode for a stored ordinal; an ordinal out of range (-1 for none) gives UNKNOWN.
     */
    public static OpenMode getOpenMode(int ordinal) {
        OpenMode[] modes = values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : UNKNOWN;
    }
}
