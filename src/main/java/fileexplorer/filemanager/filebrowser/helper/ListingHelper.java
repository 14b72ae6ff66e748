package fileexplorer.filemanager.filebrowser.helper;

import android.content.Context;

import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * The listing state of a browser tab: its history (the head is the folder shown), whether a search
 * runs, and where the search results came from.
 */
public class ListingHelper extends BrowseState {

    public boolean searching = false;
    /** The search whose results are listed; null when the listing shows a folder. */
    public BrowseRoot searchResult;

    /**
     * Starts the history at path: for a local folder its parent folders down from the storage root
     * (or from "/"), else the path alone.
     */
    public void open(Context context, String path, OpenMode openMode) {
        clearHistory();
        if (openMode == OpenMode.FILE) pushParents(context, path, openMode);
        push(path, openMode);
    }

    /**
     * Goes back in the history to path, which must be in it.
     */
    public void goTo(String path) {
        popTo(path);
    }

    public String getPath() {
        return getCurrentPath();
    }

    public OpenMode getOpenMode() {
        return getCurrentOpenMode();
    }

    /**
     * A storage volume: its root path, whether it is removable, and its space in bytes.
     */
    public static class PathItem {
        private String path;
        private boolean removable;
        private long totalSize, freeSize, usedSize;

        public PathItem() {
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isExternal() {
            return removable;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public long getTotalSpace() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getFreeSpace() {
            return freeSize;
        }

        public void setFreeSize(long freeSize) {
            this.freeSize = freeSize;
        }

        public long getUsedSpace() {
            return usedSize;
        }

        public void setUsedSize(long usedSize) {
            this.usedSize = usedSize;
        }
    }
}
