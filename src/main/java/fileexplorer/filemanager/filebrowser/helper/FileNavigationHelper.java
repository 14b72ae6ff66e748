/*
 * Coordinates navigation for MainActivity: it builds the side drawer from storage volumes, USB
 * devices, saved servers and bookmarks, turns drawer clicks into fragment swaps in
 * R.id.content_frame, and handles back presses and toolbar menu items. Most state lives on the
 * activity and is shared through its fields, such as pendingPath, which openStoragePath or a
 * drawer click sets and openPendingPath consumes, and pendingTransaction, which methods fill and
 * commitPendingTransaction commits and clears. Drawer item identifiers set in the add*Items
 * builders are the keys onDrawerItemClick dispatches on, so both sides must change together.
 * Static fields hold the root shell and the ad counters, shared by every instance.
 */
package fileexplorer.filemanager.filebrowser.helper;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.example.lockscreen.security.Result;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import app.explorer.core.drawer.FolderDrawerItem;
import app.explorer.core.drawer.StorageDrawerItem;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.FileItem;
import fileexplorer.filemanager.filebrowser.filesystem.FileLister;
import fileexplorer.filemanager.filebrowser.filesystem.FileOperations;
import fileexplorer.filemanager.filebrowser.filesystem.ListingRequest;
import app.search.AppsFragment;
import app.search.BrowserFragment;
import app.search.FtpFragment;
import app.search.HomeFragment;
import app.explorer.core.ui.PageFragment;
import app.search.RecycleBinFragment;
import app.explorer.core.ui.ThemeColors;
import app.explorer.core.ui.UsbDeviceInfo;
import app.explorer.core.ui.UsbDevices;
import app.explorer.core.ui.ZipViewer;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.BrowserActivity;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.activities.SettingActivity;
import fileexplorer.filemanager.filebrowser.helper.ListingHelper.PathItem;
import fileexplorer.filemanager.filebrowser.proad.InAppActivity;
import fileexplorer.filemanager.filebrowser.proad.InterstitialExitAd;
import fileexplorer.filemanager.filebrowser.proad.NativeExitAd;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;
import fileexplorer.filemanager.filebrowser.services.ProcessesFragment;
import fileexplorer.filemanager.filebrowser.services.tasks.MoveFilesTask;
import fileexplorer.filemanager.filebrowser.services.tasks.PasteTask;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.BookmarkStore;
import fileexplorer.filemanager.filebrowser.utils.FileDialogs;
import fileexplorer.filemanager.filebrowser.utils.FileOperationsHelper;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;
import fileexplorer.filemanager.filebrowser.utils.PinStore;
import fileexplorer.filemanager.filebrowser.utils.ServiceUtils;
import fileexplorer.filemanager.filebrowser.utils.misc.CaseInsensitiveArrayComparator;
import fileexplorer.filemanager.filebrowser.utils.misc.IconBuilder;

import lockscreen.pin.core.config.ConfigBuilder;
import lockscreen.pin.core.ui.PinFragment;
import lockscreen.pin.core.viewmodel.PinViewModel;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileNavigationHelper {
    /**
     * Interactive su shell kept in a static field; initRootShell opens it and releaseRootShell
     * closes it, both only when BrowserActivity.rootMode is set, so outside root mode neither
     * method touches it.
     */
    public static Shell.Interactive rootShell;
    /**
     * Background thread started together with the root shell and quit when the shell is released;
     * releaseRootShell dereferences it, so it must have been started first.
     */
    private static HandlerThread shellThread;
    /**
     * Receives a newly created PIN: shows a confirmation toast and saves the PIN through PinStore.
     * checkPinAndUnlock hands it to the unlock screen.
     */
    private final PinFragment.OnPinCreatedListener pinCreatedListener = new PinFragment.OnPinCreatedListener() {
        @Override
        public void onPinCreated(String str) {
            Toast.makeText(AppConfig.getContext(), FileNavigationHelper.this.activity.getResources().getString(R.string.pin_created), Toast.LENGTH_SHORT).show();
            PinStore.setPin(AppConfig.getContext(), str);
        }
    };
    /**
     * Result of the PIN unlock screen: success opens the hidden cabinet the same way an unlocked
     * drawer click does, failure only shows a toast.
     */
    private final PinFragment.OnPinLoginListener pinResultListener = new PinFragment.OnPinLoginListener() {
        @Override
        public void onLoginSuccess() {
            // "11" is the hidden cabinet's path from addToolItems; openPendingPath(true) opens it
            // as a hidden folder.
            FileNavigationHelper.this.activity.pendingPath = "11";
            FileNavigationHelper.this.activity.fileNav.openPendingPath(true);
        }

        @Override
        public void onLoginFailed() {
            Toast.makeText(AppConfig.getContext(), FileNavigationHelper.this.activity.getResources().getString(R.string.pin_failed), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Created when the class is initialised, so it is bound to the looper of the thread that first
     * touches this class; root shell callbacks are delivered there.
     */
    public static Handler shellHandler = new Handler();
    /**
     * Alternates between 1 and 2 across drawer clicks to choose the primary or secondary
     * interstitial; being static, the alternation carries on across helper instances.
     */
    private static int clickCount = 1;
    /**
     * Position in the exit-ad cycle used by handleBack on the home screen: 1 shows the native ad
     * and steps to 2; a later press shows the interstitial and resets to 1 once the count reaches
     * adMaxCount.
     */
    private static int adShowCount = 1;
    /**
     * Upper end of the adShowCount cycle; with 2 the two exit ads alternate press by press.
     */
    private static int adMaxCount = 2;
    public boolean stateFlag = false;
    public boolean pickRingtone = false;
    /**
     * Read from the "colorednavigation" preference in loadPreferences; when true the navigation
     * bar takes the theme color.
     */
    public boolean coloredNavigation = false;
    /**
     * Both attach and detach rebuild the drawer so USB entries appear or vanish; a detach also
     * opens a fresh browser at the empty path, replacing whatever was shown.
     */
    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                FileNavigationHelper.this.rebuildDrawer();
            } else if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                FileNavigationHelper.this.rebuildDrawer();
                FileNavigationHelper.this.openFileBrowser("");
            }
        }
    };
    /**
     * Null until setupDrawer runs; rebuildDrawer, removeBookmarkItem, markSelectedDrawerItem and
     * selectDrawerItem skip their drawer work while it is null.
     */
    public Drawer drawer = null;
    private MainActivity activity;
    private SharedPreferences preferences;
    private FileOperationsHelper helperUtils;

    /**
     * Copies the activity's sharedPrefs and fileOps at construction, so the activity must set both
     * before creating this helper, and later replacements on the activity are not seen here.
     * BookmarkStore.load runs once per helper created.
     */
    public FileNavigationHelper(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.preferences = mainActivity.sharedPrefs;
        this.helperUtils = mainActivity.fileOps;
        BookmarkStore.load();
    }

    /**
     * Consumes activity.pendingPath. A file is opened directly. A directory goes to the existing
     * BrowserFragment, or to a new one when none is shown. hiddenFolder picks the hidden variant in
     * both cases. A ClassCastException falls back to a browser at "". pendingPath is cleared on
     * every path that does not throw. The options menu is refreshed even when nothing was pending.
     */
    private void openPendingPath(boolean hiddenFolder) {
        // Any queued transaction is committed before pendingPath is read, so no earlier fragment
        // change stays parked behind this navigation.
        commitPendingTransaction();
        String str = this.activity.pendingPath;
        if (str != null) {
            try {
                // The mode starts as UNKNOWN and resolveMode works it out from the path; that
                // resolved mode is what the ListingRequest below carries.
                FileItem fileItem = new FileItem(OpenMode.UNKNOWN, str);
                fileItem.resolveMode(this.activity);
                if (fileItem.isFile()) {
                    // A file is opened straight away as a java.io.File built from the path; no
                    // fragment changes and the method returns without invalidating the menu.
                    this.activity.fileDialogs.openFile(new File(this.activity.pendingPath), this.activity);
                    this.activity.pendingPath = null;
                    return;
                }
                BrowserFragment browser = this.activity.getBrowserFragment();
                if (browser == null) {
                    if (hiddenFolder) {
                        openHiddenFolder(this.activity.pendingPath);
                    } else {
                        openFileBrowser(this.activity.pendingPath);
                    }
                    // openFileBrowser and openHiddenFolder commit asynchronously; executing
                    // pending transactions attaches the new BrowserFragment before the menu is
                    // invalidated below.
                    this.activity.getSupportFragmentManager().executePendingTransactions();
                } else if (hiddenFolder) {
                    // An existing browser reloads in place, so no new fragment or back stack entry
                    // is created.
                    browser.openHiddenEntry(new ListingRequest(this.activity.pendingPath, false, fileItem.getMode()));
                } else {
                    browser.loadList(new ListingRequest(this.activity.pendingPath, false, fileItem.getMode()));
                }
            } catch (ClassCastException unused) {
                openFileBrowser("");
            }
            this.activity.pendingPath = null;
        }
        this.activity.supportInvalidateOptionsMenu();
    }

    /**
     * Must be paired with releaseRootShell, which quits the thread and closes the shell started
     * here.
     */
    public void initRootShell() {
        if (BrowserActivity.rootMode) {
            shellThread = new HandlerThread("handler");
            shellThread.start();
            Shell.Builder shellBuilder = new Shell.Builder();
            // useSU makes the builder start su, so commands run with root rights when the device
            // grants them.
            shellBuilder.useSU();
            // Shell callbacks are posted to shellHandler's looper.
            shellBuilder.setHandler(shellHandler);
            rootShell = shellBuilder.open();
        }
    }

    /**
     * Both clipboards null hides the item. Otherwise it becomes visible only over a
     * BrowserFragment listing in FILE, SMB or OTG mode; in every other case the current visibility
     * is left as it was, not hidden. Example: after a copy, an SMB listing shows paste, while a
     * bucket listing keeps whatever state the item had.
     */
    public void updatePasteVisibility(MenuItem menuItem) {
        if (this.activity.movePaths == null && this.activity.copyPaths == null) {
            menuItem.setVisible(false);
            return;
        }
        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof BrowserFragment) {
            String str = ((BrowserFragment) fragment).listHelper.getOpenMode().name();
            // Comparing name() strings gives the same result as comparing the enum constants.
            if (str.equals(OpenMode.FILE.name()) || str.equals(OpenMode.SMB.name()) || str.equals(OpenMode.OTG.name())) {
                menuItem.setVisible(true);
            }
        }
    }

    /**
     * Needs a prior initRootShell under the same rootMode value, because shellThread and rootShell
     * are only assigned there and are dereferenced without checks.
     */
    public void releaseRootShell() {
        if (BrowserActivity.rootMode) {
            // quitSafely, available from API 18, lets messages already due run before the looper
            // stops; quit on older versions drops the whole queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                shellThread.quitSafely();
            } else {
                shellThread.quit();
            }
            rootShell.close();
        }
    }

    /**
     * The clip label is the "path copied" string and the clip text is the given value. Any
     * exception, such as a null or differently typed service, is caught and reported as false.
     */
    public boolean copyToClipboard(Context context, String text) {
        try {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(context.getString(R.string.path_copied_to_clipboard), text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the drawer only once per helper; later calls return at once even with a new toolbar
     * or bundle. The bundle restores the drawer's saved selection, and no items are added here;
     * rebuildDrawer fills them in.
     */
    public void setupDrawer(Bundle bundle, Toolbar toolbar) {
        if (this.drawer != null) {
            return;
        }
        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(this.activity);
        drawerBuilder.withToolbar(toolbar);
        drawerBuilder.withHeader(buildHeaderView());
        drawerBuilder.withTranslucentStatusBar(true);
        drawerBuilder.withSavedInstance(bundle);
        // Only Nameable items other than the settings entry (identifier 59) reach
        // onDrawerItemClick from here. The listener returns false in every case.
        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, final IDrawerItem item) {
                // Alternates between the two interstitials before opening the item
                if ((item instanceof Nameable) && FileNavigationHelper.this.isNotSettingsEntry(item)) {
                    // On 1 the primary interstitial is tried and the counter moves to 2; on 2 the
                    // secondary is tried and it resets to 1. A missing or unloaded ad means the
                    // item opens at once, and the counter still advances; with an ad, the item is
                    // handled in the ad's callback.
                    if (FileNavigationHelper.clickCount == 1) {
                        if (FileNavigationHelper.this.activity.primaryInterstitial != null && FileNavigationHelper.this.activity.primaryInterstitial.isLoaded()) {
                            FileNavigationHelper.this.activity.primaryInterstitial.show(() -> FileNavigationHelper.this.onDrawerItemClick(item));
                        } else {
                            FileNavigationHelper.this.onDrawerItemClick(item);
                        }
                        FileNavigationHelper.clickCount++;
                    } else {
                        if (FileNavigationHelper.this.activity.secondaryInterstitial != null && FileNavigationHelper.this.activity.secondaryInterstitial.isLoaded()) {
                            FileNavigationHelper.this.activity.secondaryInterstitial.show(() -> FileNavigationHelper.this.onDrawerItemClick(item));
                        } else {
                            FileNavigationHelper.this.onDrawerItemClick(item);
                        }
                        FileNavigationHelper.clickCount = 1;
                    }
                }
                return false;
            }
        });
        // Long presses act only on FolderDrawerItems. A path saved as a server opens the SMB
        // dialog with the server name; a name and path pair saved as a bookmark opens the bookmark
        // dialog. The two checks are independent, so an item matching both opens both dialogs.
        drawerBuilder.withOnDrawerItemLongClickListener(new Drawer.OnDrawerItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position, IDrawerItem item) {
                if (item instanceof FolderDrawerItem) {
                    FolderDrawerItem folderDrawerItem = (FolderDrawerItem) item;
                    String path = folderDrawerItem.getPath();
                    int pathIndex = BookmarkStore.indexOfServerPath(path);
                    if (pathIndex != -1) {
                        // Server entries are String arrays holding the name at [0] and the path at
                        // [1].
                        FileNavigationHelper.this.activity.showSmbDialog(((String[]) BookmarkStore.getServers().get(pathIndex))[0], path, true);
                    }
                    if (BookmarkStore.indexOfBookmark(new String[]{folderDrawerItem.getName().getText().toString(), path}) != -1) {
                        FileNavigationHelper.this.showBookmarkDialog(folderDrawerItem.getName().getText().toString(), path);
                    }
                }
                return false;
            }
        });
        drawerBuilder.withSavedInstance(bundle);
        // Wider than 750 dp, the drawer is built as a plain view and embedded in menu_container in
        // the layout; narrower screens get the usual sliding drawer and the container is hidden.
        if (AppUtils.getScreenWidthDp(this.activity) > 750.0f) {
            this.drawer = drawerBuilder.buildView();
            View menuContainer = this.activity.findViewById(R.id.menu_container);
            menuContainer.setVisibility(View.VISIBLE);
            ((ViewGroup) menuContainer).addView(this.drawer.getSlider());
            return;
        }
        this.activity.findViewById(R.id.menu_container).setVisibility(View.GONE);
        this.drawer = drawerBuilder.build();
    }

    /**
     * Picks the back action from the fragment in content_frame: a BrowserFragment handles it
     * through goBack, a ZipViewer closes its action mode or the archive, PageFragment and
     * FtpFragment depend on the back stack depth, the home screen runs the exit flow, and anything
     * else gets the activity's default back handling.
     */
    public void handleBack() {
        try {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment == null) {
                this.activity.superBackPressed();
                return;
            }
            String simpleName = fragment.getClass().getSimpleName();
            if (!(fragment instanceof HomeFragment)) {
                if (fragment instanceof BrowserFragment) {
                    ((BrowserFragment) fragment).goBack();
                    return;
                }
                // Matched by the simple class name string, so a renamed viewer class would go to
                // the default branch instead.
                if (simpleName.equals("ZipViewer")) {
                    ZipViewer zipViewer = (ZipViewer) this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    // An open action mode is closed first; only without one does back move inside
                    // the archive, and then leave it.
                    if (zipViewer.actionMode == null) {
                        if (zipViewer.canGoBack()) {
                            zipViewer.goBack();
                            return;
                        }
                        // Opened from a view intent with nothing left to go back to, so the whole
                        // activity finishes and the flag is cleared.
                        if (this.activity.viewIntentFlag) {
                            this.activity.viewIntentFlag = false;
                            this.activity.finish();
                            return;
                        }
                        // openZipViewer adds the viewer on top without a back stack entry, so it
                        // has to be removed explicitly here; the fragment underneath then shows
                        // again.
                        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
                        transaction.remove(zipViewer);
                        transaction.commit();
                        this.activity.supportInvalidateOptionsMenu();
                        return;
                    }
                    zipViewer.actionMode.finish();
                    return;
                }
                if ((fragment instanceof PageFragment) || (fragment instanceof FtpFragment)) {
                    // With a single back stack entry, back selects drawer position 1 and fires its
                    // click handling instead of popping that last entry.
                    if (this.activity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        this.drawer.setSelectionAtPosition(1, true);
                        return;
                    } else {
                        this.activity.superBackPressed();
                        return;
                    }
                }
                this.activity.superBackPressed();
                return;
            }
            // Premium users skip the exit ads and go straight to the press-again-to-exit check.
            if (AppUtils.isPremium()) {
                this.activity.fileNav.handleExitPress();
                return;
            }
            // Example: the first back on home with adShowCount 1 shows the native exit ad, or
            // falls to handleExitPress when none is loaded, and sets the count to 2; the next
            // press takes the interstitial branch and, as 2 reaches adMaxCount, resets to 1.
            if (adShowCount == 1) {
                if (this.activity.primaryAd != null && this.activity.primaryAd.getAd() != null) {
                    NativeExitAd.show(this.activity, this.activity.primaryAd);
                } else {
                    this.activity.fileNav.handleExitPress();
                }
                adShowCount++;
                return;
            }
            if (this.activity.secondaryAd != null) {
                InterstitialExitAd.show(this.activity, this.activity.secondaryAd);
            } else {
                this.activity.fileNav.handleExitPress();
            }
            if (adShowCount >= adMaxCount) {
                adShowCount = 1;
            }
        } catch (Exception unused) {
            // Any exception in this method, including a null drawer or a failed cast, ends in
            // activity.handleBackFailure instead of propagating.
            this.activity.handleBackFailure();
        }
    }

    /**
     * Always replaces the content with a fresh HomeFragment and adds a back stack entry, even if
     * home is already shown; the transaction goes through pendingTransaction and is committed
     * straight away.
     */
    public void openHomeFragment() {
        this.activity.getCurrentFragment();
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new HomeFragment());
        transaction.addToBackStack(HomeFragment.class.getName());
        this.activity.pendingTransaction = transaction;
        commitPendingTransaction();
    }

    /**
     * Same steps as openFileBrowser, except the path bundle also gets "hiddenFolder" true for the
     * new BrowserFragment. A pending viewUri from a view intent is opened once on top and then
     * cleared.
     */
    public BrowserFragment openHiddenFolder(String str) {
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        this.activity.setTitleText(this.activity.getString(R.string.app_name));
        BrowserFragment browserFragment = new BrowserFragment();
        Bundle pathBundle = this.activity.createPathBundle(str);
        pathBundle.putBoolean("hiddenFolder", true);
        browserFragment.setArguments(pathBundle);
        transaction.replace(R.id.content_frame, browserFragment);
        transaction.addToBackStack(BrowserFragment.class.getName());
        // Committed directly rather than through pendingTransaction, allowing state loss so it
        // also works after the activity saved its state.
        transaction.commitAllowingStateLoss();
        if (this.activity.viewIntentFlag && this.activity.viewUri != null) {
            // Names ending in .zip or .apk open in the ZipViewer, as both are zip archives; any
            // other name goes to activity.openFile.
            if (this.activity.viewUri.endsWith(".zip") || this.activity.viewUri.endsWith(".apk")) {
                openZipViewer(this.activity.viewUri);
            } else {
                this.activity.openFile(this.activity.viewUri);
            }
            this.activity.viewUri = null;
        }
        return browserFragment;
    }

    /**
     * Does nothing while an FtpFragment is already shown, so repeated drawer clicks do not stack
     * copies on the back stack.
     */
    public void openFtpFragment() {
        Fragment fragment = this.activity.getCurrentFragment();
        if (fragment == null || !(fragment instanceof FtpFragment)) {
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_left, R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right);
            transaction.replace(R.id.content_frame, new FtpFragment());
            transaction.addToBackStack(FtpFragment.class.getName());
            this.activity.pendingTransaction = transaction;
            commitPendingTransaction();
        }
    }

    /**
     * Defaults when unset: hidden files off, "view" true, colored navigation off. The navigation
     * bar is only recolored when the option is on; a false value does not restore any earlier
     * color.
     */
    public void loadPreferences() {
        this.activity.showHidden = this.preferences.getBoolean("showHidden", false);
        this.activity.gridView = this.preferences.getBoolean("view", true);
        this.coloredNavigation = this.preferences.getBoolean("colorednavigation", false);
        if (this.coloredNavigation) this.activity.getWindow().setNavigationBarColor(AppUtils.getThemeColor());
    }

    public void openAppsFragment() {
        Fragment fragment = this.activity.getCurrentFragment();
        if (fragment == null || !(fragment instanceof AppsFragment)) {
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_left, R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right);
            transaction.replace(R.id.content_frame, new AppsFragment());
            transaction.addToBackStack(AppsFragment.class.getName());
            this.activity.pendingTransaction = transaction;
            commitPendingTransaction();
        }
    }

    /**
     * Dispatches on the identifiers that the add*Items methods set, so the numbers must
     * stay in sync. 11 is the hidden cabinet (PIN-gated when "enabledisable" is set), 64 the
     * recycle bin, 57 home, 58 connections, 59 settings, 60 apps and 61 FTP. All other items fall
     * to the type checks. For example, "Recent" has identifier 56 and path "6", so it reaches
     * openStoragePath("6").
     */
    public void onDrawerItemClick(IDrawerItem item) {
        // Identifiers are longs; the int cast leaves the small values set in the add*Items methods
        // unchanged.
        int i = (int) item.getIdentifier();
        if (i != 11) {
            if (i != 64) {
                switch (i) {
                    case 57:
                        openHomeFragment();
                        break;
                    case 58:
                        showConnectionsFragment();
                        break;
                    case 59:
                        this.activity.startActivity(new Intent(this.activity, SettingActivity.class));
                        break;
                    case 60:
                        openAppsFragment();
                        break;
                    case 61:
                        openFtpFragment();
                        break;
                    default:
                        // Storage and folder items open by path. When the name and path pair is a
                        // saved bookmark, addBookmarkIfMissing first recreates the folder if it is
                        // gone. USB and saved server entries, which set no identifier, also land
                        // in these branches.
                        if (item instanceof StorageDrawerItem) {
                            StorageDrawerItem storageDrawerItem = (StorageDrawerItem) item;
                            if (BookmarkStore.indexOfBookmark(new String[]{storageDrawerItem.getName().getText().toString(), storageDrawerItem.getPath()}) != -1) {
                                addBookmarkIfMissing(storageDrawerItem.getPath());
                            }
                            openStoragePath(storageDrawerItem.getPath());
                            break;
                        } else if (item instanceof FolderDrawerItem) {
                            FolderDrawerItem folderDrawerItem = (FolderDrawerItem) item;
                            if (BookmarkStore.indexOfBookmark(new String[]{folderDrawerItem.getName().getText().toString(), folderDrawerItem.getPath()}) != -1) {
                                addBookmarkIfMissing(folderDrawerItem.getPath());
                            }
                            openStoragePath(folderDrawerItem.getPath());
                            break;
                        } else if (item instanceof ExpandableDrawerItem) {
                            // Section headers store their expanded state under their identifier so
                            // markSelectedDrawerItem can restore it later; for example, the
                            // storage section writes key "70". Any failure here is ignored.
                            try {
                                boolean expanded = item.isExpanded();
                                long identifier = item.getIdentifier();
                                AppConfig.getContext().tinyDB.putBoolean(String.valueOf(identifier), expanded);
                            } catch (Exception unused) {
                            }
                            break;
                        }
                        break;
                }
            } else {
                this.activity.fileNav.openRecycleBin();
            }
        } else if (!this.activity.sharedPrefs.getBoolean("enabledisable", false)) {
            this.activity.pendingPath = "11";
            this.activity.fileNav.openPendingPath(true);
        } else {
            checkPinAndUnlock();
        }
    }

    /**
     * Each call creates a new PinViewModel and adds an observer tied to the activity's lifecycle.
     * A null result is ignored, an error shows a toast, and otherwise the Boolean value is passed
     * to showPinUnlockScreen along with both listeners.
     */
    private void checkPinAndUnlock() {
        new PinViewModel().getPinState().observe(this.activity, new Observer<Result<Boolean>>() {
            @Override
            public void onChanged(Result<Boolean> result) {
                if (result == null) {
                    return;
                }
                if (result.getError() != null) {
                    Toast.makeText(AppConfig.getContext(), FileNavigationHelper.this.activity.getResources().getString(R.string.cannot_get_pin), Toast.LENGTH_SHORT).show();
                } else {
                    FileNavigationHelper.this.showPinUnlockScreen(result.getValue(), FileNavigationHelper.this.pinCreatedListener, FileNavigationHelper.this.pinResultListener);
                }
            }
        });
    }

    public void onDrawerClosed() {
    }

    /**
     * Called from the activity's onPause: a transaction still queued in
     * activity.pendingTransaction is committed now, before the activity can save its state.
     */
    public void pause() {
        commitPendingTransaction();
    }

    /**
     * Reads the "books" list, sorts it with BookmarkStore.sortBookmarks and then
     * case-insensitively, and adds one level-1 FolderDrawerItem per entry under a bookmarks
     * section with identifier 72. Entries with no elements or an empty name are skipped. Any
     * exception, such as an entry without a path at [1], drops the whole section, since the catch
     * wraps everything.
     */
    public void addBookmarkItems(ArrayList<IDrawerItem> arrayList) {
        ArrayList arrayList2 = new ArrayList();
        try {
            ArrayList arrayList3 = new ArrayList(this.activity.modeStore.getList("books"));
            BookmarkStore.sortBookmarks(arrayList3);
            // An empty list still adds the section, just with no sub-items.
            if (arrayList3.size() > 0) {
                Collections.sort(arrayList3, new CaseInsensitiveArrayComparator());
                Iterator iterator = arrayList3.iterator();
                while (iterator.hasNext()) {
                    String[] strArr = (String[]) iterator.next();
                    if (strArr.length != 0 && !TextUtils.isEmpty(strArr[0])) {
                        String lowerCase = strArr[0].toLowerCase();
                        // Example: a bookmark named "Download" lowercases to "download" and takes
                        // index 1, the download icon; "Camera" matches no case and keeps -1.
                        int iconIndex = -1;
                        // Names are lowercased first, so "DCIM" and "dcim" get the same icon.
                        // Unmatched names keep index -1 and get the folder icon.
                        switch (lowerCase) {
                            case "movies":
                                iconIndex = 2;
                                break;
                            case "pictures":
                                iconIndex = 4;
                                break;
                            case "dcim":
                                iconIndex = 0;
                                break;
                            case "music":
                                iconIndex = 3;
                                break;
                            case "download":
                                iconIndex = 1;
                                break;
                        }
                        // Every branch builds the same item with the same level and flag; only the
                        // tinted icon differs.
                        switch (iconIndex) {
                            case 0:
                                FolderDrawerItem folderDrawerItem = (FolderDrawerItem) new FolderDrawerItem(strArr[0], strArr[1], IconBuilder.createTinted(CommunityMaterial.Icon.cmd_camera, AppUtils.getThemeColor()), true).withLevel(1);
                                arrayList2.add(folderDrawerItem);
                                break;
                            case 1:
                                FolderDrawerItem folderDrawerItem2 = (FolderDrawerItem) new FolderDrawerItem(strArr[0], strArr[1], IconBuilder.createTinted(CommunityMaterial.Icon.cmd_download, AppUtils.getThemeColor()), true).withLevel(1);
                                arrayList2.add(folderDrawerItem2);
                                break;
                            case 2:
                                FolderDrawerItem folderDrawerItem3 = (FolderDrawerItem) new FolderDrawerItem(strArr[0], strArr[1], IconBuilder.createTinted(CommunityMaterial.Icon.cmd_play, AppUtils.getThemeColor()), true).withLevel(1);
                                arrayList2.add(folderDrawerItem3);
                                break;
                            case 3:
                                FolderDrawerItem folderDrawerItem4 = (FolderDrawerItem) new FolderDrawerItem(strArr[0], strArr[1], IconBuilder.createTinted(CommunityMaterial.Icon.cmd_music_note, AppUtils.getThemeColor()), true).withLevel(1);
                                arrayList2.add(folderDrawerItem4);
                                break;
                            case 4:
                                FolderDrawerItem folderDrawerItem5 = (FolderDrawerItem) new FolderDrawerItem(strArr[0], strArr[1], IconBuilder.createTinted(CommunityMaterial.Icon.cmd_image, AppUtils.getThemeColor()), true).withLevel(1);
                                arrayList2.add(folderDrawerItem5);
                                break;
                            default:
                                FolderDrawerItem folderDrawerItem6 = (FolderDrawerItem) new FolderDrawerItem(strArr[0], strArr[1], IconBuilder.createTinted(CommunityMaterial.Icon.cmd_folder_outline, AppUtils.getThemeColor()), true).withLevel(1);
                                arrayList2.add(folderDrawerItem6);
                                break;
                        }
                    }
                }
            }
            ExpandableDrawerItem section = new ExpandableDrawerItem().withName(R.string.book_marks).withSelectable(false).withIdentifier(72L);
            section.withSubItems(arrayList2);
            arrayList.add(section);
        } catch (Exception unused) {
        }
    }

    /**
     * Builds the collections section, identifier 71, of six level-1 items. Their paths are short
     * codes rather than file system paths, and each click passes its code to openStoragePath, for
     * example Images with "101" and Videos with "102".
     */
    public void addCategoryItems(ArrayList<IDrawerItem> arrayList) {
        ArrayList arrayList2 = new ArrayList();
        FolderDrawerItem recentItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.recent), "6", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_history, AppUtils.getThemeColor())).withIdentifier(56L);
        recentItem.withLevel(1);
        arrayList2.add(recentItem);
        FolderDrawerItem imagesItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getString(R.string.images), "101", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_image, AppUtils.getThemeColor())).withIdentifier(62L);
        imagesItem.withLevel(1);
        arrayList2.add(imagesItem);
        FolderDrawerItem videosItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getString(R.string.videos), "102", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_play_circle_outline, AppUtils.getThemeColor())).withIdentifier(63L);
        videosItem.withLevel(1);
        arrayList2.add(videosItem);
        FolderDrawerItem audioItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.audio), "2", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_headphones, AppUtils.getThemeColor())).withIdentifier(52L);
        audioItem.withLevel(1);
        arrayList2.add(audioItem);
        FolderDrawerItem documentsItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.documents), "3", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_file_document, AppUtils.getThemeColor())).withIdentifier(53L);
        documentsItem.withLevel(1);
        arrayList2.add(documentsItem);
        FolderDrawerItem apksItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.apks), "4", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_android, AppUtils.getThemeColor())).withIdentifier(54L);
        apksItem.withLevel(1);
        arrayList2.add(apksItem);
        ExpandableDrawerItem section = new ExpandableDrawerItem().withName(R.string.collections).withSelectable(false).withIdentifier(71L);
        section.withSubItems(arrayList2);
        arrayList.add(section);
    }

    /**
     * Builds the storage section, identifier 70: Home, then one StorageDrawerItem per
     * activity.storageItems entry labelled external or internal, then one item per attached USB
     * device. The volume paths are also saved through BookmarkStore.saveBookmarks.
     */
    public void addStorageItems(ArrayList<IDrawerItem> arrayList) {
        ArrayList arrayList2 = new ArrayList();
        FolderDrawerItem homeItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.home), "", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_home, AppUtils.getThemeColor())).withIdentifier(57L);
        homeItem.withLevel(1);
        arrayList2.add(homeItem);
        ArrayList arrayList3 = new ArrayList();
        // Devices are enumerated here but turned into items only after the volume loop, so USB
        // entries follow all volumes.
        Iterator<UsbDevice> usbDevices = UsbDevices.listDevices(this.activity);
        for (PathItem pathItem : this.activity.storageItems) {
            if (pathItem.isExternal()) {
                // Used and total bytes are divided by 10000 before the int cast so large volumes
                // fit: 128,000,000,000 bytes becomes 12,800,000, whereas the raw value would
                // overflow the int limit of about 2.1 billion. Both values share the divisor, so
                // their ratio is kept; the summary text uses the full byte counts.
                StorageDrawerItem externalItem = new StorageDrawerItem(this.activity.getResources().getString(R.string.ext_storage), pathItem.getPath(), IconBuilder.createTinted(CommunityMaterial.Icon.cmd_sd, AppUtils.getThemeColor()), (int) (pathItem.getUsedSpace() / 10000), (int) (pathItem.getTotalSpace() / 10000), getStorageSummary(pathItem, AppConfig.getContext()), AppUtils.getStorageBarColor());
                externalItem.withLevel(1);
                arrayList2.add(externalItem);
            } else {
                StorageDrawerItem internalItem = new StorageDrawerItem(this.activity.getResources().getString(R.string.internal_storage), pathItem.getPath(), IconBuilder.createTinted(CommunityMaterial.Icon.cmd_cellphone, AppUtils.getThemeColor()), (int) (pathItem.getUsedSpace() / 10000), (int) (pathItem.getTotalSpace() / 10000), getStorageSummary(pathItem, AppConfig.getContext()), AppUtils.getStorageBarColor());
                internalItem.withLevel(1);
                arrayList2.add(internalItem);
            }
            // Collects every volume path, internal or external, for the saveBookmarks call below.
            arrayList3.add(pathItem.getPath());
        }
        while (usbDevices.hasNext()) {
            UsbDeviceInfo deviceInfo = UsbDevices.describe(usbDevices.next());
            // USB items get the device name and path but no identifier or level, so a click
            // reaches the default branch of onDrawerItemClick and opens that path.
            FolderDrawerItem usbItem = new FolderDrawerItem(deviceInfo.getName(), deviceInfo.path, IconBuilder.createTinted(CommunityMaterial.Icon.cmd_usb, AppUtils.getThemeColor()));
            arrayList2.add(usbItem);
        }
        BookmarkStore.saveBookmarks(arrayList3);
        ExpandableDrawerItem section = new ExpandableDrawerItem().withName(R.string.storage).withSelectable(false).withIdentifier(70L);
        section.withSubItems(arrayList2);
        arrayList.add(section);
        // The recycle bin is dispatched by its identifier 64, so its empty path is never opened on
        // click.
        FolderDrawerItem recycleItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.recycle), "", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_recycle, AppUtils.getThemeColor())).withIdentifier(64L);
        recycleItem.withLevel(1);
        arrayList2.add(recycleItem);
    }

    /**
     * Builds the "other" section, identifier 74. Quick (identifier 55) and Compressed (identifier
     * 10) match no case in onDrawerItemClick, so a click opens their paths "5" and "10"; the
     * hidden cabinet uses 11 for both path and identifier.
     */
    public void addToolItems(ArrayList<IDrawerItem> arrayList) {
        ArrayList arrayList2 = new ArrayList();
        FolderDrawerItem quickItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.quick), "5", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_quicktime, AppUtils.getThemeColor())).withIdentifier(55L);
        quickItem.withLevel(1);
        arrayList2.add(quickItem);
        FolderDrawerItem compressedItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.compressed), String.valueOf(10), IconBuilder.createTinted(CommunityMaterial.Icon.cmd_zip_box, AppUtils.getThemeColor())).withIdentifier(10L);
        compressedItem.withLevel(1);
        arrayList2.add(compressedItem);
        FolderDrawerItem hiddenItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.hidden_cabinet), "11", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_file_hidden, AppUtils.getThemeColor())).withIdentifier(11L);
        hiddenItem.withLevel(1);
        arrayList2.add(hiddenItem);
        ExpandableDrawerItem section = new ExpandableDrawerItem().withName(R.string.other).withSelectable(false).withIdentifier(74L);
        section.withSubItems(arrayList2);
        arrayList.add(section);
    }

    /**
     * Builds the network section, identifier 73. All three items are dispatched by identifier, so
     * the FTP item's "100" and the empty paths of the other two are not used on click.
     */
    public void addNetworkItems(ArrayList<IDrawerItem> arrayList) {
        ArrayList arrayList2 = new ArrayList();
        FolderDrawerItem ftpItem = (FolderDrawerItem) new FolderDrawerItem("FTP " + this.activity.getResources().getString(R.string.server), "100", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_web, AppUtils.getThemeColor())).withIdentifier(61L);
        ftpItem.withLevel(1);
        arrayList2.add(ftpItem);
        FolderDrawerItem appsItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.apps), "", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_android_head, AppUtils.getThemeColor())).withIdentifier(60L);
        appsItem.withLevel(1);
        arrayList2.add(appsItem);
        FolderDrawerItem smbItem = (FolderDrawerItem) new FolderDrawerItem(this.activity.getResources().getString(R.string.smb_con), "", IconBuilder.createTinted(CommunityMaterial.Icon.cmd_server_network, AppUtils.getThemeColor())).withIdentifier(58L);
        smbItem.withLevel(1);
        arrayList2.add(smbItem);
        ExpandableDrawerItem section = new ExpandableDrawerItem().withName(R.string.network).withSelectable(false).withIdentifier(73L);
        section.withSubItems(arrayList2);
        arrayList.add(section);
    }

    /**
     * Rebuilds the whole item list from scratch in a fixed order: saved servers at top level, then
     * storage, bookmarks, collections, other, network, and whatever BookmarkStore.addSection
     * appends. Without a drawer the list is built and dropped.
     */
    public void rebuildDrawer() {
        ArrayList<IDrawerItem> arrayList = new ArrayList<>();
        try {
            ArrayList arrayList2 = BookmarkStore.getServers();
            if (arrayList2.size() > 0) {
                Collections.sort(arrayList2, new CaseInsensitiveArrayComparator());
                Iterator iterator = arrayList2.iterator();
                while (iterator.hasNext()) {
                    String[] strArr = (String[]) iterator.next();
                    // Each server supplies a name at [0] and a path at [1]; no identifier is set,
                    // so a click opens the server path through openStoragePath.
                    FolderDrawerItem serverItem = new FolderDrawerItem(strArr[0], strArr[1], IconBuilder.createTinted(CommunityMaterial.Icon.cmd_server_network, AppUtils.getThemeColor()));
                    arrayList.add(serverItem);
                }
                // The divider is added only when at least one server was listed.
                arrayList.add(new DividerDrawerItem());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addStorageItems(arrayList);
        addBookmarkItems(arrayList);
        addCategoryItems(arrayList);
        addToolItems(arrayList);
        addNetworkItems(arrayList);
        BookmarkStore.addSection(arrayList);
        Drawer currentDrawer = this.drawer;
        if (currentDrawer != null) {
            currentDrawer.setItems(arrayList);
        }
    }

    /**
     * Removes nothing: each FolderDrawerItem in getDrawerItems whose non-empty path equals str is
     * selected without firing its click handling. refreshCurrentFolder calls it with the current
     * browser path to highlight the matching entry.
     */
    public void removeBookmarkItem(String str) {
        if (this.drawer == null) {
            return;
        }
        for (IDrawerItem item : this.drawer.getDrawerItems()) {
            if (item instanceof FolderDrawerItem) {
                String path = ((FolderDrawerItem) item).getPath();
                if (!TextUtils.isEmpty(path) && path.equals(str)) {
                    this.drawer.setSelection(item, false);
                }
            }
        }
    }

    /**
     * Ignores an empty path. currentPath holds the display form: a parsed name for SMB paths
     * starting "smb:/", a custom name for CUSTOM and bucket modes, and the raw path otherwise. The path bar is
     * still built from the raw path. In search mode, the labels show the search title instead of
     * counts.
     */
    public void updatePathDisplay(String path, boolean searchMode, OpenMode openMode, int fileCount, int folderCount) {
        // An empty path leaves currentPath and both labels as they were.
        if (path.length() == 0) {
            return;
        }
        // Example: an SMB path starting "smb:/" is stored in the form parseSmbPath returns, while
        // a FILE path such as "/storage/emulated/0" is stored as is.
        if (openMode == OpenMode.SMB && path.startsWith("smb:/")) {
            this.activity.currentPath = this.helperUtils.parseSmbPath(path);
        } else if (openMode == OpenMode.CUSTOM || openMode == OpenMode.BUCKET_IMAGE || openMode == OpenMode.BUCKET_VIDEO) {
            this.activity.currentPath = this.helperUtils.getCustomPathName(path);
        } else {
            this.activity.currentPath = path;
        }
        TextView textView = (TextView) this.activity.findViewById(R.id.fullpath);
        TextView textView2 = (TextView) this.activity.findViewById(R.id.pathname);
        if (searchMode) {
            textView.setText(R.string.search_results);
            textView2.setText(R.string.empty);
        } else {
            this.activity.setSubtitleText(this.activity.getResources().getString(R.string.file_folder_count, fileCount, folderCount));
            textView.setText(this.activity.currentPath);
            this.activity.buildPathBar(path);
        }
    }

    /**
     * Does nothing without a BrowserFragment. The counts are passed as fileCount and
     * folderCount, in the order file_folder_count expects.
     */
    public void refreshCurrentFolder() {
        BrowserFragment browserFragment = this.activity.getBrowserFragment();
        if (browserFragment == null) {
            return;
        }
        this.activity.fileNav.updatePathDisplay(browserFragment.getCurrentPath(), browserFragment.searchMode, browserFragment.getOpenMode(), browserFragment.fileCount, browserFragment.folderCount);
        // Then highlights the drawer entry whose path matches the folder now shown.
        this.activity.fileNav.removeBookmarkItem(browserFragment.getCurrentPath());
    }

    /**
     * Expands each top-level ExpandableDrawerItem whose stored flag is true and selects nothing.
     * The flag defaults to true, so a section whose state was never stored opens expanded;
     * onDrawerItemClick writes the flags. Any exception stops the loop silently.
     */
    public void markSelectedDrawerItem() {
        if (this.drawer == null) {
            return;
        }
        try {
            List<IDrawerItem> items = this.drawer.getDrawerItems();
            for (int i = 0; i < items.size(); i++) {
                IDrawerItem item = items.get(i);
                if (item instanceof ExpandableDrawerItem && getStoredFlag((int) item.getIdentifier(), true)) {
                    this.drawer.getExpandableExtension().expand(i + 1);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Selects the item carrying identifier i without firing its click handling; any drawer error
     * is ignored.
     */
    public void selectDrawerItem(int i, boolean z) {
        if (this.drawer == null) {
            return;
        }
        long identifier = i;
        try {
            this.drawer.setSelection(identifier, false);
        } catch (Exception unused) {
        }
    }

    /**
     * Falls back to "/" when no storage volumes are known; otherwise the first entry wins, so
     * storageItems order decides the default.
     */
    public String getDefaultStoragePath() {
        List<PathItem> list = this.activity.storageItems;
        return list.size() > 0 ? list.get(0).getPath() : "/";
    }

    /**
     * Looks the pair up in both element orders and shows the dialog only when one matches. Adding
     * stores the new pair under "books" with type 1 and rebuilds the drawer; updating passes str4
     * before str3 to modeStore.update and then rebuilds.
     */
    private void showBookmarkDialog(final String str, final String str2) {
        int bookmarkIndex = BookmarkStore.indexOfBookmark(new String[]{str, str2});
        int swappedIndex = BookmarkStore.indexOfBookmarkSwapped(new String[]{str, str2});
        if (bookmarkIndex != -1 || swappedIndex != -1) {
            FileDialogs.showBookmarkDialog(this.activity, str, str2, new FileDialogs.BookmarkListener() {
                @Override
                public void onAdd(String str3, String str4) {
                    FileNavigationHelper.this.activity.modeStore.addEntry(str3, str4, "books", 1);
                    FileNavigationHelper.this.activity.fileNav.rebuildDrawer();
                }

                @Override
                public void onUpdate(String str3, String str4, String str5, String str6) {
                    FileNavigationHelper.this.activity.modeStore.update(str4, str3, str5, str6, "books");
                    FileNavigationHelper.this.activity.fileNav.rebuildDrawer();
                }
            });
        }
    }

    /**
     * commitAllowingStateLoss lets the parked transaction run even after the activity saved its
     * state. A failure is reported to Crashlytics instead of thrown, and the field is cleared
     * either way, so this method never commits the same transaction twice, which
     * FragmentTransaction would reject.
     */
    private void commitPendingTransaction() {
        FragmentTransaction transaction = this.activity.pendingTransaction;
        if (transaction != null) {
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            this.activity.pendingTransaction = null;
        }
    }

    /**
     * Skips the swap while an SmbConnectionFragment is already shown; otherwise slides one in with
     * a back stack entry, committed at once through pendingTransaction.
     */
    private void showConnectionsFragment() {
        Fragment fragment = this.activity.getCurrentFragment();
        if (fragment == null || !(fragment instanceof SmbConnectionFragment)) {
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_left, R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right);
            transaction.replace(R.id.content_frame, new SmbConnectionFragment());
            transaction.addToBackStack(SmbConnectionFragment.class.getName());
            this.activity.pendingTransaction = transaction;
            commitPendingTransaction();
        }
    }

    /**
     * Identifier 59 is excluded, so a click on it neither shows an ad, advances clickCount, nor
     * reaches onDrawerItemClick from the drawer listener.
     */
    private boolean isNotSettingsEntry(IDrawerItem item) {
        return ((int) item.getIdentifier()) != 59;
    }

    /**
     * Acts only when the bookmarked path no longer exists as a local file: it warns with a toast
     * and asks FileOperations to recreate the folder, in root mode when active. Every callback is
     * empty, so the outcome is not reported back.
     */
    private void addBookmarkIfMissing(String str) {
        if (!new File(str).exists()) {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.bookmark_lost), Toast.LENGTH_SHORT).show();
            FileOperations.createFolder(FileLister.createFileItem(new File(str), true), this.activity, BrowserActivity.rootMode, new FileOperations.Callback() {
                @Override
                public void onExists(FileItem file) {
                }

                @Override
                public void onAccessRequired(FileItem file, FileItem target) {
                }

                @Override
                public void onAccessRequired(FileItem file) {
                }

                @Override
                public void onDone(FileItem file, boolean success) {
                }

                @Override
                public void onInvalidName(FileItem file) {
                }
            });
        }
    }

    /**
     * Creates a BrowserFragment for the path, fades it in with a back stack entry and commits at
     * once, allowing state loss. A pending viewUri from a view intent is then opened on top, once:
     * .zip and .apk go to the ZipViewer, other files to activity.openFile.
     */
    public BrowserFragment openFileBrowser(String str) {
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        this.activity.setTitleText(this.activity.getString(R.string.app_name));
        BrowserFragment browserFragment = new BrowserFragment();
        browserFragment.setArguments(this.activity.createPathBundle(str));
        transaction.replace(R.id.content_frame, browserFragment);
        transaction.addToBackStack(BrowserFragment.class.getName());
        transaction.commitAllowingStateLoss();
        if (this.activity.viewIntentFlag && this.activity.viewUri != null) {
            if (this.activity.viewUri.endsWith(".zip") || this.activity.viewUri.endsWith(".apk")) {
                openZipViewer(this.activity.viewUri);
            } else {
                this.activity.openFile(this.activity.viewUri);
            }
            this.activity.viewUri = null;
        }
        return browserFragment;
    }

    /**
     * hiddenFolder marks the fragment hidden through its field, not the bundle. openNow starts a
     * FILE listing before the arguments are set. Unlike openFileBrowser, no back stack entry is
     * added, and both branches place the fragment the same way.
     */
    public BrowserFragment openFileBrowserWithOptions(String path, boolean hiddenFolder, boolean openNow) {
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        this.activity.setTitleText(this.activity.getString(R.string.app_name));
        BrowserFragment browserFragment = new BrowserFragment();
        if (openNow) {
            browserFragment.listHelper.open(this.activity, path, OpenMode.FILE);
        }
        browserFragment.setArguments(this.activity.createPathBundle(path));
        if (hiddenFolder) {
            browserFragment.hiddenFolder = true;
            transaction.replace(R.id.content_frame, browserFragment);
        } else {
            transaction.replace(R.id.content_frame, browserFragment);
        }
        transaction.commitAllowingStateLoss();
        // Same one-shot viewUri handling as openFileBrowser.
        if (this.activity.viewIntentFlag && this.activity.viewUri != null) {
            if (this.activity.viewUri.endsWith(".zip") || this.activity.viewUri.endsWith(".apk")) {
                openZipViewer(this.activity.viewUri);
            } else {
                this.activity.openFile(this.activity.viewUri);
            }
            this.activity.viewUri = null;
        }
        return browserFragment;
    }

    /**
     * Adds the viewer over the current content instead of replacing it and without a back stack
     * entry, so handleBack removes it by hand. The archive path travels in the "path" argument.
     */
    public void openZipViewer(String str) {
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_in_bottom);
        Fragment zipViewer = new ZipViewer();
        Bundle bundle = new Bundle();
        bundle.putString("path", str);
        zipViewer.setArguments(bundle);
        transaction.add(R.id.content_frame, zipViewer);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The path is stored as pendingPath before the OTG check, so it is still set when document
     * tree access is granted later. "n/a" is the preference default, meaning no OTG tree has been
     * saved yet; the picker result comes back with request code 223. Example: a first visit to
     * "otg:/" shows the toast and the picker and navigates nowhere.
     */
    public void openStoragePath(String str) {
        this.activity.pendingPath = str;
        // OTG storage needs document tree access before it can be browsed
        if (str.equals("otg:/") && this.preferences.getString("uri_usb_otg", "n/a").equals("n/a") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.otg_access), Toast.LENGTH_LONG).show();
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            this.activity.startActivityForResult(intent, 223);
            return;
        }
        this.activity.fileNav.openPendingPath(false);
    }

    /**
     * Exit needs two back presses within 2000 ms: the first sets backPressedOnce and shows a
     * toast, a posted runnable clears the flag two seconds later, and a second press while it is
     * still set finishes the activity.
     */
    public void handleExitPress() {
        if (this.activity.backPressedOnce) {
            this.activity.finish();
            return;
        }
        this.activity.backPressedOnce = true;
        Toast.makeText(this.activity, R.string.pressagain, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FileNavigationHelper.this.activity.backPressedOnce = false;
            }
        }, 2000L);
    }

    /**
     * Reads the boolean stored under the identifier's decimal string, the same key
     * onDrawerItemClick writes; identifier 70 reads key "70".
     */
    private boolean getStoredFlag(int identifier, boolean defaultValue) {
        return AppConfig.getContext().tinyDB.getBoolean(String.valueOf(identifier), defaultValue);
    }

    /**
     * Non-premium users see a crown that opens InAppActivity, premium users see none; the gear
     * button opens SettingActivity, and the background image is tinted by multiplying with
     * getHighlightColor.
     */
    private View buildHeaderView() {
        View headerView = this.activity.getLayoutInflater().inflate(R.layout.cv_header_name, (ViewGroup) null);
        ImageView imageView = (ImageView) headerView.findViewById(R.id.proId);
        if (AppUtils.isPremium()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(IconBuilder.createColored(CommunityMaterial.Icon.cmd_crown, R.color.md_yellow_500));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FileNavigationHelper.this.activity, InAppActivity.class);
                    FileNavigationHelper.this.activity.startActivity(intent);
                }
            });
        }
        ((ImageView) headerView.findViewById(R.id.bg_image)).setColorFilter(getHighlightColor(), PorterDuff.Mode.MULTIPLY);
        ImageView imageView2 = (ImageView) headerView.findViewById(R.id.add_cloud_btn);
        imageView2.setImageDrawable(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_settings));
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FileNavigationHelper.this.activity, SettingActivity.class);
                FileNavigationHelper.this.activity.startActivity(intent);
            }
        });
        return headerView;
    }

    /**
     * Brightens the theme color by multiplying its HSV value by 4; Color.HSVToColor pins values
     * above 1. Example: value 0.2 becomes 0.8, while 0.5 becomes 2.0 and is pinned to full
     * brightness. Any throwable falls back to primary_blue.
     */
    private int getHighlightColor() {
        try {
            int themeColor = AppUtils.getThemeColor();
            float[] hsv = new float[3];
            Color.colorToHSV(themeColor, hsv);
            hsv[2] = hsv[2] * 4.0f;
            return Color.HSVToColor(hsv);
        } catch (Throwable unused) {
            return ThemeColors.getColor(R.color.primary_blue);
        }
    }

    /**
     * The Handler is created on the calling thread, which therefore needs a looper; the worker
     * only waits 100 ms and posts the scroll back, so the view is scrolled on the caller's thread,
     * not the worker.
     */
    public void scrollToEnd(HorizontalScrollView horizontalScrollView) {
        Handler handler = new Handler();
        new Thread(new DelayedScrollTask(this, handler, horizontalScrollView)).start();
    }

    /**
     * Formats free space first and total second into free_of, each as a readable size from
     * Formatter.formatFileSize.
     */
    public String getStorageSummary(PathItem pathItem, Context context) {
        return context.getString(R.string.free_of, Formatter.formatFileSize(context, pathItem.getFreeSpace()), Formatter.formatFileSize(context, pathItem.getTotalSpace()));
    }

    /**
     * Skips the swap while the recycle bin is shown; otherwise replaces the content with a back
     * stack entry and commits directly rather than through pendingTransaction.
     */
    public void openRecycleBin() {
        Fragment fragment = this.activity.getCurrentFragment();
        if (fragment == null || !(fragment instanceof RecycleBinFragment)) {
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            this.activity.setTitleText(this.activity.getString(R.string.app_name));
            transaction.replace(R.id.content_frame, new RecycleBinFragment());
            transaction.addToBackStack(RecycleBinFragment.class.getName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows a 4-digit PIN entry in mode 1, checked against the PIN stored in PinStore, replacing
     * the content with a back stack entry. The app bar stops scrolling and the options menu is
     * refreshed.
     */
    public void showPinUnlockScreen(boolean z, PinFragment.OnPinCreatedListener createdListener, PinFragment.OnPinLoginListener loginListener) {
        ConfigBuilder configBuilder = new ConfigBuilder(AppConfig.getContext());
        configBuilder.setTitle(this.activity.getResources().getString(R.string.unlock));
        configBuilder.setPinLength(4);
        PinFragment pinFragment = new PinFragment();
        configBuilder.setMode(1);
        pinFragment.setPin(PinStore.getPin(AppConfig.getContext()));
        pinFragment.setLoginListener(loginListener);
        pinFragment.setConfig(configBuilder.build());
        pinFragment.setCreatedListener(createdListener);
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.content_frame, pinFragment);
        transaction.addToBackStack(PinFragment.class.getName());
        transaction.commitAllowingStateLoss();
        this.activity.setAppBarScrollable(false);
        this.activity.supportInvalidateOptionsMenu();
    }

    /**
     * Shows the 4-digit PIN setup screen in mode 0 with the argument "main" true; unlike the
     * unlock screen it gets no stored PIN and no login listener, and its transaction goes through
     * pendingTransaction.
     */
    public void showPinCreateScreen(PinFragment.OnPinCreatedListener createdListener, PinFragment.OnPinSetupListener setupListener) {
        ConfigBuilder configBuilder = new ConfigBuilder(AppConfig.getContext());
        configBuilder.setTitle(this.activity.getString(R.string.set_up_pin));
        configBuilder.setPinLength(4);
        PinFragment pinFragment = new PinFragment();
        configBuilder.setMode(0);
        pinFragment.setConfig(configBuilder.build());
        pinFragment.setCreatedListener(createdListener);
        pinFragment.setSetupListener(setupListener);
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("main", true);
        pinFragment.setArguments(bundle);
        transaction.replace(R.id.content_frame, pinFragment);
        transaction.addToBackStack(PinFragment.class.getName());
        this.activity.pendingTransaction = transaction;
        commitPendingTransaction();
        this.activity.setAppBarScrollable(false);
        this.activity.supportInvalidateOptionsMenu();
    }

    public void onStateChanged(boolean z) {
    }

    /**
     * Shows the running file operations in the content frame. addToBackStack also puts the screen
     * on the back stack, so back returns to the screen before it; the "openprocesses" action opens
     * it without.
     */
    public void openProcesses(boolean addToBackStack) {
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_left, R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right);
        transaction.replace(R.id.content_frame, new ProcessesFragment());
        if (addToBackStack) {
            transaction.addToBackStack(ProcessesFragment.class.getName());
        }
        this.activity.pendingTransaction = transaction;
        commitPendingTransaction();
        // the back-stack listener sets the screen's title only for a back-stack entry
        this.activity.setTitleText(this.activity.getString(R.string.running_operations));
        this.activity.setAppBarScrollable(false);
    }

    /**
     * Handles toolbar items and returns true for those it handles; ids it does not serve, or that
     * need a BrowserFragment while none is shown, go to the activity's default handling through
     * forwardMenuItem. sortby and history without a browser are consumed silently and still return
     * true.
     */
    public boolean onMenuItemSelected(MenuItem menuItem) {
        BrowserFragment browserFragment;
        try {
            // A failed lookup counts as no browser, so the branches below see null.
            browserFragment = this.activity.getBrowserFragment();
        } catch (Exception unused) {
            browserFragment = null;
        }
        int itemId = menuItem.getItemId();
        if (itemId != R.id.extract) {
            if (itemId == R.id.pro) {
                Intent intent = new Intent(this.activity, InAppActivity.class);
                this.activity.startActivity(intent);
            } else if (itemId != R.id.hiddenitems) {
                if (itemId != R.id.history) {
                    if (itemId != R.id.paste) {
                        if (itemId != R.id.sortby) {
                            if (itemId != R.id.view) {
                                switch (itemId) {
                                    case R.id.file:
                                        if (browserFragment == null) {
                                            return forwardMenuItem(menuItem);
                                        }
                                        // CUSTOM and bucket listings refuse new items and show the
                                        // not-supported message; other modes call createNew with 1
                                        // for a file, and the folder case below passes 0.
                                        if (!browserFragment.getOpenMode().equals(OpenMode.CUSTOM) && !browserFragment.getOpenMode().equals(OpenMode.BUCKET_IMAGE) && !browserFragment.getOpenMode().equals(OpenMode.BUCKET_VIDEO)) {
                                            this.helperUtils.createNew(1);
                                        } else {
                                            AppUtils.showNotSupported(this.activity);
                                        }
                                        break;
                                    case R.id.folder:
                                        if (browserFragment == null) {
                                            return forwardMenuItem(menuItem);
                                        }
                                        if (!browserFragment.getOpenMode().equals(OpenMode.CUSTOM) && !browserFragment.getOpenMode().equals(OpenMode.BUCKET_IMAGE) && !browserFragment.getOpenMode().equals(OpenMode.BUCKET_VIDEO)) {
                                            this.helperUtils.createNew(0);
                                        } else {
                                            AppUtils.showNotSupported(this.activity);
                                        }
                                        break;
                                    case R.id.extract_to:
                                        Fragment viewer = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                                        // extract_to only applies over a ZipViewer; anywhere else
                                        // the item is forwarded.
                                        if (!(viewer instanceof ZipViewer)) {
                                            return forwardMenuItem(menuItem);
                                        }
                                        this.helperUtils.extractTo(((ZipViewer) viewer).archive);
                                        break;
                                    default:
                                        return forwardMenuItem(menuItem);
                                }
                            } else {
                                if (browserFragment == null) {
                                    return forwardMenuItem(menuItem);
                                }
                                this.activity.fileDialogs.switchView(browserFragment);
                            }
                        } else if (browserFragment != null) {
                            this.activity.fileDialogs.showSortOptions(browserFragment);
                        }
                    } else {
                        if (browserFragment == null) {
                            return forwardMenuItem(menuItem);
                        }
                        // Pasting into a non-OTG folder runs PasteTask on the thread pool;
                        // copyPaths wins over movePaths when both are set, and the Boolean
                        // argument is FALSE for the copy list and TRUE for the move list.
                        String currentPath = browserFragment.getCurrentPath();
                        if (!currentPath.contains("otg:/")) {
                            MainActivity mainActivity = this.activity;
                            ArrayList<FileInfo> copyList = mainActivity.copyPaths;
                            if (copyList != null) {
                                AsyncTask task = new PasteTask(browserFragment, currentPath, Boolean.FALSE, this.activity, BrowserActivity.rootMode, false);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{copyList});
                            } else {
                                ArrayList<FileInfo> moveList = mainActivity.movePaths;
                                if (moveList != null) {
                                    AsyncTask task = new PasteTask(browserFragment, currentPath, Boolean.TRUE, this.activity, BrowserActivity.rootMode, false);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{moveList});
                                }
                            }
                        } else if (currentPath.contains("otg:/")) {
                            MainActivity mainActivity2 = this.activity;
                            ArrayList<FileInfo> copyList = mainActivity2.copyPaths;
                            if (copyList != null) {
                                Intent intent2 = new Intent(this.activity.context, FileCopyService.class);
                                intent2.putParcelableArrayListExtra("FILE_PATHS", copyList);
                                intent2.putExtra("COPY_DIRECTORY", currentPath);
                                // The mode travels as its ordinal, so the service must map it back
                                // with the same OpenMode order.
                                intent2.putExtra("MODE", browserFragment.getOpenMode().ordinal());
                                ServiceUtils.startService(this.activity, intent2);
                            } else {
                                ArrayList<FileInfo> moveList = mainActivity2.movePaths;
                                if (moveList != null) {
                                    new MoveFilesTask(moveList, browserFragment, browserFragment.getActivity(), browserFragment.getOpenMode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentPath);
                                }
                            }
                        }
                        // Both lists are cleared after any paste, so updatePasteVisibility then
                        // finds both null and hides the item. Example: copying three files and
                        // pasting once leaves nothing to paste a second time.
                        MainActivity mainActivity3 = this.activity;
                        mainActivity3.copyPaths = null;
                        mainActivity3.movePaths = null;
                        updatePasteVisibility(menuItem);
                    }
                } else if (browserFragment != null) {
                    this.activity.fileDialogs.showHistory(browserFragment);
                }
            } else {
                if (browserFragment == null) {
                    return forwardMenuItem(menuItem);
                }
                this.activity.fileDialogs.showHiddenFiles(browserFragment);
            }
        } else {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Matched by class name; the shown archive is extracted through FileOperationsHelper,
            // and the item is consumed even when no viewer is shown.
            if (fragment.getClass().getName().contains("ZipViewer")) {
                this.helperUtils.extract(((ZipViewer) fragment).archive);
            }
        }
        return true;
    }

    /**
     * Hands the item to the activity's superclass menu handling, whose result becomes
     * onMenuItemSelected's return value.
     */
    private boolean forwardMenuItem(MenuItem menuItem) {
        return this.activity.superOptionsItemSelected(menuItem);
    }
}
