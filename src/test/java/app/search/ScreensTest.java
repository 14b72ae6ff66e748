/*
 * Drives the drawer's screens through a real MainActivity, each test choosing its first screen by
 * the intent it launches with: plain main, a path extra, a VIEW of a zip file, or the FTP action.
 * Tests write their files first and then call start, so the screen reads them on opening. rows and
 * rowsAfter read the names from the PageFragment on top, waiting for an adapter it did not show
 * before so that stale rows are never read, and clickRow clicks through the ListView's item
 * listener. The FTP test talks to the server over real sockets on a port it finds free.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.folderselector.FileChooserDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.explorer.core.ui.PageFragment;
import app.explorer.core.ui.ZipViewer;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.StartMain;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.database.TinyDB;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;

/**
 * The drawer's screens driven through MainActivity: Home, apps, recycle bin, zip viewer, FTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScreensTest {

    private File storage;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // The files go to the external storage directory, not the folder prepareStorage returns.
        StartMain.prepareStorage();
        storage = Environment.getExternalStorageDirectory();
    }

    private void start(Intent intent) {
        // launch gives an activity controller; get returns the activity it started.
        activity = StartMain.launch(intent).get();
    }

    private static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_MAIN);
    }

    private static File write(File file, String text) throws IOException {
        // Makes the parent folders, so nested names such as DCIM/a.jpg work.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    private ArrayList<String> rows() {
        return rowsAfter(null);
    }

    /** Runs the action, waits for the page on top to show rows it read afresh, and returns their names. */
    private ArrayList<String> rowsAfter(Runnable action) {
        Fragment top = activity.getCurrentFragment();
        // With no action, or no page on top yet, before is null and any adapter counts as fresh.
        ListAdapter before = action == null || !(top instanceof PageFragment) ? null : ((PageFragment) top).getListAdapter();
        if (action != null) action.run();
        StartMain.settle();
        // The page is read again after the action, since the action may have replaced it; it must
        // be a PageFragment.
        PageFragment page = (PageFragment) activity.getCurrentFragment();
        assertTrue(StartMain.waitFor(() -> page.getListAdapter() != null && page.getListAdapter() != before, 5000));
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < page.getListAdapter().getCount(); i++)
            names.add(((PageFragment.Row) page.getListAdapter().getItem(i)).name);
        return names;
    }

    private void clickRow(String name) {
        int position = rows().indexOf(name);
        assertTrue(name, position >= 0);
        ListView list = ((PageFragment) activity.getCurrentFragment()).getListView();
        // Builds a row view with no view to reuse and clicks it, passing the position as the id
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        StartMain.settle();
    }

    private TextView tileText(RecyclerView grid, int position, int id) {
        // findViewByPosition gives null until the tile is laid out, which the home test waits for.
        return grid.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeCountsEachCategoryAndItsTilesOpenTheirScreens() throws IOException {
        // Expected counts: two pictures, one each of video, audio, document, APK and archive, none
        // in Download; the picture in the dot-folder is not counted.
        for (String name : new String[]{"DCIM/a.jpg", "DCIM/b.png", "Movies/c.mp4", "d.mp3", "e.pdf", "f.apk", "g.zip", ".hidden/h.jpg"})
            write(new File(storage, name), "x");
        start(main());
        RecyclerView grid = activity.getCurrentFragment().getView().findViewById(R.id.home_grid);
        int[] labels = {R.string.images, R.string.videos, R.string.audio, R.string.documents, R.string.apks,
                R.string.download, R.string.compressed, R.string.apps};
        // The apps count is whatever launcher activities the package manager reports, so it
        // matches the host.
        String apps = String.valueOf(activity.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).size());
        String[] counts = {"2", "1", "1", "1", "1", "0", "1", apps};
        assertEquals(8, grid.getAdapter().getItemCount());
        // Tile counts fill in asynchronously, and tiles may not be laid out yet.
        assertTrue(StartMain.waitFor(() -> {
            for (int i = 0; i < 8; i++)
                if (grid.getLayoutManager().findViewByPosition(i) == null
                        || !counts[i].contentEquals(tileText(grid, i, R.id.subText).getText())) return false;
            return true;
        }, 10000));
        for (int i = 0; i < 8; i++) {
            TextView label = tileText(grid, i, R.id.text);
            assertEquals(activity.getString(labels[i]), label.getText().toString());
            // shown whole on a phone's screen
            assertTrue(label.getText() + " cut", label.getPaint().measureText(label.getText().toString()) <= label.getWidth());
        }

        grid.getLayoutManager().findViewByPosition(2).performClick();
        StartMain.settle();
        // The audio tile opens a browser whose current path is the key "2", not a folder.
        assertEquals("2", activity.getBrowserFragment().getCurrentPath());
        activity.fileNav.openHomeFragment();
        StartMain.settle();
        // Home is made again, so its grid is looked up afresh.
        RecyclerView home = activity.getCurrentFragment().getView().findViewById(R.id.home_grid);
        // Tile 7 is the Apps tile.
        home.getLayoutManager().findViewByPosition(7).performClick();
        StartMain.settle();
        assertTrue(activity.getCurrentFragment() instanceof AppsFragment);
    }

    @Test
    public void appsListsTheInstalledAppsAndATapOpensOne() {
        installApp("org.example.zeta", "Zeta notes", true);
        installApp("org.example.alpha", "alpha service", false);
        start(main());
        activity.fileNav.openAppsFragment();
        ArrayList<String> names = rows();
        assertTrue(names.indexOf("alpha service") >= 0);
        // "alpha service" comes before "Zeta notes", so the order ignores case; by code point 'Z'
        // (90) would come before 'a' (97).
        assertTrue(names.indexOf("alpha service") < names.indexOf("Zeta notes"));
        clickRow("alpha service");
        // An app with no launcher activity starts nothing when tapped.
        assertNull(shadowOf(activity).getNextStartedActivity());
        clickRow("Zeta notes");
        assertEquals("org.example.zeta", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    private static void installApp(String packageName, String label, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Only a launcher app gets an activity with a MAIN and LAUNCHER filter, so only its launch
        // intent resolves.
        if (launcher) {
            ComponentName component = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    @Test
    public void aDeletedFileShowsInTheRecycleBin() throws Exception {
        File folder = new File(storage, "Old");
        write(new File(folder, "draft.txt"), "draft");
        // The path extra opens a browser on that folder.
        start(main().putExtra("path", folder.getPath()));
        BrowserFragment browser = activity.getBrowserFragment();
        assertTrue(StartMain.waitFor(() -> browser.listElements.size() == 1, 5000));
        AppConfig.getInstance().getFileUtils().deleteFiles(browser.listElements, browser,
                new ArrayList<>(Arrays.asList(0)), browser.getOpenMode(), true);
        // The deleted file is moved into TinyDB.path, the folder the recycle bin lists.
        assertTrue(StartMain.waitFor(() -> new File(TinyDB.path, "draft.txt").exists(), 5000));
        activity.fileNav.openRecycleBin();
        assertEquals(Arrays.asList("draft.txt"), rows());
        assertEquals(activity.getString(R.string.recycle), activity.toolbar.getTitle().toString());
        // The recycle bin sets its own title and leaves no subtitle.
        assertNull(activity.toolbar.getSubtitle());
    }

    @Test
    public void zipViewerStepsThroughTheArchiveAndExtracts() throws Exception {
        File zip = new File(storage, "Download/bundle.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"readme.txt", "docs/a.txt", "docs/deep/b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // No entries are written for folders; docs and deep appear only as prefixes of
                // file entries, and each file holds its own name.
                out.write(name.getBytes());
            }
        }
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip), RuntimeEnvironment.getApplication(), MainActivity.class));
        ZipViewer viewer = (ZipViewer) activity.getCurrentFragment();
        assertEquals(zip.getPath(), viewer.archive.getPath());
        // The root shows the folder docs before the file readme.txt.
        assertEquals(Arrays.asList("docs", "readme.txt"), rows());
        assertEquals("bundle.zip", activity.toolbar.getTitle().toString());
        assertEquals(Arrays.asList("deep", "a.txt"), rowsAfter(() -> clickRow("docs")));
        assertTrue(viewer.canGoBack());
        assertEquals(Arrays.asList("docs", "readme.txt"), rowsAfter(() -> activity.onBackPressed()));
        // openPath jumps straight to a folder inside the archive; opening the archive's root path
        // leaves nothing to go back to.
        assertEquals(Arrays.asList("b.txt"), rowsAfter(() -> viewer.openPath(zip.getPath() + "/docs/deep")));
        assertEquals(Arrays.asList("docs", "readme.txt"), rowsAfter(() -> viewer.openPath(zip.getPath())));
        assertFalse(viewer.canGoBack());

        // a long press chooses entries; the mode's extract takes only those
        ListView list = viewer.getListView();
        // Position 1 is readme.txt; the listener is called directly with no view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertNotNull(viewer.actionMode);
        // The action mode's first item extracts only the chosen entries into a bundle folder
        // beside the archive, then ends the mode.
        viewer.actionMode.getMenu().performIdentifierAction(viewer.actionMode.getMenu().getItem(0).getItemId(), 0);
        File folder = new File(zip.getParentFile(), "bundle");
        assertTrue(StartMain.waitFor(() -> new File(folder, "readme.txt").exists(), 5000));
        assertFalse(new File(folder, "docs").exists());
        assertNull(viewer.actionMode);
        // The menu's Extract, with nothing chosen, extracts the whole archive.
        shadowOf(activity).clickMenuItem(R.id.extract);
        assertTrue(StartMain.waitFor(() -> new File(folder, "docs/deep/b.txt").exists(), 5000));

        // "Extract to" asks for the folder, the archive's at first, and extracts the whole archive there
        File chosen = new File(storage, "chosen");
        // The folder first offered is the archive's own folder.
        assertEquals(zip.getParent(), extractTo(chosen.getPath()));
        assertTrue(StartMain.waitFor(() -> new File(chosen, "docs/deep/b.txt").exists()
                && new File(chosen, "readme.txt").exists(), 5000));
        assertTrue(StartMain.waitFor(() -> ShadowToast.getTextOfLatestToast().equals(
                activity.getString(R.string.files_extracted) + " " + chosen.getPath()), 5000));
        // a folder that cannot be written (a file's path) gives the error
        extractTo(zip.getPath());
        // A folder under the zip's path cannot be made, since the zip is a file, so the error
        // names that path with a slash.
        assertTrue(StartMain.waitFor(() -> ShadowToast.getTextOfLatestToast().contains(zip.getPath() + "/"), 5000));

        // an archive that cannot be read shows why, in place of its entries
        File broken = write(new File(storage, "broken.zip"), "not a zip");
        assertTrue(rowsAfter(() -> activity.fileNav.openZipViewer(broken.getPath())).isEmpty());
        ListView brokenList = ((ZipViewer) activity.getCurrentFragment()).getListView();
        // The empty view shows the reason the archive could not be read.
        assertTrue(((TextView) brokenList.getEmptyView()).getText().length() > 0);
        // back at an archive's root ends a viewer opened by a VIEW intent with the activity
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Taps "Extract to", answers with folder and returns the folder first offered. */
    private String extractTo(String folder) {
        shadowOf(activity).clickMenuItem(R.id.extract_to);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds the EditText as its first child.
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Read before the field is overwritten.
        String offered = field.getText().toString();
        field.setText(folder);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return offered;
    }

    @Test
    public void ftpServerSharesTheStorageUntilStopped() throws Exception {
        write(new File(storage, "shared.txt"), "shared");
        int port;
        // Port 0 asks the system for a free port; the socket is closed so the server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The FTP screen takes its port and address from these preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("ftp_port", port).putString("ftp_address", "127.0.0.1").commit();
        start(main().setAction("KEY_INTENT_FTP_SERVER"));
        FtpFragment ftp = (FtpFragment) activity.getCurrentFragment();
        TextView address = ftp.getView().findViewById(R.id.ftp_address);
        assertEquals(activity.getString(R.string.ftp_stopped), address.getText().toString());
        // Share is off while the server is stopped.
        assertFalse(ftp.getView().findViewById(R.id.ftp_share).isEnabled());

        ftp.getView().findViewById(R.id.ftp_toggle).performClick();
        assertEquals("ftp://127.0.0.1:" + port + "/", address.getText().toString());
        try (Socket control = new Socket("127.0.0.1", port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream()));
            Writer out = new OutputStreamWriter(control.getOutputStream());
            // 220 is the server's greeting, 331 asks for a password and 230 confirms the login.
            assertTrue(in.readLine().startsWith("220"));
            assertTrue(command(in, out, "USER anonymous").startsWith("331"));
            assertTrue(command(in, out, "PASS guest@example.org").startsWith("230"));
            // Creating a folder is refused with 550.
            assertTrue(command(in, out, "MKD upload").startsWith("550"));
            // The reply carries six numbers in parentheses; the last two give the data port as
            // p1*256+p2, so 195,80 gives 50000.
            String[] pasv = command(in, out, "PASV").replaceAll(".*\\((.*)\\).*", "$1").split(",");
            // The data connection is open before NLST so the server can send the listing over it.
            try (Socket data = new Socket("127.0.0.1", Integer.parseInt(pasv[4]) * 256 + Integer.parseInt(pasv[5]))) {
                assertTrue(command(in, out, "NLST").startsWith("150"));
                BufferedReader listing = new BufferedReader(new InputStreamReader(data.getInputStream()));
                ArrayList<String> names = new ArrayList<>();
                for (String line; (line = listing.readLine()) != null; ) names.add(line);
                assertTrue(names.toString(), names.contains("shared.txt"));
            }
            // 226 comes on the control connection once the listing has been sent in full.
            assertTrue(in.readLine().startsWith("226"));
        }

        // the chooser's pick reaches shareFile through MainActivity, which shares the file's address
        ftp.getView().findViewById(R.id.ftp_share).performClick();
        StartMain.settle();
        Fragment chooser = activity.getSupportFragmentManager().findFragmentByTag("FTP_SHARE_FILE_TAG");
        // The chooser's pick is handed to MainActivity directly; the file does not have to exist.
        activity.onFileSelection((FileChooserDialog) chooser, new File(storage, "Download/my notes.txt"));
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The address is relative to the storage root, and the space is encoded as %20.
        assertEquals("ftp://127.0.0.1:" + port + "/Download/my%20notes.txt", shared.getStringExtra(Intent.EXTRA_TEXT));

        ftp.getView().findViewById(R.id.ftp_toggle).performClick();
        assertEquals(activity.getString(R.string.ftp_stopped), address.getText().toString());
        // Any successful connection after stopping fails the test; only a ConnectException passes.
        try (Socket refused = new Socket("127.0.0.1", port)) {
            throw new AssertionError("still listening");
        } catch (ConnectException expected) {
        }
    }

    private static String command(BufferedReader in, Writer out, String command) throws IOException {
        // FTP commands end with CR LF; the flush sends the command before the blocking read, which
        // returns one reply line.
        out.write(command + "\r\n");
        out.flush();
        return in.readLine();
    }
}
