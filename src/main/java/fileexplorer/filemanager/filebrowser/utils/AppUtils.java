package fileexplorer.filemanager.filebrowser.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.database.ViewModesConfig;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Static helpers: storage permission, theme colours, the display settings and the view modes.
 * Layout modes: 0 = list, 1 = grid, 2 = gallery.
 */
public class AppUtils {

    private static int themeColor, accentColor;

    /**
     * Storage is usable with the write permission or, from Android 11, with all-files access
     * (the MANAGE_EXTERNAL_STORAGE app op allowed).
     */
    public static boolean hasPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
            return true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return false;
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Takes the theme colours from the activity's theme.
     */
    public static void init(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.colorAccent});
        themeColor = a.getColor(0, ContextCompat.getColor(activity, R.color.colorPrimary));
        accentColor = a.getColor(1, ContextCompat.getColor(activity, R.color.colorAccent));
        a.recycle();
    }

    /**
     * Billing stand-in: unpaid unless the "premium" flag was set (nothing in the app sets it).
     */
    public static boolean isPremium() {
        return AppConfig.getInstance().tinyDB.getBoolean("premium", false);
    }

    public static boolean isDarkTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("darkTheme", false);
    }

    /**
     * Before init the app's colour resources are used.
     */
    public static int getThemeColor() {
        return themeColor != 0 ? themeColor : ContextCompat.getColor(AppConfig.getInstance(), R.color.colorPrimary);
    }

    public static int getAccentColor() {
        return accentColor != 0 ? accentColor : ContextCompat.getColor(AppConfig.getInstance(), R.color.colorAccent);
    }

    public static int getStorageBarColor() {
        return getAccentColor();
    }

    /**
     * Toolbar icons sit on the theme colour, so they are white.
     */
    public static int getIconColor() {
        return Color.WHITE;
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static void showStorageAccessError(Activity activity) {
        Toast.makeText(activity, R.string.storage_access_refused, Toast.LENGTH_LONG).show();
    }

    public static void showNotSupported(Context context) {
        Toast.makeText(context, R.string.not_supported, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with the message and an OK button; onOk may be null. An empty title shows none.
     */
    public static void showMessage(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, onOk);
        builder.show();
    }

    private static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.getInstance());
    }

    public static boolean showDate() {
        return settings().getBoolean("showDate", true);
    }

    public static boolean showSize() {
        return settings().getBoolean("showSize", true);
    }

    public static boolean showFolderSize() {
        return settings().getBoolean("showFolderSize", false);
    }

    public static boolean usePictureIcon() {
        return settings().getBoolean("usePictureIcon", true);
    }

    /**
     * Directory/file headers (and the footer) are shown in list mode when the setting is on.
     */
    public static boolean showsHeaders(int layoutMode) {
        return layoutMode == 0 && settings().getBoolean("showHeaders", true);
    }

    public static boolean isGridMode(int layoutMode) {
        return layoutMode == 1;
    }

    public static boolean isGalleryMode(int layoutMode) {
        return layoutMode == 2;
    }

    /**
     * The folders chosen as grid or list (the "grid" and "list" tables of listgridmodes), plus
     * the default for local folders from the "view" setting (true = grid) under an empty path.
     */
    public static HashSet<ViewModesConfig> loadViewModes(Context context) {
        HashSet<ViewModesConfig> modes = new HashSet<>();
        TableStore store = new TableStore(context, "listgridmodes");
        store.addTable("grid", 0);
        store.addTable("list", 0);
        addModes(modes, store.getList("grid"), 1);
        addModes(modes, store.getList("list"), 0);
        store.close();
        ViewModesConfig folderDefault = new ViewModesConfig();
        folderDefault.path = "";
        folderDefault.openMode = OpenMode.FILE;
        folderDefault.viewMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("view", true) ? 1 : 0;
        modes.add(folderDefault);
        return modes;
    }

    private static void addModes(HashSet<ViewModesConfig> modes, ArrayList<String[]> rows, int viewMode) {
        for (String[] row : rows) {
            ViewModesConfig config = new ViewModesConfig();
            config.path = row[0];
            config.openMode = OpenMode.FILE;
            config.viewMode = viewMode;
            modes.add(config);
        }
    }
}
