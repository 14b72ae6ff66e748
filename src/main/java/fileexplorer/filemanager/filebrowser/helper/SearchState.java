/*
 * Holds the navigation state of a search screen: a stack of visited paths with their open modes,
 * the search info and query, a searching flag and a lazily loaded set of per-path view settings.
 * The head of the history list is the current location. pushState, popTo and rebuildHistory change
 * it, while getCurrentPath and getCurrentOpenMode read it. Parcelling keeps everything except the
 * view-mode set, which findViewModesConfig reloads on first use.
 */
package fileexplorer.filemanager.filebrowser.helper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.database.ViewModesConfig;
import fileexplorer.filemanager.filebrowser.helper.search.SearchResult;
import fileexplorer.filemanager.filebrowser.utils.ViewModesLoader;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Saves all the information required to create an exact replica of current state
 */
public class SearchState implements Parcelable {

    public HashSet<ViewModesConfig> viewModes;
    public SearchInfo searchInfo;

    public String query;
    public boolean searching = false;
    /**
     * Used as a stack: push and peek work at the head, so the first element is the current
     * location.
     */
    public LinkedList<StateFile> history = new LinkedList<>();

    public static final Creator<SearchState> CREATOR = new SearchStateCreator();

    public void clearHistory() {
        if (history != null) {
            history.clear();
        }
    }

    /**
     * An empty history yields an empty string, which never equals a non-empty path, so pushState
     * accepts the first entry.
     */
    public String getCurrentPath() {
        if (history != null && history.peek() != null) {
            return history.peek().path;
        }

        return "";
    }
    public OpenMode getCurrentOpenMode() {
        if (history != null && history.peek() != null) {
            return history.peek().openMode;
        }

        return OpenMode.UNKNOWN;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.history);
        dest.writeSerializable(this.searchInfo);
        dest.writeString(this.query);
        dest.writeByte(this.searching ? (byte) 1 : (byte) 0);
    }

    public void pushState(String path, OpenMode openMode) {

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Only the top entry is compared, so revisiting an older path pushes it again; for
        // example, with /a on top of /b, pushing /b adds a second /b.
        if (getCurrentPath().equals(path)) {
            return;
        }

        history.push(new StateFile(path, openMode));
    }

    public SearchState() {
    }

    SearchState(Parcel in) {
        this.history = new LinkedList<>();
        in.readList(this.history, StateFile.class.getClassLoader());
        this.searchInfo = (SearchInfo) in.readSerializable();
        this.query = in.readString();
        this.searching = in.readByte() != 0;
    }

    public void popTo(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Pops until the top matches; a path that is not in the history empties it completely.
        while (history.size() > 0) {
            if (getCurrentPath().equals(path)) {
                break;
            }
            history.pop();
        }
    }

    public void rebuildHistory(Context context, String path, OpenMode openMode){

        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Any exception in the walk, including a context that is not MainActivity, is swallowed;
        // the history is cleared only after the walk finishes.
        try {

            ArrayList<String> temporaryStack = new ArrayList<>();
            MainActivity mainActivity=((MainActivity)context);
            List<SearchResult> searchResults=mainActivity.searchResults;
            // Walks from the target toward the root by cutting off the last slash segment and
            // recording each prefix. It stops once a prefix equals a search result path or no
            // slash remains; for example, /a/b/c with no matching result records /a/b/c, /a/b and
            // /a.
            while (path.contains("/")){
                String previous=path;
                boolean isFound=false;
                for (SearchResult result:searchResults){
                    if(result.getPath().equals(previous)){
                        isFound=true;
                        temporaryStack.add(previous);
                        previous=previous.substring(0,previous.lastIndexOf(previous));
                    }
                }
                if(isFound){
                    break;
                }else {
                    temporaryStack.add(previous);
                    path=previous.substring(0,previous.lastIndexOf("/"));
                }

            }

            if(temporaryStack.size()>0){
                clearHistory();
                // Pushed in reverse, so the shallowest prefix sits at the bottom and the original
                // target ends up on top.
                for (int i = temporaryStack.size() - 1; i >= 0; i--) {
                pushState(temporaryStack.get(i), openMode);
            }
            }



        } catch (Exception e) {


        }
    }
    public ViewModesConfig getViewModesConfig(Context context) {
        return findViewModesConfig(context,getCurrentOpenMode(), getCurrentPath());
    }
    public ViewModesConfig findViewModesConfig(Context context, OpenMode openMode, String path) {
        if(viewModes==null){
            viewModes=ViewModesLoader.loadViewModes(context);
        }
        // Returned as a default when neither an exact entry nor a fallback entry exists.
        ViewModesConfig viewModesConfig = new ViewModesConfig();

        boolean found = false;
        for (ViewModesConfig c : viewModes) {
            if (c.openMode == openMode && pathsEqual(c.path, path)) {
                viewModesConfig = c;
                found = true;
                break;
            }
        }

        // Second pass: an entry with an empty path acts as the default for its open mode.
        if (!found) {
            // not found any customized
            for (ViewModesConfig c : viewModes) {
                // fallback openmode list
                if (TextUtils.isEmpty(c.path) && c.openMode == openMode) {
                    viewModesConfig = c;
                    break;
                }
            }
        }
        return viewModesConfig;
    }

    private boolean pathsEqual(String path1, String path2) {
        // Null and empty count as the same, so a null stored path matches an empty current path.
        if (TextUtils.isEmpty(path1) && TextUtils.isEmpty(path2)) {
            return true;
        }
        if (TextUtils.isEmpty(path1)) {
            return false;
        }
        if (TextUtils.isEmpty(path2)) {
            return false;
        }
        return path1.equals(path2);
    }
}
