package fileexplorer.filemanager.filebrowser.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The listings' sort settings as the sort dialog stores them: "sortby" (0 name, 1 last modified,
 * 2 size, 3 type) and "sortdesc".
 */
public class SortPrefs {

    private final SharedPreferences preferences;

    public SortPrefs(SharedPreferences preferences, Context context) {
        this.preferences = preferences;
    }

    public int getSortBy() {
        return preferences.getInt("sortby", 0);
    }

    public boolean isDescending() {
        return preferences.getBoolean("sortdesc", false);
    }
}
