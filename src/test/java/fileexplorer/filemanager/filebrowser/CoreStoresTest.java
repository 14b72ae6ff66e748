package fileexplorer.filemanager.filebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import fileexplorer.filemanager.filebrowser.database.SMBConnection;
import fileexplorer.filemanager.filebrowser.database.TabHandler;
import fileexplorer.filemanager.filebrowser.database.TinyDB;
import fileexplorer.filemanager.filebrowser.database.ViewModesConfig;
import fileexplorer.filemanager.filebrowser.helper.BrowseState;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.BookmarkStore;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;
import fileexplorer.filemanager.filebrowser.utils.PinStore;
import fileexplorer.filemanager.filebrowser.utils.TableStore;

/** The app core and its stores: what is written is found again by a new instance; look-ups and listener calls. */
@RunWith(RobolectricTestRunner.class)
public class CoreStoresTest {

    private AppConfig app;

    @Before
    public void setUp() {
        app = (AppConfig) RuntimeEnvironment.getApplication();
        BookmarkStore.reset();
        BookmarkStore.clearListener();
    }

    @Test
    public void tableStoreKeepsTablesAndUpdatesAcrossInstances() {
        TableStore store = new TableStore(app, "listgridmodes");
        store.addTable("books", 1);
        store.addTable("grid", 0);
        store.addDefaults("books");
        store.addEntry("Work", "/sdcard/Work", "books", 1);
        store.addEntry("O'Brien \"x\"", "/sdcard/it's", "books", 1);
        store.update("/sdcard/Work", "Work", "Job", "/sdcard/Job", "books");
        store.removeEntry("Music", store.getList("books").get(3)[1], "books");
        store.addEntry(null, "/sdcard/a", "grid", 0);
        store.addEntry(null, "/sdcard/b", "grid", 0);
        store.removePath("/sdcard/a", "grid");
        store.close();

        TableStore again = new TableStore(app, "listgridmodes");
        again.addTable("books", 1);
        List<String> names = new ArrayList<>();
        for (String[] row : again.getList("books")) names.add(row[0]);
        assertEquals("[DCIM, Download, Movies, Pictures, Job, O'Brien \"x\"]", names.toString());
        assertTrue(again.getList("books").get(0)[1].endsWith("/DCIM"));
        assertEquals("/sdcard/Job", again.getList("books").get(4)[1]);
        assertEquals("/sdcard/it's", again.getList("books").get(5)[1]);
        assertArrayEquals(new String[]{"/sdcard/b"}, again.getList("grid").get(0));
        assertEquals(1, again.getList("grid").size());
        again.clearTable("books");
        assertEquals(0, again.getList("books").size());
        again.close();
    }

    @Test
    public void tabHandlerKeepsConnectionsAcrossInstances() {
        TabHandler handler = new TabHandler(app);
        handler.addEditSMBConnection(new SMBConnection("nas", "127.0.0.1", "", "user", "p@ss", false));
        handler.addEditSMBConnection(new SMBConnection("printer", "127.0.0.2", "", "", "", false));
        SMBConnection edited = new SMBConnection("home nas", "127.0.0.1", "WG", "user", "p@ss", true);
        handler.addEditSMBConnection(edited);
        handler.close();

        TabHandler again = new TabHandler(app);
        List<SMBConnection> saved = again.getSMBConnections();
        assertEquals(2, saved.size());
        SMBConnection nas = again.getSMBConnectionByIp("127.0.0.1");
        assertEquals("home nas", nas.getConName());
        assertTrue(nas.isFav());
        assertEquals(edited, nas);
        assertEquals("smb://WG%3Buser:p%40ss@127.0.0.1/", nas.getSmbPath());
        assertEquals("smb://127.0.0.2/", again.getSMBConnectionByIp("127.0.0.2").getSmbPath());
        // the SMB screen merges a scanned entry into the saved one by address
        assertTrue(saved.contains(new SMBConnection("scanned", "127.0.0.2", null, null, null, false)));

        again.deleteSMBConnection(nas);
        assertNull(new TabHandler(app).getSMBConnectionByIp("127.0.0.1"));

        // the drawer's servers are rebuilt from the saved connections
        BookmarkStore.load();
        assertEquals(1, BookmarkStore.getServers().size());
        assertEquals(0, BookmarkStore.indexOfServerPath("smb://127.0.0.2/"));
    }

    @Test
    public void pinFirstRunFlagStorageAccessAndPremium() {
        assertEquals("", PinStore.getPin(app));
        PinStore.setPin(app, "1234");
        assertEquals("1234", PinStore.getPin(app.getApplicationContext()));

        assertTrue(app.tinyDB.getBoolean("FIRST_TIME_INTRO", true));
        AppConfig.getInstance().tinyDB.putBoolean("FIRST_TIME_INTRO", false);
        assertFalse(new TinyDB(app).getBoolean("FIRST_TIME_INTRO", true));

        assertSame(AppConfig.getInstance(), AppConfig.getContext());
        assertTrue(TinyDB.path.endsWith("/.recyclebin"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(AppUtils.hasPermissions(activity));
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(AppUtils.hasPermissions(activity));
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AppUtils.hasPermissions(activity));

        assertFalse(AppUtils.isPremium());
        app.tinyDB.putBoolean("premium", true);
        assertTrue(AppUtils.isPremium());
    }

    @Test
    public void bookmarkStoreLookUpsAndListenerCalls() {
        final List<String> calls = new ArrayList<>();
        BookmarkStore.setListener(new BookmarkStore.DataChangeListener() {
            public void onRecentCleared() { calls.add("recentCleared"); }
            public void onRecentAdded(String query) { calls.add("recent " + query); }
            public void onHiddenAdded(String path) { calls.add("hidden " + path); }
            public void onHiddenRemoved(String path) { calls.add("unhidden " + path); }
            public void onBookAdded(String[] book, boolean refresh) { calls.add("book " + book[0] + " " + refresh); }
        });

        BookmarkStore.add(new String[]{"Docs", "/sdcard/Docs"}, true);
        assertEquals(0, BookmarkStore.indexOfBookmark(new String[]{"Docs", "/sdcard/Docs"}));
        assertEquals(0, BookmarkStore.indexOfBookmarkSwapped(new String[]{"/sdcard/Docs", "Docs"}));
        assertEquals(-1, BookmarkStore.indexOfBookmark(new String[]{"/sdcard/Docs", "Docs"}));

        BookmarkStore.addPath("/sdcard/.secret");
        assertTrue(BookmarkStore.hidden.contains("/sdcard/.secret"));
        BookmarkStore.remove("/sdcard/.secret");
        assertFalse(BookmarkStore.hidden.contains("/sdcard/.secret"));
        BookmarkStore.addRecent("holiday");
        BookmarkStore.clearRecent();
        assertEquals("[book Docs true, hidden /sdcard/.secret, unhidden /sdcard/.secret, recent holiday, recentCleared]",
                calls.toString());

        BookmarkStore.clearListener();
        BookmarkStore.addPath("/sdcard/.quiet");
        assertEquals(5, calls.size());

        // servers: a path-only look-up (empty name) finds the entry, a wrong name does not
        BookmarkStore.addServer(new String[]{"nas", "smb://127.0.0.1/"});
        BookmarkStore.addServer(new String[]{"box", "smb://127.0.0.3/"});
        assertEquals(1, BookmarkStore.indexOfServer(new String[]{"box", "smb://127.0.0.3/"}));
        assertEquals(0, BookmarkStore.indexOfServer(new String[]{"", "smb://127.0.0.1/"}));
        assertEquals(-1, BookmarkStore.indexOfServer(new String[]{"box", "smb://127.0.0.1/"}));
        BookmarkStore.removeServer(0);
        assertEquals(-1, BookmarkStore.indexOfServerPath("smb://127.0.0.1/"));

        // the stored lists as MainActivity hands them over; the drawer's books as it sorts them
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"/sdcard/g"});
        BookmarkStore.setGridFiles(rows);
        assertEquals("[/sdcard/g]", BookmarkStore.grid.toString());
        ArrayList<String[]> books = new ArrayList<>();
        books.add(new String[]{"b", "/b"});
        books.add(new String[]{"a", "/a"});
        BookmarkStore.sortBookmarks(books);
        assertEquals(0, BookmarkStore.indexOfBookmark(new String[]{"a", "/a"}));
        assertEquals(-1, BookmarkStore.indexOfBookmark(new String[]{"Docs", "/sdcard/Docs"}));
    }

    @Test
    public void runTaskWorksOffTheMainThreadAndReturnsOnIt() throws Exception {
        final Thread main = Thread.currentThread();
        final List<String> steps = new ArrayList<>();
        final Thread[] worker = new Thread[1];
        AppConfig.runTask(new AppConfig.Task<Void, String>(null) {
            @Override
            public void onPreExecute() {
                steps.add("pre " + (Thread.currentThread() == main));
            }

            @Override
            public String doInBackground() {
                worker[0] = Thread.currentThread();
                assertSame(app, getAppContext());
                return "done";
            }

            @Override
            public void onPostExecute(String result) {
                steps.add(result + " " + (Thread.currentThread() == main));
            }
        });
        assertEquals("[pre true]", steps.toString());
        for (int i = 0; i < 100 && steps.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[pre true, done true]", steps.toString());
        assertNotSame(main, worker[0]);
    }

    @Test
    public void viewModesComeFromTheGridListTablesAndTheViewSetting() {
        TableStore modes = new TableStore(app, "listgridmodes");
        modes.addTable("grid", 0);
        modes.addTable("list", 0);
        modes.addEntry(null, "/sdcard/Pictures", "grid", 0);
        modes.addEntry(null, "/sdcard/Docs", "list", 0);
        modes.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("view", false).commit();

        HashSet<ViewModesConfig> loaded = AppUtils.loadViewModes(app);
        assertEquals(3, loaded.size());
        for (ViewModesConfig config : loaded) {
            assertEquals(OpenMode.FILE, config.openMode);
            if ("/sdcard/Pictures".equals(config.path)) assertTrue(AppUtils.isGridMode(config.viewMode));
            else assertEquals(0, config.viewMode);
        }

        // the listing's state finds a folder's own mode, else the local default, else a new list config
        BrowseState state = new BrowseState();
        state.push("/sdcard/Pictures", OpenMode.FILE);
        assertEquals(1, state.getViewModes(app).viewMode);
        assertEquals(0, state.findViewMode(app, OpenMode.FILE, "/sdcard/Other").viewMode);
        assertEquals("", state.findViewMode(app, OpenMode.FILE, "/sdcard/Other").path);
        assertNull(state.findViewMode(app, OpenMode.SMB, "/sdcard/Pictures").path);
        assertTrue(AppUtils.showsHeaders(0));
        assertFalse(AppUtils.showsHeaders(1));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showHeaders", false).commit();
        assertFalse(AppUtils.showsHeaders(0));
    }
}
