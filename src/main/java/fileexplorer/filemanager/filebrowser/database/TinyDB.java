package fileexplorer.filemanager.filebrowser.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Boolean flags on the app's default shared preferences.
 */
public class TinyDB {

    /**
     * The recycle bin folder: deleted files are moved here. Set by AppConfig.onCreate.
     */
    public static String path;

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
