/*
 * Holds one browser tab's navigation state: a root, a title, a hidden flag and a stack of
 * HistoryEntry items whose head is the current location. push, pushParents, popTo and clearHistory
 * change the stack. getCurrentPath and getCurrentOpenMode read its head and fall back to an empty
 * path or UNKNOWN when the stack is empty. findViewMode picks a view-mode config for a mode and
 * path, loading the set lazily through AppUtils. viewModes is not parcelled, so after restoring
 * from a Parcel it is reloaded on first lookup.
 */
package fileexplorer.filemanager.filebrowser.helper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.database.ViewModesConfig;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class BrowseState implements Parcelable {
    public static final Parcelable.Creator<BrowseState> CREATOR = new Parcelable.Creator<BrowseState>() {
        @Override
        public BrowseState createFromParcel(Parcel source) {
            return new BrowseState(source);
        }

        @Override
        public BrowseState[] newArray(int size) {
            return new BrowseState[size];
        }
    };
    public BrowseRoot root;
    public String title;
    public HashSet<ViewModesConfig> viewModes;
    public boolean hidden = false;
    public LinkedList<HistoryEntry> history = new LinkedList<>();

    public BrowseState() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: history, root, title, hidden.
     */
    private BrowseState(Parcel in) {
        history = new LinkedList<>();
        in.readList(history, HistoryEntry.class.getClassLoader());
        root = (BrowseRoot) in.readSerializable();
        title = in.readString();
        hidden = in.readByte() != 0;
    }

    /**
     * Treats null and empty alike, so two empty paths are equal while an empty and a non-empty
     * path are not.
     */
    private boolean pathEquals(String p1, String p2) {
        if (TextUtils.isEmpty(p1) && TextUtils.isEmpty(p2)) {
            return true;
        }
        if (TextUtils.isEmpty(p1)) {
            return false;
        }
        if (TextUtils.isEmpty(p2)) {
            return false;
        }
        return p1.equals(p2);
    }

    /**
     * Skips empty paths and a path equal to the current head, so opening the same folder twice
     * adds no duplicate entry; getCurrentPath returns an empty string on an empty stack, so the
     * comparison cannot hit a null.
     */
    public void push(String path, OpenMode openMode) {
        if (TextUtils.isEmpty(path)) return;
        if (!getCurrentPath().equals(path))
            history.push(new HistoryEntry(path, openMode));
    }

    /**
     * Rebuilds history as the chain from a storage root down to path, trimming the last "/"
     * segment on each pass until a prefix equals a storage item's path or no "/" is left. Example:
     * with storage item "/storage/emulated/0", the path "/storage/emulated/0/Download/a" collects
     * ".../Download/a", ".../Download" and "/storage/emulated/0", and the reverse loop pushes them
     * root first so the deepest path ends on top.
     */
    public void pushParents(Context context, String path, OpenMode openMode) {
        if (TextUtils.isEmpty(path)) return;
        try {
            List<String> GoBackItems = new ArrayList<>();
            List<ListingHelper.PathItem> items = ((MainActivity) context).storageItems;
            while (path.contains("/")) {
                boolean pathFound = false;
                for (ListingHelper.PathItem i : items) {
                    if (i.getPath().equals(path)) {
                        GoBackItems.add(path);
                        path = path.substring(0, path.lastIndexOf(path));
                        pathFound = true;
                    }
                }
                if (pathFound) {
                    break;
                } else GoBackItems.add(path);
                path = path.substring(0, path.lastIndexOf("/"));
            }

            // History is cleared only when at least one path was collected; a failure while
            // collecting, such as context not being a MainActivity, is swallowed before
            // clearHistory runs, leaving history as it was.
            if (GoBackItems.size() > 0) {
                clearHistory();
                for (int i = GoBackItems.size() - 1; i >= 0; i--) {
                    push(GoBackItems.get(i), openMode);
                }

            }
        } catch (Exception e) {

        }
    }

    public void clearHistory() {
        if (history != null)
            history.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ViewModesConfig getViewModes(Context context) {
        return findViewMode(context, getCurrentOpenMode(), getCurrentPath());
    }

    /**
     * Prefers a config matching both mode and path, then a config with an empty path for the same
     * mode as a mode-wide default, then a new ViewModesConfig. A matched config is the stored
     * object itself, so changing it changes the cached set.
     */
    public ViewModesConfig findViewMode(Context context, OpenMode openMode, String path) {
        if (viewModes == null)
            viewModes = AppUtils.loadViewModes(context);
        boolean has = false;
        ViewModesConfig newConfig = new ViewModesConfig();
        for (ViewModesConfig config : viewModes) {
            if (config.openMode == openMode && pathEquals(config.path, path)) {
                has = true;
                newConfig = config;
                break;
            }

        }
        if (!has) {
            for (ViewModesConfig config : viewModes) {
                if (TextUtils.isEmpty(config.path) && config.openMode == openMode) {
                    newConfig = config;
                    break;
                }
            }
        }
        return newConfig;
    }

    /**
     * push adds at the front of the LinkedList, so peek returns the most recently pushed entry.
     */
    public String getCurrentPath() {
        if (history != null && history.peek() != null)
            return history.peek().path;
        return "";
    }

    public OpenMode getCurrentOpenMode() {
        if (history != null && history.peek() != null)
            return history.peek().openMode;
        return OpenMode.UNKNOWN;
    }

    /**
     * Pops until the head's path equals toPath; if toPath is not in the history, the whole stack
     * is emptied.
     */
    public void popTo(String toPath) {
        if (TextUtils.isEmpty(toPath)) return;
        while (history.size() > 0) {
            if (!getCurrentPath().equals(toPath)) {
                history.pop();
            } else
                break;
        }
    }

    /**
     * The field order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(history);
        dest.writeSerializable(root);
        dest.writeString(title);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
    }
}
