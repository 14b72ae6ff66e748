package fileexplorer.filemanager.filebrowser.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.explorer.core.drawer.FolderDrawerItem;
import app.search.BrowserFragment;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.StartMain;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.database.SMBConnection;
import fileexplorer.filemanager.filebrowser.ui.FileListItem;
import fileexplorer.filemanager.filebrowser.ui.dialogs.ConnectionDialog;
import fileexplorer.filemanager.filebrowser.utils.BookmarkStore;
import fileexplorer.filemanager.filebrowser.utils.ScanTask;

/**
 * The SMB connections screen against the Samba server that .ci/samba.sh starts on 127.0.0.1 (share "test", user
 * smbtest / smbpass). The scan range is set to 127.0.0.1; 127.0.0.2 (loopback, nothing listens) is the unreachable
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SmbTest {

    private static final String HOST = "127.0.0.1";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StartMain.prepareStorage();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ScanTask.RANGE_KEY, HOST).commit();
        activity = StartMain.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN)).get();
    }

    @After
    public void tearDown() {
        if (activity.getCurrentFragment() instanceof SmbConnectionFragment) {
            ScanTask scan = ((SmbConnectionFragment) activity.getCurrentFragment()).scanTask;
            if (scan != null) scan.interrupt();
        }
    }

    private static void clickRow(Drawer drawer, long identifier) {
        int position = drawer.getPosition(identifier);
        drawer.getRecyclerView().scrollToPosition(position);
        StartMain.settle();
        drawer.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        StartMain.settle();
    }

    /** Opens the drawer and clicks the item, first opening its section when the item is not listed. */
    public static void drawerClick(MainActivity activity, long section, long item) {
        activity.fileNav.drawer.openDrawer();
        StartMain.settle();
        if (activity.fileNav.drawer.getPosition(item) < 0) clickRow(activity.fileNav.drawer, section);
        clickRow(activity.fileNav.drawer, item);
    }

    /** Opens the connections screen from the drawer and waits for its scan of 127.0.0.1. */
    private SmbConnectionFragment openConnections() throws InterruptedException {
        drawerClick(activity, 73L, 58L);
        StartMain.waitFor(() -> activity.getCurrentFragment() instanceof SmbConnectionFragment, 3000);
        SmbConnectionFragment scf = (SmbConnectionFragment) activity.getCurrentFragment();
        scf.scanTask.join(10000);
        StartMain.settle();
        return scf;
    }

    private static RecyclerView.ViewHolder row(SmbConnectionFragment scf, String ip) {
        for (int i = 0; i < scf.connections.size(); i++)
            if (ip.equals(scf.connections.get(i).ipAddr)) {
                scf.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
                scf.recyclerView.layout(0, 0, 360, 640);
                return scf.recyclerView.findViewHolderForAdapterPosition(i);
            }
        return null;
    }

    private static ConnectionDialog shownDialog(MainActivity activity) {
        return (ConnectionDialog) activity.getFragmentManager().findFragmentByTag("smbdailog");
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The name of the drawer's server entry for this path, or null. */
    private String drawerServer(String path) {
        for (IDrawerItem item : activity.fileNav.drawer.getDrawerItems())
            if (item instanceof FolderDrawerItem && path.equals(((FolderDrawerItem) item).getPath()))
                return ((FolderDrawerItem) item).getName().getText().toString();
        return null;
    }

    private List<String> listing() {
        List<String> names = new ArrayList<>();
        BrowserFragment browser = activity.getBrowserFragment();
        if (browser != null)
            for (FileListItem item : browser.listElements) names.add(item.getName().replace("/", ""));
        return names;
    }

    @Test
    public void scanFindsTheLocalServerAndInterruptStopsIt() throws Exception {
        SmbConnectionFragment scf = openConnections();
        assertTrue(scf.connections.contains(new SMBConnection("", HOST, "", "", "", false)));
        SMBConnection found = scf.connections.get(scf.connections.indexOf(new SMBConnection("", HOST, "", "", "", false)));
        assertFalse(found.getConName().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(HOST, ((TextView) row(scf, HOST).itemView.findViewById(R.id.secondLine)).getText().toString());

        // stopped before it starts, a scan reports its end and no host
        final List<SMBConnection> hosts = new ArrayList<>();
        final boolean[] finished = {false};
        ScanTask scan = new ScanTask(activity);
        scan.setListener(new ScanTask.ScanListener() {
            public void onScanFinished() { finished[0] = true; }
            public void onConnectionFound(SMBConnection conn) { hosts.add(conn); }
            public void onScanProgress(int nScans) { }
        });
        scan.interrupt();
        scan.start();
        scan.join(5000);
        assertTrue(finished[0]);
        assertTrue(hosts.isEmpty());
    }

    @Test
    public void connectOpensTheShareListingOrAsksOrShowsTheError() throws Exception {
        activity.tabHandler.addEditSMBConnection(new SMBConnection("samba", HOST, "", "smbtest", "smbpass", false));
        SmbConnectionFragment scf = openConnections();
        row(scf, HOST).itemView.findViewById(R.id.host_card).performClick();
        assertTrue(StartMain.waitFor(() -> listing().contains("test"), 10000));
        assertTrue(activity.getBrowserFragment().getCurrentPath().startsWith("smb://smbtest:smbpass@" + HOST));
        // and the share itself lists its files
        activity.fileNav.openFileBrowser("smb://smbtest:smbpass@" + HOST + "/test/");
        assertTrue(StartMain.waitFor(() -> listing().contains("readme.txt"), 10000));

        // a wrong password opens the dialog for this server
        activity.tabHandler.addEditSMBConnection(new SMBConnection("samba", HOST, "", "smbtest", "wrong", false));
        scf = openConnections();
        row(scf, HOST).itemView.findViewById(R.id.host_card).performClick();
        assertTrue(StartMain.waitFor(() -> shownDialog(activity) != null, 10000));
        assertEquals(HOST, shownDialog(activity).getArguments().getString("path"));
        assertEquals(HOST, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.smb_address)).getText().toString());
        shownDialog(activity).dismiss();
        StartMain.settle();

        // a user without a password is asked for one too
        scf.connect(new SMBConnection("samba", HOST, "", "smbtest", null, false), 0);
        assertTrue(StartMain.waitFor(() -> shownDialog(activity) != null, 10000));
        shownDialog(activity).dismiss();

        // a server that does not answer shows the error
        scf.connect(new SMBConnection("gone", "127.0.0.2", "", "", "", false), 0);
        assertTrue(StartMain.waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null, 10000));
        TextView error = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(error.getText().toString(), error.getText().toString().contains("127.0.0.2"));
    }

    @Test
    public void favouriteAndEditPersist() throws Exception {
        activity.tabHandler.addEditSMBConnection(new SMBConnection("samba", HOST, "", "smbtest", "smbpass", false));
        SmbConnectionFragment scf = openConnections();
        row(scf, HOST).itemView.findViewById(R.id.fav).performClick();
        assertTrue(activity.tabHandler.getSMBConnectionByIp(HOST).isFav());
        row(scf, HOST).itemView.findViewById(R.id.fav).performClick();
        assertFalse(activity.tabHandler.getSMBConnectionByIp(HOST).isFav());

        row(scf, HOST).itemView.findViewById(R.id.edit_smb_connection).performClick();
        StartMain.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("smbtest", ((EditText) dialog.findViewById(R.id.smb_user)).getText().toString());
        type(dialog, R.id.smb_name, "office");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartMain.settle();
        SMBConnection saved = activity.tabHandler.getSMBConnectionByIp(HOST);
        assertEquals("office", saved.getConName());
        assertEquals("smbpass", saved.getPwd());
        assertEquals(1, activity.tabHandler.getSMBConnections().size());
        assertEquals("office", drawerServer(saved.getSmbPath()));
    }

    @Test
    public void addAndDeleteThroughTheDialog() throws Exception {
        SmbConnectionFragment scf = openConnections();
        scf.onOptionsItemSelected(new RoboMenuItem(R.id.fabAdd));
        StartMain.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.smb_name, "samba");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartMain.settle();
        // an empty address is refused and the dialog stays
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.smb_address)).getError());
        type(dialog, R.id.smb_address, HOST);
        type(dialog, R.id.smb_user, "smbtest");
        type(dialog, R.id.smb_password, "smbpass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartMain.settle();
        assertFalse(dialog.isShowing());
        String path = "smb://smbtest:smbpass@" + HOST + "/";
        assertEquals(path, activity.tabHandler.getSMBConnectionByIp(HOST).getSmbPath());
        assertTrue(BookmarkStore.indexOfServerPath(path) != -1);
        assertEquals("samba", drawerServer(path));
        assertTrue(StartMain.waitFor(() -> listing().contains("test"), 10000));

        scf = openConnections();
        assertTrue(scf.connections.contains(new SMBConnection("", HOST, "", "", "", false)));
        int before = scf.connections.size();
        row(scf, HOST).itemView.findViewById(R.id.edit_smb_connection).performClick();
        StartMain.settle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StartMain.settle();
        assertEquals(before - 1, scf.connections.size());
        assertNull(activity.tabHandler.getSMBConnectionByIp(HOST));
        assertEquals(-1, BookmarkStore.indexOfServerPath(path));
        assertNull(drawerServer(path));
    }
}
