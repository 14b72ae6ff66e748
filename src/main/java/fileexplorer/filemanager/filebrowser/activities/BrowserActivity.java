package fileexplorer.filemanager.filebrowser.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.helper.StorageUtils;
import fileexplorer.filemanager.filebrowser.proad.AdInterstitial;
import fileexplorer.filemanager.filebrowser.proad.AdLoader;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.FileUtils;

/**
 * Base of MainActivity: the shared preferences, the root flag, and the activity state that
 * FileNavigationHelper, FileListAdapter and the fragments read and write on the activity.
 */
public class BrowserActivity extends AppCompatActivity {

    /** Root access for file operations; off unless something turns it on. */
    public static boolean rootMode;
    /** Passed as the root flag of renames from the file list. */
    public static boolean currentTab;

    public SharedPreferences sharedPrefs;

    /** Path (or drawer code) waiting to be opened by FileNavigationHelper. */
    public String pendingPath;
    /** Display form of the folder shown in the browser. */
    public String currentPath;
    /** Set by the first back press on Home; a second press within two seconds exits. */
    public boolean backPressedOnce;
    public boolean showHidden;
    public boolean gridView;
    /** Last file hidden from the file list (renamed to a dot name). */
    public String hiddenPath;

    /** Ad slots of the drawer and exit flows; the stand-in ads never load, so they stay empty. */
    public AdInterstitial primaryInterstitial, secondaryInterstitial, secondaryAd;
    public AdLoader primaryAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppUtils.isDarkTheme(this)) setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Reads the storage volumes again (a device was added or removed) and rebuilds the drawer.
     */
    public void refreshStorageList() {
        MainActivity main = (MainActivity) this;
        StorageUtils.clearCachedVolumes();
        main.storageItems = StorageUtils.getCachedStorageVolumes(getApplicationContext());
        if (main.fileNav != null)
            main.fileNav.rebuildDrawer();
    }

    /**
     * Opens a file given as a path or a file:// URI through the app's file opener; other URIs
     * (content://) are handed to a viewer chosen by the user.
     */
    public void openFile(String uri) {
        Uri parsed = Uri.parse(uri);
        if (parsed.getScheme() == null || "file".equals(parsed.getScheme())) {
            MainActivity main = (MainActivity) this;
            main.fileDialogs.openFile(new File(parsed.getPath()), main);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(parsed, getContentResolver().getType(parsed));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        FileUtils.launch(this, Intent.createChooser(intent, null));
    }

    /**
     * Back navigation failed in FileNavigationHelper: fall back to the platform's back handling
     * (pop the fragment back stack, or finish).
     */
    public void handleBackFailure() {
        super.onBackPressed();
    }
}
