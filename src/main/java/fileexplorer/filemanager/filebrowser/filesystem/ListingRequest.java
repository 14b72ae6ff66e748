package fileexplorer.filemanager.filebrowser.filesystem;

import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * A request to list a path: reload is set when the current listing is read again rather than navigated to.
 */
public class ListingRequest {
    public final String path;
    public final boolean reload;
    public final OpenMode openMode;

    public ListingRequest(String path, boolean reload, OpenMode openMode) {
        this.path = path;
        this.reload = reload;
        this.openMode = openMode;
    }
}
