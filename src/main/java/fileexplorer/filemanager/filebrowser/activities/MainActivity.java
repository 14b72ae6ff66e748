/*
 * Hosts the file manager's main screen. It swaps fragments in and out of the content frame, and
 * keeps the toolbar title, app bar scrolling and options menu in step with whichever fragment is
 * showing. It also builds a clickable breadcrumb path bar. onCreate loads the table stores and
 * bookmark lists on a worker task, and only after that handles the launch intent or restores saved
 * state. Broadcast receivers registered in onResume and removed in onPause report progress and
 * failed operations. onActivityResult resumes the file operation recorded in the operation field
 * once storage access is granted. Search callbacks feed results into the current BrowserFragment,
 * opening one if none is shown.
 */
package fileexplorer.filemanager.filebrowser.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.database.SMBConnection;
import fileexplorer.filemanager.filebrowser.database.TabHandler;
import fileexplorer.filemanager.filebrowser.database.TinyDB;
import fileexplorer.filemanager.filebrowser.helper.DisableableAppBarLayoutBehavior;
import fileexplorer.filemanager.filebrowser.helper.FileNavigationHelper;
import fileexplorer.filemanager.filebrowser.helper.MediaQuery;
import fileexplorer.filemanager.filebrowser.helper.SmbConnectionFragment;
import fileexplorer.filemanager.filebrowser.helper.StorageUtils;
import fileexplorer.filemanager.filebrowser.helper.ListingHelper.PathItem;
import fileexplorer.filemanager.filebrowser.intro.IntroActivity;
import fileexplorer.filemanager.filebrowser.proad.AdHelper;
import fileexplorer.filemanager.filebrowser.proad.AdTracker;
import fileexplorer.filemanager.filebrowser.proad.AdLoader;
import fileexplorer.filemanager.filebrowser.proad.AdBanner;
import fileexplorer.filemanager.filebrowser.proad.AdInterstitial;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;
import fileexplorer.filemanager.filebrowser.services.ProcessesFragment;
import fileexplorer.filemanager.filebrowser.services.tasks.MoveFilesTask;
import fileexplorer.filemanager.filebrowser.services.tasks.PasteTask;
import fileexplorer.filemanager.filebrowser.ui.dialogs.ConnectionDialog;
import fileexplorer.filemanager.filebrowser.ui.prefs.SortPrefs;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.BookmarkStore;
import fileexplorer.filemanager.filebrowser.utils.FileDialogs;
import fileexplorer.filemanager.filebrowser.utils.FileOperationsHelper;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;
import fileexplorer.filemanager.filebrowser.utils.TableStore;
import fileexplorer.filemanager.filebrowser.utils.misc.CaseInsensitiveArrayComparator;
import fileexplorer.filemanager.filebrowser.utils.misc.IconBuilder;
import fileexplorer.filemanager.filebrowser.utils.events.AdRefreshEvent;
import fileexplorer.filemanager.filebrowser.utils.events.AppRefreshEvent;
import fileexplorer.filemanager.filebrowser.utils.events.GoogleAdRefreshEvent;
import fileexplorer.filemanager.filebrowser.utils.events.StorageAddedEvent;

import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.FileItem;
import fileexplorer.filemanager.filebrowser.filesystem.FileLister;
import fileexplorer.filemanager.filebrowser.filesystem.ListingRequest;
import fileexplorer.filemanager.filebrowser.filesystem.MountWatcher;

import app.search.AppsFragment;
import app.search.BrowserFragment;
import app.search.FtpFragment;
import app.search.HomeFragment;
import app.explorer.core.ui.PageFragment;
import app.search.RecycleBinFragment;
import app.search.SearchFragment;
import app.explorer.core.ui.ZipViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the listener interfaces of the connection dialog, the bookmark store, the search
 * view, the search fragment and the folder chooser, so each of them calls back into this activity.
 */
public class MainActivity extends BrowserActivity implements
        ConnectionDialog.ConnectionListener,
        BookmarkStore.DataChangeListener,
        MaterialSearchView.OnQueryTextListener,
        MaterialSearchView.SearchViewListener,
        SearchFragment.SearchListener,
        com.afollestad.materialdialogs.folderselector.FileChooserDialog.FileCallback {

    public Toolbar toolbar;

    /**
     * Reassigned from the intent's "path" extra in onPostExecute and onNewIntent. It is null when
     * the extra is absent, and handleIntent then routes by the intent action instead of by path.
     */
    public String initialPath = "";  // path to be launched initially
    /**
     * Restored from the saved-state keys COPY_PATH and MOVE_PATH. Each is written there only when
     * it is non-null.
     */
    public ArrayList<FileInfo> copyPaths = null, movePaths = null;

    public FileOperationsHelper fileOps;
    public AppBarLayout appBarLayout;
    public TabHandler tabHandler;

    /**
     * returnIntentFlag is set by the GET_CONTENT and ringtone-picker actions and survives
     * recreation under RETURN_INTENT_FLAG. viewIntentFlag is set only by ACTION_VIEW and is not
     * saved.
     */
    public boolean
            returnIntentFlag = false,  // boolean for return intent (file picker)
            viewIntentFlag = false;    // boolean for view intent (file viewer)

    /**
     * Holds the string form of the ACTION_VIEW intent's data URI, stored before the browser is
     * opened.
     */
    public String viewUri; // uri of file to view

    /**
     * Alias for the activity, used inside anonymous listeners and receivers where `this` would
     * mean the inner object.
     */
    MainActivity self = this;
    public Context context = this;
    public FileNavigationHelper fileNav;
    public FileDialogs fileDialogs;
    MountWatcher mountWatcher;

    /**
     * Code of the file operation waiting on the storage-access result. onActivityResult dispatches
     * on values 0 to 9 and then resets it to -1, which means nothing is pending. It is saved
     * across recreation only when primaryPath is non-null.
     */
    public int operation = -1;
    private LinearLayout waitView;
    public AdLoader adLoader;
    public AdBanner adBanner;
    public TableStore tableStore, modeStore;
    public boolean pendingFlag;
    public boolean hideHiddenItemsFlag = false;
    /**
     * Non-null only while the fallback transaction in handleIntent's catch block is being
     * committed.
     */
    public FragmentTransaction pendingTransaction;
    /**
     * Paths queued while the PIN screen is showing. onBackPressed passes them to
     * handlePendingPaths, which processes them and empties the list.
     */
    public ArrayList<String> pendingPaths = new ArrayList<>();
    public AdTracker adTracker;
    /**
     * Set by openPath. onBackPressed reopens it and then resets it to "" when leaving the PIN
     * screen.
     */
    public String lastPath = "";
    public AdInterstitial adInterstitial;
    public AdHelper adHelper;
    SortPrefs sortPrefs;
    SortPrefs sortPrefs2;

    /**
     * Shown at most once, in onResume, if it is not already showing; the reference is dropped
     * afterwards.
     */
    android.app.Dialog pendingDialog;
    /**
     * Created lazily by createMediaQuery and reused on later calls.
     */
    MediaQuery mediaQuery;
    public List<PathItem> storageItems;
    Intent newIntent;
    /**
     * When true, onPrepareOptionsMenu hides the hidden-items menu entry while a browser is shown.
     * When false, that entry's visibility is left untouched.
     */
    public boolean hideHiddenItems = false;
    /**
     * Runs after every back stack change. It reads the fragment now in the content frame and
     * adapts the title, the drawer selection and app bar scrolling to it. Browser and zip-viewer
     * screens get a scrollable app bar and a rebuilt options menu. The apps, FTP, home, recycle
     * bin and processes screens get a fixed title and a collapsed, non-scrolling bar.
     */
    FragmentManager.OnBackStackChangedListener fragmentBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null) {
                String name = fragment.getClass().getName();
                // This compares exact class names, so subclasses of these fragments do not match
                // here. The home, recycle bin and processes branch below uses instanceof instead.
                if (name.equals(BrowserFragment.class.getName()) || name.equals(ZipViewer.class.getName())) {
                    setAppBarScrollable(true);
                    invalidateOptionsMenu();
                    // Returning to a zip viewer through the back stack redraws its contents.
                    if (fragment instanceof ZipViewer)
                        ((ZipViewer) fragment).refreshView();
                } else if (name.equals(AppsFragment.class.getName())) {
                    // The apps and FTP screens mark their drawer entry, set their own title and
                    // keep the app bar collapsed.
                    fileNav.selectDrawerItem(60, false);
                    setTitleText(getString(R.string.apps));
                    setAppBarScrollable(false);
                } else if (name.equals(FtpFragment.class.getName())) {
                    fileNav.selectDrawerItem(61, false);
                    setTitleText(getString(R.string.ftp));
                    setAppBarScrollable(false);
                } else if (fragment instanceof HomeFragment || fragment instanceof RecycleBinFragment
                        || fragment instanceof ProcessesFragment) {
                    // The nested conditional picks the home label, the recycle label, or for
                    // ProcessesFragment the running-operations label.
                    setTitleText(getString(fragment instanceof HomeFragment ? R.string.home
                            : fragment instanceof RecycleBinFragment ? R.string.recycle : R.string.running_operations));
                    setAppBarScrollable(false);
                }
            }
        }
    };
    MaterialSearchView searchView;
    public String pendingTitle;
    public String primaryPath;
    public String secondaryPath;
    public ArrayList<FileInfo> operationFiles;
    public FrameLayout pathBarFrame, contentFrame;
    public LinearLayout pathBarLayout;
    public String savedTitle;
    public LinearLayout buttonsLayout;
    public HorizontalScrollView pathScroll, pathScrollSecond;
    /**
     * Registered for the "MSG_RECEIVER" action in onResume. It reads the progress status,
     * operation code, target directory and error message from the extras and shows a toast for
     * each. A status of -1 counts as failure and 9 as still running; any other status counts as
     * finished.
     */
    private BroadcastReceiver fileCopyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int operationStatus;
            String filepath;
            String error;

            // A broadcast without the progress extra defaults to -1 and is handled like a failure.
            // It then shows a toast only if an error text is present.
            operationStatus = intent.getIntExtra("OPERATION_PROGRESS", -1);
            int operation = intent.getIntExtra("FILE_OPERATION", -1);
            filepath = intent.getStringExtra("COPY_DIRECTORY");
            error = intent.getStringExtra("OPERATION_FAILED");

            // An empty or missing error string produces no toast, so a failure can pass silently.
            if (operationStatus == -1) {

                /* Some error occurred as we have -1, let's show the error to user */
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(self, error, Toast.LENGTH_SHORT).show();
                }

                /* Status 9 reports an operation that is still in progress */
            } else if (operationStatus == 9) {
                // Only codes 1, 3 and 4 have an in-progress toast; any other code shows nothing
                // while running.
                switch (operation) {
                    /* Copying is going on */
                    case 1:
                        Toast.makeText(context,
                                getString(R.string.process_copy), Toast.LENGTH_SHORT).show();
                        break;

                    /* Extracting is going on */
                    case 3:
                        Toast.makeText(context,
                                getString(R.string.extracting_files_progress), Toast.LENGTH_SHORT).show();
                        break;

                    case 4:
                        Toast.makeText(context,
                                getString(R.string.compressing_files), Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                switch (operation) {

                    case 2:

                        // The move-finished toast is skipped when the reported directory equals
                        // TinyDB.path.
                        if (!filepath.contentEquals(TinyDB.path))
                            Toast.makeText(context, getString(R.string.files_moved)
                                    + " " + filepath, Toast.LENGTH_SHORT).show();
                        break;

                    // Finished copy, extract and compress toasts append the target directory to
                    // the message, for example the copying-done text followed by " /storage/x".
                    case 1:
                        Toast.makeText(context, getString(R.string.copying_done)
                                + " " + filepath, Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        Toast.makeText(context, getString(R.string.files_extracted)
                                + " " + filepath, Toast.LENGTH_SHORT).show();
                        break;

                    case 4:
                        Toast.makeText(context, getString(R.string.files_compressed)
                                + " " + filepath, Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        }
    };
    /**
     * Registered for the "general_communications" action in onResume. It passes the "failedOps"
     * list and the "move" flag to fileOps.showFailedOperations, using the same steps as the start
     * of handleIntent.
     */
    private BroadcastReceiver failedOpsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringArrayListExtra("failedOps") != null) {

                ArrayList failedOps = intent.getParcelableArrayListExtra("failedOps");
                if (failedOps != null) {
                    fileOps.showFailedOperations(failedOps, intent.getBooleanExtra("move", false),
                            self);
                }
            }
        }
    };
    ArrayList<FileInfo> operationList;

    /**
     * Stores the list that operation 9 in onActivityResult passes to fileOps.processEntries.
     */
    public void setOperationList(ArrayList<FileInfo> list) {
        operationList = list;
    }

    /**
     * Rebuilds the breadcrumb row from the "names" and "paths" lists that
     * fileDialogs.buildPathBundle returns. Both lists are reversed first, then rendered as a
     * spacer followed by one button per entry, with an arrow image between neighbours. For
     * example, names [c, b, a] become buttons a > b > c, with no arrow after the last. Clicking a
     * button navigates and a long click copies its path. Any exception is printed and the bar is
     * left as far as it got.
     */
    public void buildPathBar(final String path) {

        final Fragment currentFragment = getCurrentFragment();
        try {
            Bundle bundle;
            buttonsLayout.removeAllViews();
            // Keeps the button row at least as tall as the path bar container while its children
            // are rebuilt.
            buttonsLayout.setMinimumHeight(pathBarLayout.getHeight());

            Drawable back = ContextCompat.getDrawable(self, R.drawable.abc_ic_ab_back_holo_dark);

            bundle = fileDialogs.buildPathBundle(path, this, currentFragment);
            ArrayList<String> names = bundle.getStringArrayList("names"), inText = new ArrayList<>();
            // If the bundle lacks either list, the method returns with the row already emptied.
            if (names == null) return;
            for (int j = names.size() - 1; j >= 0; j--) inText.add(names.get(j));

            ArrayList<String> names1 = bundle.getStringArrayList("paths"), inText1 = new ArrayList<>();
            if (names1 == null) return;
            for (int j = names1.size() - 1; j >= 0; j--) inText1.add(names1.get(j));

            View view = new View(this);
            // The spacer's width equals the toolbar's left content inset, so the first crumb
            // starts where the toolbar content starts.
            view.setLayoutParams(new LinearLayout.LayoutParams(toolbar.getContentInsetLeft(), LinearLayout
                    .LayoutParams.WRAP_CONTENT));
            buttonsLayout.addView(view);
            for (int j = 0; j < names.size(); j++) {
                // Final copy of the loop index, so each listener reads its own entry from inText1.
                final int position = j;
                ImageView v = new ImageView(this);
                v.setImageDrawable(back);
                LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                rp.gravity = Gravity.CENTER_VERTICAL;
                v.setLayoutParams(rp);

                AppCompatButton bt = new AppCompatButton(this);
                // Labels are cut to 25 characters plus "..." by ellipsize.
                bt.setText(ellipsize(inText.get(j), 25));
                bt.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                bt.setTextSize(12);
                bt.setLayoutParams(rp);
                bt.setBackgroundResource(getSelectableBackground(self));

                // Horizontal padding is 10dp on each side, converted to pixels for the current
                // screen density.
                bt.setPadding(dpToPx(10), 0, dpToPx(10), 0);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* Navigation depends on the fragment currently shown */
                        if (currentFragment != null && currentFragment instanceof BrowserFragment) {
                            BrowserFragment ma = (BrowserFragment) currentFragment;
                            ma.listHelper.goTo(inText1.get(position));
                            ma.loadList(new ListingRequest(inText1.get(position), false, ma.getOpenMode()));
                        } else if (currentFragment != null && currentFragment instanceof ZipViewer) {
                            ((ZipViewer) currentFragment).openPath(inText1.get(position));
                        }
                    }
                });
                bt.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Copies the crumb's path to the clipboard and shows a toast. It returns
                        // false, so the long-press event is reported as not consumed.
                        File f = new File(inText1.get(position));

                        fileNav.copyToClipboard(MainActivity.this, f.getPath());
                        Toast.makeText(self, getResources().getString(R.string.path_copied), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
                buttonsLayout.addView(bt);
                if (names.size() - j != 1) buttonsLayout.addView(v);
            }
            // Posted so the scroll runs after the new buttons are laid out. Both scroll views then
            // scroll to their end so the deepest crumb is visible.
            pathScroll.post(new Runnable() {
                @Override
                public void run() {
                    fileNav.scrollToEnd(pathScroll);
                    fileNav.scrollToEnd(pathScrollSecond);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("button view not available");
        }
    }

    public void closeSearchView() {
        if (searchView != null) searchView.closeSearch();
    }

    /**
     * "lastpath" falls back to the default storage path when the argument is null or empty. "home"
     * is always the default storage path.
     */
    public Bundle createPathBundle(String lastPath) {
        Bundle bundle = new Bundle();
        if (lastPath != null && lastPath.length() != 0)
            bundle.putString("lastpath", lastPath);
        else bundle.putString("lastpath", fileNav.getDefaultStoragePath());
        bundle.putString("home", fileNav.getDefaultStoragePath());
        return bundle;
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. For example, 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    public int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Null or empty input returns "". Input at least `length` characters long is cut to `length`
     * characters and "..." is appended. For example, a 26-letter string with length 25 becomes its
     * first 25 letters plus "...", which is 28 characters. Shorter input is returned as is.
     */
    public String ellipsize(String input, int length) {

        if (TextUtils.isEmpty(input)) return "";

        return input.length() >= length ? input.substring(0, length) + "..." : input;
    }

    /**
     * Returns the content-frame fragment only when it is a BrowserFragment, and null otherwise,
     * including when the frame is empty.
     */
    public BrowserFragment getBrowserFragment() {

        /*Get the current fragment from activity*/
        Fragment fragment = getCurrentFragment();

        if (fragment == null) {
            return null;
        } else if (fragment != null && fragment instanceof BrowserFragment) {
            BrowserFragment browserFragment = (BrowserFragment) fragment;
            return browserFragment;
        } else return null;
    }

    /**
     * When no browser is showing, this opens one at path "" through fileNav. It then runs the
     * pending transactions so the new fragment is attached before the caller uses it. The search
     * callbacks call this repeatedly, and after the first call each call finds the same browser.
     */
    public BrowserFragment getBrowserFragmentOrCreate() {
        BrowserFragment browserFragment = getBrowserFragment();
        if (browserFragment == null) {
            browserFragment = fileNav.openFileBrowser("");
            FragmentManager fm = self.getSupportFragmentManager();
            fm.executePendingTransactions();
        }
        return browserFragment;
    }

    /**
     * Resolves the theme's selectableItemBackground attribute to a resource id, or 0 if the theme
     * does not define it. The TypedArray is recycled after the single read.
     */
    public int getSelectableBackground(Context context) {

        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }

    public MediaQuery createMediaQuery() {
        if (mediaQuery == null) mediaQuery = new MediaQuery(this);
        return mediaQuery;
    }

    /**
     * Expands drawer group 1, selects drawer position 2, and then opens the home fragment.
     */
    public void goHome() {
        fileNav.drawer.getExpandableExtension().expand(1);
        fileNav.drawer.setSelectionAtPosition(2, true);
        fileNav.openHomeFragment();
    }

    /**
     * Remembers the path for onBackPressed and passes it to createNoMediaFile.
     */
    public void openPath(String lastPath) {
        this.lastPath = lastPath;
        createNoMediaFile(lastPath);
    }

    /**
     * Every path is added to the BookmarkStore. For directories only, a ".nomedia" file is created
     * inside if missing, which Android's media scanner treats as a request to skip that folder. A
     * failure to create the file is printed, and the media scan of the path still runs.
     */
    private void createNoMediaFile(String path) {
        BookmarkStore.addPath(path);
        File f = new File(path);
        if (f.isDirectory()) {
            File file = new File(path + "/.nomedia");
            if (!file.exists()) {
                try {
                    self.fileOps.createFile(
                            new FileItem(OpenMode.FILE, file.getPath()), self);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FileDialogs.scanPath(path, this);
        }
    }

    /**
     * Processes each path and then empties pendingPaths. When the argument is pendingPaths itself,
     * the loop finishes before clear() runs, so the iteration is not disturbed.
     */
    public void handlePendingPaths(ArrayList<String> paths) {
        for (String path : paths) {
            createNoMediaFile(path);
        }
        if (pendingPaths != null)
            pendingPaths.clear();
    }

    /**
     * Binds the path bar and scroll views and the wait overlay. It also creates and loads the
     * banner, ad loader and interstitial from AppConfig. The adHelper created here is replaced
     * later in onCreate by createAdHelper.
     */
    void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        pathBarFrame = (FrameLayout) findViewById(R.id.path_bar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        pathBarLayout = (LinearLayout) findViewById(R.id.pathbar);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);
        pathScroll = (HorizontalScrollView) findViewById(R.id.scroll);
        pathScrollSecond = (HorizontalScrollView) findViewById(R.id.scroll1);
        pathScroll.setSmoothScrollingEnabled(true);
        pathScrollSecond.setSmoothScrollingEnabled(true);
        waitView = (LinearLayout) findViewById(R.id.wait);
        RelativeLayout ads = (RelativeLayout) findViewById(R.id.ad_header);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        adBanner = new AdBanner(this, adView, ads);
        adBanner.load();
        adLoader = new AdLoader();
        adLoader.load(AppConfig.getInstance());
        adHelper = new AdHelper(AppConfig.getInstance());
        adTracker = new AdTracker(AppConfig.getInstance());
        adInterstitial = new AdInterstitial();
        adInterstitial.load(AppConfig.getInstance());
    }

    /**
     * First shows any failed operations carried in the intent. With a null path, routing depends
     * on the action. The picker actions open a browser in return mode. The FTP action opens the
     * FTP screen unless it is already showing. VIEW records the URI, "openprocesses" opens the
     * processes screen, and no action goes home. With a path, a directory opens directly, an
     * existing file opens its parent, and a missing path goes home with a toast. Any exception
     * falls back to the apps screen. USB attach and detach are then handled in every case.
     */
    public void handleIntent(Intent intent, String path) {
        try {

            if (intent.getStringArrayListExtra("failedOps") != null) {

                ArrayList failedOps = intent.getParcelableArrayListExtra("failedOps");
                if (failedOps != null) {
                    fileOps.showFailedOperations(failedOps, intent.getBooleanExtra("move", false),
                            this);
                }
            }
            if (path == null) {

                if (intent.getAction() != null) {
                    if (intent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
                        returnIntentFlag = true;
                        Toast.makeText(this, getString(R.string.pick_a_file), Toast.LENGTH_LONG).show();
                        // Sets returnIntentFlag before opening a browser at "" with both option
                        // flags false. The ringtone branch also sets fileNav.pickRingtone.
                        fileNav.openFileBrowserWithOptions("", false, false);
                    } else if (intent.getAction().equals(RingtoneManager.ACTION_RINGTONE_PICKER)) {
                        returnIntentFlag = true;
                        fileNav.pickRingtone = true;
                        Toast.makeText(this, getString(R.string.pick_a_file), Toast.LENGTH_LONG).show();
                        fileNav.openFileBrowserWithOptions("", false, false);
                    } else if (intent.getAction().equals("KEY_INTENT_FTP_SERVER")) {

                        Fragment fragment = getCurrentFragment();
                        // When the FTP screen is already current, nothing is pushed, which avoids
                        // stacking a second copy.
                        if (fragment != null && fragment instanceof FtpFragment) {

                        } else {
                            fileNav.openFtpFragment();
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {

                        Uri videoUri = intent.getData();
                        viewIntentFlag = true;
                        // Stores the data URI's string and sets viewIntentFlag before the browser
                        // opens.
                        viewUri = videoUri.toString();
                        fileNav.openFileBrowserWithOptions("", false, false);
                    } else if (intent.getAction().equals("openprocesses")) {
                        fileNav.openProcesses(false);
                        supportInvalidateOptionsMenu();
                    } else {
                        // An action equal to the launcher category string does nothing here; every
                        // other unmatched action goes home.
                        if (intent.getAction().equals(Intent.CATEGORY_LAUNCHER)) {

                        } else {
                            goHome();
                        }
                    }
                } else {
                    goHome();
                }
            } else {
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    openFolder(path);
                } else if (file.exists()) {
                    // For an existing file, its parent folder is opened. If the parent is missing
                    // or not a directory, nothing opens.
                    File parent = new File(path).getParentFile();
                    if (parent != null && parent.isDirectory()) {
                        openFolder(parent.getPath());
                    }
                } else {
                    goHome();
                    Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Fallback screen: replaces the content with AppsFragment using slide animations, and
            // records it on the back stack under its class name. commitAllowingStateLoss lets this
            // commit even after state has been saved, and any commit failure is sent to
            // Crashlytics.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_left,
                    R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right);
            ft.replace(R.id.content_frame, new AppsFragment());
            ft.addToBackStack(AppsFragment.class.getName());
            pendingTransaction = ft;
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                FirebaseCrashlytics.getInstance().recordException(e1);
            }
            pendingTransaction = null;
        }

        // Attaching a USB device stores the placeholder "n/a" only while "uri_usb_otg" is unset,
        // so later attaches leave it alone. Detaching clears the key. Both changes rebuild the
        // drawer. Request code 223 in onActivityResult later stores the real URI under the same
        // key.
        if (intent.getAction() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                if (sharedPrefs.getString("uri_usb_otg", null) == null) {

                    sharedPrefs.edit().putString("uri_usb_otg", "n/a").apply();
                    fileNav.rebuildDrawer();
                }
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                sharedPrefs.edit()
                        .putString("uri_usb_otg", null).apply();
                fileNav.rebuildDrawer();
            }
        }
    }

    /**
     * Runs a search only when the browser's list helper exists and no search is in progress. It
     * returns true when it starts one, and false otherwise.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (getBrowserFragmentOrCreate() != null && getBrowserFragmentOrCreate().listHelper != null) {
            if (!getBrowserFragmentOrCreate().listHelper.searching) {
                fileOps.search(query);
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses a showing browser by opening the folder in FILE mode and reloading its list.
     * Otherwise it opens a new browser for the folder with both option flags true.
     */
    public void openFolder(String file) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BrowserFragment) {
            BrowserFragment browserFragment = (BrowserFragment) fragment;
            browserFragment.listHelper.open(self, file, OpenMode.FILE);
            browserFragment.loadList(new ListingRequest(file, false, OpenMode.FILE));
        } else fileNav.openFileBrowserWithOptions(file, true, true);

    }

    /**
     * Every submitted query is searched and reported as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String searchText) {
        fileOps.search(searchText);
        return true;
    }

    public void setBookmarkPath(String path) {
        fileNav.openStoragePath(path);
    }

    /**
     * Shows the refresh spinner when the swipe layout exists, and sets the empty-state title and
     * message to the searching texts.
     */
    @Override
    public void onSearchStarted() {
        if (getBrowserFragmentOrCreate().swipeRefreshLayout != null)
            getBrowserFragmentOrCreate().swipeRefreshLayout.setRefreshing(true);
        getBrowserFragmentOrCreate().emptyTitle.setText(getString(R.string.empty));
        getBrowserFragmentOrCreate().emptyMessage.setText(getString(R.string.searching));
    }

    /**
     * Replaces adHelper with one bound to this activity. It is called at the end of onCreate and
     * on each AdRefreshEvent.
     */
    public void createAdHelper() {
        adHelper = new AdHelper(this);
    }

    public void setTitleText(String title) {
        if (toolbar != null)
            toolbar.setTitle(title);
    }

    /**
     * Clears "Table1", the same table that onRecentAdded writes search queries into.
     */
    @Override
    public void onRecentCleared() {
        tableStore.clearTable("Table1");
    }

    /**
     * Called with null by setAppBarScrollable(false). The subtitle style is reapplied each time
     * the text is set.
     */
    public void setSubtitleText(String message) {
        if (toolbar == null) return;
        toolbar.setSubtitle(message);

        toolbar.setSubtitleTextAppearance(this, R.style.Toolbar_Subtitle_Appearance);
    }

    /**
     * Removes the server entry matching name and path from the bookmark store and from the "smb"
     * table of modeStore, then rebuilds the drawer. If the SMB connection list is showing, it also
     * deletes the connection from tabHandler when one is given and removes row pos from the list.
     * pos must be a valid index into that list.
     */
    @Override
    public void deleteConnection(String input, String path, SMBConnection connection, int pos) {
        int index = BookmarkStore.indexOfServer(new String[]{input, path});
        if (index != -1) {
            BookmarkStore.removeServer(index);
            modeStore.removeEntry(input, path, "smb");
            fileNav.rebuildDrawer();
        }
        if (self.getCurrentFragment() instanceof SmbConnectionFragment) {
            SmbConnectionFragment scf = (SmbConnectionFragment) self.getCurrentFragment();
            if (connection != null)
                self.tabHandler.deleteSMBConnection(connection);
            scf.connections.remove(pos);
            scf.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early until initViews has bound pathBarFrame. It requires the app bar's behavior to
     * be a DisableableAppBarLayoutBehavior. Scrolling is switched off first. Then the bar either
     * expands with scrolling re-enabled, or collapses with scrolling off and the subtitle cleared.
     */
    public void setAppBarScrollable(final boolean appBarScrollable) {
        if (pathBarFrame == null) return;

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        if (layoutParams.getBehavior() != null) {
            ((DisableableAppBarLayoutBehavior) layoutParams.getBehavior()).setScrollEnabled(false);
        }

        if (appBarScrollable) {
            appBarLayout.setExpanded(true, true);

            ((DisableableAppBarLayoutBehavior) layoutParams.getBehavior()).setScrollEnabled(true);
        } else {
            appBarLayout.setExpanded(false, true);
            ((DisableableAppBarLayoutBehavior) layoutParams.getBehavior()).setScrollEnabled(false);
            setSubtitleText(null);
        }
    }

    /**
     * When a path is given but no name, it tries to take the name from the matching stored server
     * entry. It then passes name, path and the edit flag to ConnectionDialog as arguments and
     * shows it through the framework fragment manager.
     */
    public void showSmbDialog(String name, String path, boolean edit) {
        if (path.length() > 0 && name.length() == 0) {
            int index = BookmarkStore.indexOfServer(new String[]{name, path});
            if (index != -1) name = ((String[]) BookmarkStore.getServers().get(index))[0];
        }
        ConnectionDialog connectionDialog = new ConnectionDialog();
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("path", path);
        b.putBoolean("edit", edit);
        connectionDialog.setArguments(b);
        connectionDialog.show(getFragmentManager(), "smbdailog");
    }

    /**
     * Opening the search view runs a search with an empty query.
     */
    @Override
    public void onSearchViewShown() {
        fileOps.search("");
    }

    /**
     * Same as showSmbDialog, plus a "pos" argument holding the list position of the connection
     * being edited.
     */
    public void showSmbDialogAt(String name, String path, boolean edit, int pos) {
        if (path.length() > 0 && name.length() == 0) {
            int index = BookmarkStore.indexOfServer(new String[]{name, path});
            if (index != -1) name = ((String[]) BookmarkStore.getServers().get(index))[0];
        }
        ConnectionDialog connectionDialog = new ConnectionDialog();
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("path", path);
        b.putBoolean("edit", edit);
        b.putInt("pos", pos);
        connectionDialog.setArguments(b);
        connectionDialog.show(getFragmentManager(), "smbdailog");
    }

    /**
     * Reaches the default back handling, bypassing this class's onBackPressed override.
     */
    public void superBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reloads the browser's existing listElements for the current path and open mode, then stops
     * the refresh spinner.
     */
    @Override
    public void onSearchCancelled() {
        getBrowserFragmentOrCreate().reloadList(getBrowserFragmentOrCreate().listElements, false,
                getBrowserFragmentOrCreate().getCurrentPath(), getBrowserFragmentOrCreate().getOpenMode(), false);
        getBrowserFragmentOrCreate().swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Reaches the inherited options-item handling, bypassing this class's onOptionsItemSelected
     * override.
     */
    public boolean superOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the query in "Table1" with a null first field. onRecentCleared empties this table.
     */
    @Override
    public void onRecentAdded(String query) {
        tableStore.addEntry(null, query, "Table1", 0);
    }

    /**
     * For request 42 with RESULT_OK, the returned tree URI must start with the external storage
     * document authority, or an access error is shown. An accepted URI is saved under "URI_v2",
     * its read/write grant is made persistent, and the pending operation runs. Request 42
     * cancelled shows the error. Request 223 stores the USB URI. Request 1397 reloads the list
     * when "RELOAD_LIST_AFTER_DELETE" is set. Any other result goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        if (resultCode == Activity.RESULT_OK && requestCode == 42) {
            Uri treeUri = resultIntent.getData();
            String s = treeUri.toString();

            // only external storage document URIs are accepted
            if (!s.startsWith("content://com.android.externalstorage")) {
                AppUtils.showStorageAccessError(self);
                return;
            }
            if (treeUri == null) return;
            // Persist URI
            sharedPrefs.edit()
                    .putString("URI_v2", treeUri.toString())
                    .apply();
            // Keeps only the read and write grant bits from the result flags, since only those can
            // be made persistent.
            int takeFlags = (resultIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

            // Runs the operation recorded before access was requested. For example, operation 1
            // starts FileCopyService with operationFiles and primaryPath as the destination.
            // Operations 2, 4, 5, 8 and 9 use the current browser fragment.
            switch (operation) {
                case 0:
                    fileOps.processFiles(operationFiles, getBrowserFragment());
                    break;

                case 1:
                    Intent i = new Intent(context, FileCopyService.class);
                    i.putExtra("FILE_PATHS", operationFiles);
                    i.putExtra("COPY_DIRECTORY", primaryPath);
                    startService(i);
                    break;

                case 2:
                    new MoveFilesTask(operationFiles, getBrowserFragment(),
                            getBrowserFragment().getActivity(), OpenMode.FILE)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, primaryPath);
                    break;

                case 3:
                    BrowserFragment main = getBrowserFragment();
                    fileOps.processFiles(FileLister.listFiles(new File(primaryPath), true), main);
                    break;
                case 4:
                    BrowserFragment main2 = getBrowserFragment();
                    fileOps.rename(main2.getOpenMode(), primaryPath,
                            secondaryPath, self, BrowserActivity.rootMode, false);
                    main2.refresh();
                    break;
                case 5:
                    BrowserFragment main1 = getBrowserFragment();
                    fileOps.processFileItem(new FileItem(
                            OpenMode.FILE, primaryPath), main1);
                    break;
                case 6:
                    fileOps.extract(new File(primaryPath));
                    break;
                case 7:
                    fileOps.processTarget(new File(primaryPath), operationFiles);
                    break;
                case 8:
                    AsyncTask task = new PasteTask(getBrowserFragment(), TinyDB.path, Boolean.TRUE, self,
                            BrowserActivity.rootMode, true);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{operationFiles});
                    break;
                case 9:
                    BrowserFragment main3 = getBrowserFragment();
                    fileOps.processEntries(main3.getOpenMode(), primaryPath, secondaryPath, self, operationList);
                    break;
                default:
                    break;
            }
            // Reset so that a later result with the same request code does not repeat the
            // operation.
            operation = -1;
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 42) {
            AppUtils.showStorageAccessError(self);
        } else if (requestCode == 223 && resultCode == Activity.RESULT_OK) {

            sharedPrefs.edit().putString("uri_usb_otg",
                    resultIntent.getData().toString()).apply();

        } else if (requestCode == 1397 && resultCode == Activity.RESULT_OK) {
            if (resultIntent != null && getBrowserFragmentOrCreate() != null) {
                boolean reloadList = resultIntent.getBooleanExtra("RELOAD_LIST_AFTER_DELETE", false);
                if (reloadList)
                    getBrowserFragmentOrCreate().loadList(new ListingRequest(getBrowserFragmentOrCreate().getCurrentPath(),
                            true, getBrowserFragmentOrCreate().getOpenMode()));
            }
        } else {

            super.onActivityResult(requestCode, resultCode, resultIntent);
        }
    }

    /**
     * An open drawer is closed first. On the PIN screen, queued paths are processed, or else the
     * remembered lastPath is reopened and cleared, before fileNav.handleBack runs. Every other
     * case goes straight to fileNav.handleBack.
     */
    @Override
    public void onBackPressed() {

        if (fileNav.drawer != null && (fileNav.drawer.isDrawerOpen())) {

            fileNav.drawer.closeDrawer();

        } else if (getCurrentFragment() instanceof lockscreen.pin.core.ui.PinFragment) {
            if (pendingPaths.size() > 0) {
                handlePendingPaths(pendingPaths);
                fileNav.handleBack();
            } else {
                if (!lastPath.equals("")) {
                    openPath(lastPath);
                    lastPath = "";
                    fileNav.handleBack();
                } else fileNav.handleBack();
            }

        } else {
            fileNav.handleBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    /**
     * On first launch the intro flag is cleared before the intro starts and this activity
     * finishes, so the next launch continues normally.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppConfig.getInstance().tinyDB.getBoolean("FIRST_TIME_INTRO",true))
        {
            AppConfig.getInstance().tinyDB.putBoolean("FIRST_TIME_INTRO",false);
            startActivity(new Intent(MainActivity.this,IntroActivity.class));
            finish();
            return;
        }


        BookmarkStore.reset();


        // Without permissions the activity stops here with no layout. That is why onResume,
        // onPause, onSaveInstanceState and onDestroy each check permissions before touching views
        // or receivers.
        if (!AppUtils.hasPermissions(this)) {
            return;
        }

        setContentView(R.layout.cv_app_main_activity);

        toolbar = (Toolbar) findViewById(R.id.action_bar_toolbar);

        //Setting the toolbar
        setSupportActionBar(toolbar);
        setTitleText(getResources().getString(R.string.home));
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        searchView = (MaterialSearchView) findViewById(R.id.searchViewM);
        // fileOps and fileNav are created before initViews and the worker task, because both of
        // those use them.
        fileOps = new FileOperationsHelper(this);
        fileNav = new FileNavigationHelper(this);

        fileDialogs = AppConfig.getInstance().getFileDialogs();
        fileNav.initRootShell();
        fileNav.loadPreferences();
        // Caches the storage volume list for the drawer and navigation helpers.
        storageItems = StorageUtils.getCachedStorageVolumes(getApplicationContext()); // storage locations
        BookmarkStore.setListener(this);
        initViews(); // initialize the views

        tabHandler = new TabHandler(this);

        AppUtils.init(this);

        /* Tasks executed on a worker thread and then on the UI thread */
        AppConfig.runTask(new AppConfig.Task<Void, Void>(null) {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public Void doInBackground() {

                tableStore = new TableStore(getAppContext(), "Table2");
                tableStore.addTable("Table1", 0);
                tableStore.addTable("Table2", 0);

                modeStore = new TableStore(getAppContext(), "listgridmodes");
                modeStore.addTable("list", 0);
                modeStore.addTable("grid", 0);
                modeStore.addTable("books", 1);
                modeStore.addTable("drive", 1);
                modeStore.addTable("smb", 1);

                // The default bookmark entries are added once, guarded by the "booksadded"
                // preference.
                boolean booksadded = sharedPrefs.getBoolean("booksadded", false);
                if (!booksadded) {
                    modeStore.addDefaults("books");
                    sharedPrefs.edit().putBoolean("booksadded", true).apply();
                }
                sortPrefs = new SortPrefs(sharedPrefs, getAppContext());
                sortPrefs2 = new SortPrefs(sharedPrefs, getAppContext());

                BookmarkStore.setHiddenFiles(tableStore.getList("Table2"));
                BookmarkStore.setGridFiles(modeStore.getList("grid"));
                BookmarkStore.setListFiles(modeStore.getList("list"));

                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                super.onPostExecute(param);
                fileNav.rebuildDrawer();
                initialPath = getIntent().getStringExtra("path");

                // A fresh start handles the launch intent (home, unless it is a picker, VIEW or
                // "path" intent). A restore reads back the keys written in
                // onSaveInstanceState, and those keys must stay in sync.
                if (savedInstanceState == null) {
                    handleIntent(getIntent(), initialPath);
                } else {

                    copyPaths = savedInstanceState.getParcelableArrayList("COPY_PATH");
                    movePaths = savedInstanceState.getParcelableArrayList("MOVE_PATH");
                    primaryPath = savedInstanceState.getString("oppathe");
                    secondaryPath = savedInstanceState.getString("oppathe1");
                    operationFiles = savedInstanceState.getParcelableArrayList("oparrayList");
                    operation = savedInstanceState.getInt("operation");
                    setTitleText(savedInstanceState.getString("app_title", getString(R.string.app_name)));
                    returnIntentFlag = savedInstanceState.getBoolean("RETURN_INTENT_FLAG", false);
                    fileNav.pickRingtone = savedInstanceState.getBoolean("PICK_RINGTONE", false);
                }
                waitView.setVisibility(View.GONE);

            }
        });


        // Runs right away on the main thread, usually before the worker task above has finished.
        fileNav.setupDrawer(savedInstanceState, toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer_l);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Registered here and removed in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(fragmentBackStackListener);

        // Replaces the adHelper that initViews created with one bound to this activity.
        createAdHelper();
        mountWatcher = new MountWatcher(this);

    }

    /**
     * Connects the search view to this activity for query and open/close callbacks, and sets
     * tinted icons. The pro item is hidden for premium users; otherwise it shows a yellow crown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cv_activity_extra, menu);

        searchView.setMenuItem(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchViewListener(this);

        menu.findItem(R.id.extract_to).setIcon(IconBuilder.createSmallPadded(CommunityMaterial.Icon.cmd_package_down, AppUtils.getIconColor()));

        if (AppUtils.isPremium()) {
            menu.findItem(R.id.pro).setVisible(false);
        } else {
            menu.findItem(R.id.pro).setVisible(true);

            menu.findItem(R.id.pro).setIcon(IconBuilder.createSmallPadded(CommunityMaterial.Icon.cmd_crown,  getResources().getColor(R.color.md_yellow_500)));
        }

        menu.findItem(R.id.sortby).setIcon(IconBuilder.createSmallPadded(CommunityMaterial.Icon.cmd_sort_variant, AppUtils.getIconColor()));
        menu.findItem(R.id.history).setIcon(IconBuilder.createSmallPadded(CommunityMaterial.Icon.cmd_history, AppUtils.getIconColor()));

        menu.findItem(R.id.folder).setIcon(IconBuilder.createSmallPadded(CommunityMaterial.Icon.cmd_folder, AppUtils.getIconColor()));
        menu.findItem(R.id.file).setIcon(IconBuilder.createSmallPadded(CommunityMaterial.Icon.cmd_file, AppUtils.getIconColor()));
        menu.findItem(R.id.view).setIcon(IconBuilder.createSmallPadded(CommunityMaterial.Icon.cmd_view_quilt, AppUtils.getIconColor()));
        menu.findItem(R.id.hiddenitems).setIcon(IconBuilder.createSmallPadded(CommunityMaterial.Icon.cmd_eye_off_outline, AppUtils.getIconColor()));
        menu.findItem(R.id.extract).setIcon(IconBuilder.createSmallPadded(CommunityMaterial.Icon.cmd_package_down, AppUtils.getIconColor()));
        return true;
    }

    /**
     * Skips cleanup when permissions are missing, since onCreate returned before any of this was
     * set up. Otherwise it removes the bookmark listener, destroys the ad views, detaches the back
     * stack listener, releases the root shell and closes both table stores.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!AppUtils.hasPermissions(this)) {
            return;
        }
        BookmarkStore.clearListener();

        if (adBanner != null) {

            adBanner.destroy();
        }
        if (adLoader != null) {
            adLoader.destroy();
        }

        try {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager != null) {
                supportFragmentManager.removeOnBackStackChangedListener(fragmentBackStackListener);
            }
        } catch (Exception e) {

        }
        if (fileNav != null)
            fileNav.releaseRootShell();

        if (modeStore != null)
            modeStore.close();

        if (tableStore != null)
            tableStore.close();
    }

    /**
     * Delivered on the main thread; shows the event's message with an empty title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrowserFragment.MessageEvent event) {
        AppUtils.showMessage(this, "", event.message, null);
    }

    /**
     * The hardware menu key is consumed; all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // the hardware menu key is consumed
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sticky events are delivered again on each EventBus registration in onStart. Removing them
     * here makes each event act once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageAdRefresh(AdRefreshEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        createAdHelper();
    }

    /**
     * An app refresh event rebuilds the whole activity through recreate().
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppRefreshEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        recreate();
    }

    /**
     * Consumes the sticky event without further action.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageGoogleAdRefresh(GoogleAdRefreshEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Re-routes an intent delivered to the running activity, rereading the "path" extra.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntent = intent;
        initialPath = newIntent.getStringExtra("path");
        handleIntent(newIntent, initialPath);

    }

    /**
     * Called when a new storage device is added.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNewStorageDeviceAdded(StorageAddedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        refreshStorageList();
    }

    /**
     * All menu items are handled by fileNav.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return fileNav.onMenuItemSelected(item);
    }

    /**
     * Unregisters each receiver that onResume registered, each in its own try block. An
     * IllegalArgumentException for a receiver that is not registered is sent to Crashlytics and
     * does not stop the others.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!AppUtils.hasPermissions(this)) {
            return;
        }

        if (fileOps != null) {
            try {
                unregisterReceiver(fileOps.mountReceiver);
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (failedOpsReceiver != null) {
            try {
                unregisterReceiver(failedOpsReceiver);
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                unregisterReceiver(fileNav.usbReceiver);
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (fileNav != null)
            fileNav.pause();


        if (fileCopyReceiver != null)
            try {
                unregisterReceiver(fileCopyReceiver);
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * When the content frame is empty, getClass throws and the menu is returned unchanged. A
     * browser shows its browsing entries. Other screens, matched by substrings of their class
     * names, hide subsets of the entries. Custom and bucket open modes then also hide new file and
     * new folder.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.findItem(R.id.view);
        MenuItem search = menu.findItem(R.id.search);
        MenuItem pasteC = menu.findItem(R.id.paste);

        Fragment frag;
        String name;
        try {
            frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            name = frag.getClass().getName();
        } catch (Exception e) {
            return true;
        }

        if (name.equals(BrowserFragment.class.getName())) {
            final MenuItem copy = menu.findItem(R.id.view);
            copy.setVisible(true);
            fileNav.updatePasteVisibility(pasteC);

            search.setVisible(true);
            menu.findItem(R.id.search).setVisible(true);
            menu.findItem(R.id.icon_menu).setVisible(true);
            menu.findItem(R.id.history).setVisible(true);
            menu.findItem(R.id.sortby).setVisible(true);
            // This only ever hides the hidden-items entry; it never makes it visible again.
            if (hideHiddenItems)
                menu.findItem(R.id.hiddenitems).setVisible(false);
            menu.findItem(R.id.view).setVisible(true);
            menu.findItem(R.id.extract).setVisible(false);
            fileNav.updatePasteVisibility(menu.findItem(R.id.paste));
            // Re-enables app bar scrolling each time the menu is prepared for a browser.
            self.setAppBarScrollable(true);
        }
        if (name.contains("FtpTest")) {
            setTitleText(getString(R.string.app_name));
            search.setVisible(false);
            menu.findItem(R.id.sortby).setVisible(false);
            menu.findItem(R.id.history).setVisible(false);
            menu.findItem(R.id.file).setVisible(false);
            menu.findItem(R.id.folder).setVisible(false);
            menu.findItem(R.id.icon_menu).setVisible(false);
        } else if (name.contains(AppsFragment.class.getName()) || name.contains(PageFragment.class.getName()) || name.contains(FtpFragment.class.getName())) {
            search.setVisible(false);
            menu.findItem(R.id.history).setVisible(false);
            menu.findItem(R.id.extract).setVisible(false);
            menu.findItem(R.id.sortby).setVisible(false);
            menu.findItem(R.id.file).setVisible(false);
            menu.findItem(R.id.folder).setVisible(false);
            menu.findItem(R.id.icon_menu).setVisible(false);
            menu.findItem(R.id.hiddenitems).setVisible(false);
            menu.findItem(R.id.view).setVisible(false);
            menu.findItem(R.id.paste).setVisible(false);
        } else if (name.contains(ZipViewer.class.getName())) {
            search.setVisible(false);
            menu.findItem(R.id.icon_menu).setVisible(false);
            menu.findItem(R.id.history).setVisible(false);
            menu.findItem(R.id.sortby).setVisible(false);
            menu.findItem(R.id.hiddenitems).setVisible(false);
            menu.findItem(R.id.view).setVisible(false);
            menu.findItem(R.id.paste).setVisible(false);
            menu.findItem(R.id.extract).setVisible(true);
            menu.findItem(R.id.file).setVisible(false);
            menu.findItem(R.id.folder).setVisible(false);
            menu.findItem(R.id.extract_to).setVisible(true);
        } else if (name.contains("SMBFragment")) {
            search.setVisible(false);
            menu.findItem(R.id.sortby).setVisible(false);
            menu.findItem(R.id.history).setVisible(false);
            menu.findItem(R.id.file).setVisible(false);
            menu.findItem(R.id.folder).setVisible(false);
            menu.findItem(R.id.icon_menu).setVisible(false);
        } else if (name.contains(HomeFragment.class.getName())) {
            menu.findItem(R.id.icon_menu).setVisible(false);
            menu.findItem(R.id.search).setVisible(false);
        } else if (name.contains(SmbConnectionFragment.class.getName())) {
            menu.findItem(R.id.icon_menu).setVisible(false);
            menu.findItem(R.id.search).setVisible(false);
            menu.findItem(R.id.extract_to).setVisible(false);
        } else if (name.contains(RecycleBinFragment.class.getName())) {
            menu.findItem(R.id.icon_menu).setVisible(false);
            menu.findItem(R.id.search).setVisible(false);
            menu.findItem(R.id.extract_to).setVisible(false);
        }

        // Browsers in CUSTOM, BUCKET_IMAGE or BUCKET_VIDEO mode cannot create files or folders, so
        // those entries are hidden.
        if (frag instanceof BrowserFragment) {
            BrowserFragment mainFragment = (BrowserFragment) frag;
            if (mainFragment.getOpenMode().equals(OpenMode.CUSTOM)
                    || mainFragment.getOpenMode().equals(OpenMode.BUCKET_IMAGE)
                    || mainFragment.getOpenMode().equals(OpenMode.BUCKET_VIDEO)) {
                menu.findItem(R.id.file).setVisible(false);
                menu.findItem(R.id.folder).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Mirrors onPause. Besides the mount, USB and copy receivers, it registers the
     * failed-operations receiver for "general_communications". The media mount filter declares the
     * "file" data scheme because those broadcasts carry a file URI, and a filter without a scheme
     * would not match them.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!AppUtils.hasPermissions(this)) {
            return;
        }

        if (pendingDialog != null) {
            if (!pendingDialog.isShowing()) {
                pendingDialog.show();
                pendingDialog = null;
            }
        }

        if (mountWatcher != null)
            mountWatcher.resume();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentfilter.addDataScheme("file");
        registerReceiver(fileOps.mountReceiver, intentfilter);
        registerReceiver(failedOpsReceiver, new IntentFilter("general_communications"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            IntentFilter intentUsbFilter = new IntentFilter();
            intentUsbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            intentUsbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(fileNav.usbReceiver, intentUsbFilter);
        }

        registerReceiver(fileCopyReceiver, new IntentFilter("MSG_RECEIVER"));

    }

    /**
     * Drawer state is written first. The keys written here must match the ones read back in
     * onPostExecute. The operation fields are written only when primaryPath is non-null, and a
     * null title is saved as "".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (!AppUtils.hasPermissions(this)) {
            return;
        }

        fileNav.drawer.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
        if (copyPaths != null) {
            outState.putParcelableArrayList("COPY_PATH", copyPaths);
        }

        if (movePaths != null) {
            outState.putParcelableArrayList("MOVE_PATH", movePaths);
        }

        if (primaryPath != null) {
            outState.putString("oppathe", primaryPath);
            outState.putString("oppathe1", secondaryPath);
            outState.putParcelableArrayList("oparrayList", operationFiles);
            outState.putInt("operation", operation);

        }

        outState.putString("app_title", toolbar.getTitle() == null ? "" : toolbar.getTitle().toString());
        outState.putBoolean("RETURN_INTENT_FLAG", returnIntentFlag);
        outState.putBoolean("PICK_RINGTONE", fileNav.pickRingtone);
    }

    /**
     * Registering in onStart and unregistering in onStop means EventBus events, sticky ones
     * included, reach this activity only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mountWatcher != null)
            mountWatcher.start();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels a running search and reloads the current listing if it shows search results.
     */
    @Override
    public void onSearchViewClosed() {
        final SearchFragment main = (SearchFragment) getSupportFragmentManager()
                .findFragmentByTag("async_helper");
        if (main != null) {
            if (main.searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                main.searchTask.cancel(true);
            }
        }

        // Reloads only when the search results belong to the path being shown, so a listing for
        // another folder is left alone.
        if (getBrowserFragmentOrCreate().listHelper.searchResult != null
                && getBrowserFragmentOrCreate().listHelper.searchResult
                .path.equals(getBrowserFragmentOrCreate().getCurrentPath())) {
            getBrowserFragmentOrCreate().loadList(new ListingRequest(getBrowserFragmentOrCreate().getCurrentPath(),
                    true,
                    getBrowserFragmentOrCreate().getOpenMode()));
        }
        getBrowserFragmentOrCreate().searchMode = false;
        getBrowserFragmentOrCreate().updateSearchState(false);
        getBrowserFragmentOrCreate().listHelper.searchResult = null;
        getBrowserFragmentOrCreate().listHelper.searching = false;

    }

    /**
     * Hidden entries go into "Table2", which onCreate loads into BookmarkStore.setHiddenFiles.
     */
    @Override
    public void onHiddenAdded(String query) {
        tableStore.addEntry(null, query, "Table2", 0);
    }

    @Override
    public void onHiddenRemoved(String text) {
        tableStore.removePath(text, "Table2");
    }

    /**
     * Stores the bookmark's name and path in the "books" table. The drawer is rebuilt only when
     * remounts is true.
     */
    @Override
    public void onBookAdded(String[] path, boolean remounts) {
        modeStore.addEntry(path[0], path[1], "books", 1);
        if (remounts) fileNav.rebuildDrawer();
    }

    /**
     * A new connection is added only if no stored server has the same path; otherwise a snackbar
     * says it exists. An edit removes the old name and path entry, adds the new one and sorts the
     * servers case-insensitively by name. Both routes save the connection, rebuild the drawer and
     * open its SMB path. Any exception is shown as a toast.
     */
    @Override
    public void addConnection(boolean edit, String input, String path, String oldInput, String oldPath, String encryptPath, SMBConnection conn) {
        try {
            String[] s = {input, path};
            if (!edit) {
                int i = BookmarkStore.indexOfServerPath(path);
                if (i == -1) {
                    BookmarkStore.addServer(new String[]{input, path});
                    fileNav.rebuildDrawer();
                    self.tabHandler.addEditSMBConnection(conn);
                    self.fileNav.openFileBrowser(conn.getSmbPath());
                } else {
                    Snackbar.make(contentFrame, R.string.connection_exists, Snackbar.LENGTH_SHORT).show();
                }
            } else {
                int index = BookmarkStore.indexOfServer(new String[]{oldInput, oldPath});
                if (index != -1)
                    BookmarkStore.removeServer(index);

                BookmarkStore.addServer(s);
                Collections.sort(BookmarkStore.servers, new CaseInsensitiveArrayComparator());
                self.tabHandler.addEditSMBConnection(conn);
                fileNav.rebuildDrawer();
                self.fileNav.openFileBrowser(conn.getSmbPath());
            }
        } catch (Exception e) {
            Toast.makeText(self, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onFileChooserDismissed(com.afollestad.materialdialogs.folderselector.FileChooserDialog dialog) {

    }

    /**
     * Accepts either a list of results or a single FileInfo and appends each to the browser. Null
     * and other types are ignored.
     */
    @Override
    public void onSearchProgress(Object object) {
        if (object == null)
            return;
        else if (object instanceof ArrayList) {
            ArrayList<FileInfo> uris = (ArrayList<FileInfo>) object;
            for (FileInfo fileInfo : uris)
                getBrowserFragmentOrCreate().addSearchResult(fileInfo);
        } else if (object instanceof FileInfo) {
            getBrowserFragmentOrCreate().addSearchResult((FileInfo) object);
        }
    }

    /**
     * Only the "FTP_SHARE_FILE_TAG" chooser is handled, and the file is shared only if the FTP
     * screen is still current.
     */
    @Override
    public void onFileSelection(com.afollestad.materialdialogs.folderselector.FileChooserDialog dialog, File file) {
        if (dialog.getTag() != null) {
            switch (dialog.getTag()) {
                case "FTP_SHARE_FILE_TAG":
                    Fragment frag = getCurrentFragment();
                    if (frag instanceof FtpFragment) {
                        ((FtpFragment) frag).shareFile(file);
                    }
                    break;
            }
        }
    }

    /**
     * Marks the browser's search as completed and stops the refresh spinner.
     */
    @Override
    public void onSearchFinished() {
        getBrowserFragmentOrCreate().onSearchCompleted(true);
        getBrowserFragmentOrCreate().swipeRefreshLayout.setRefreshing(false);
    }
}
