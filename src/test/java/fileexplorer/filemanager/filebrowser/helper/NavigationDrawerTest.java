package fileexplorer.filemanager.filebrowser.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.explorer.core.drawer.FolderDrawerItem;
import app.explorer.core.drawer.StorageDrawerItem;
import app.explorer.core.ui.ZipViewer;
import app.search.AppsFragment;
import app.search.BrowserFragment;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.StartMain;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.services.ProcessesFragment;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.BookmarkStore;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * FileNavigationHelper through MainActivity: drawer sections, header, clicks and long presses,
 * USB drives, the path display, back, the ringtone picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NavigationDrawerTest {

    private File root;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        root = StartMain.prepareStorage();
    }

    private void start(Intent intent) {
        activity = StartMain.launch(intent).get();
    }

    private static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_MAIN);
    }

    private static String name(IDrawerItem item) {
        return ((Nameable) item).getName().getText(RuntimeEnvironment.getApplication());
    }

    private ExpandableDrawerItem section(long id) {
        for (IDrawerItem item : activity.fileNav.drawer.getDrawerItems())
            if (item instanceof ExpandableDrawerItem && item.getIdentifier() == id) return (ExpandableDrawerItem) item;
        throw new AssertionError("no section " + id);
    }

    private List<String> paths(long sectionId) {
        List<String> paths = new ArrayList<>();
        for (Object item : section(sectionId).getSubItems()) paths.add(((FolderDrawerItem) item).getPath());
        return paths;
    }

    /** The drawer row that shows this name, scrolled into view. */
    private View row(String text) {
        RecyclerView list = activity.fileNav.drawer.getRecyclerView();
        for (int i = 0; i < activity.fileNav.drawer.getAdapter().getItemCount(); i++) {
            IDrawerItem item = activity.fileNav.drawer.getAdapter().getItem(i);
            if (item instanceof Nameable && text.equals(name(item))) {
                list.scrollToPosition(i);
                StartMain.settle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The first shown view of this type below view, with this text unless text is null. */
    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        if (!view.isShown()) return null;
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens the drawer at once: the host runs no frames, so a slide would never end. */
    private void openDrawer() {
        activity.fileNav.drawer.getDrawerLayout().openDrawer(activity.fileNav.drawer.getSlider(), false);
        StartMain.settle();
    }

    private void click(String text) {
        openDrawer();
        row(text).performClick();
        StartMain.settle();
    }

    private void back() {
        activity.onBackPressed();
        StartMain.settle();
    }

    @Test
    public void drawerListsServersThenStorageBookmarksCollectionsOtherAndNetwork() {
        ShadowStatFs.registerStats(root, 1000000, 250000, 250000);
        start(main());
        String music = new File(root, "Music").getPath();
        BookmarkStore.addServer(new String[]{"nas", "smb://127.0.0.1/"});
        activity.modeStore.addEntry("Tunes", music, "books", 1);
        activity.fileNav.rebuildDrawer();
        activity.fileNav.markSelectedDrawerItem();

        List<IDrawerItem> items = activity.fileNav.drawer.getDrawerItems();
        assertEquals("nas", name(items.get(0)));
        assertEquals("smb://127.0.0.1/", ((FolderDrawerItem) items.get(0)).getPath());
        assertTrue(items.get(1) instanceof DividerDrawerItem);
        List<Long> sections = new ArrayList<>();
        for (IDrawerItem item : items)
            if (item instanceof ExpandableDrawerItem) sections.add(item.getIdentifier());
        assertEquals(Arrays.asList(70L, 72L, 71L, 74L, 73L), sections);

        List<IDrawerItem> storage = section(70).getSubItems();
        assertEquals(activity.getString(R.string.home), name(storage.get(0)));
        StorageDrawerItem volume = (StorageDrawerItem) storage.get(1);
        assertEquals(activity.getString(R.string.internal_storage), name(volume));
        assertEquals(root.getPath(), volume.getPath());
        String summary = Formatter.formatFileSize(activity, 1024000000L) + " free of " + Formatter.formatFileSize(activity, 4096000000L);
        assertEquals(summary, volume.getDescription().getText().toString());
        assertEquals(activity.getString(R.string.recycle), name(storage.get(2)));

        FolderDrawerItem bookmark = (FolderDrawerItem) section(72).getSubItems().get(5);
        assertEquals("Tunes", name(bookmark));
        assertEquals(music, bookmark.getDescription().getText().toString());
        assertEquals(Arrays.asList("6", "101", "102", "2", "3", "4"), paths(71));
        assertEquals(Arrays.asList("100", "", ""), paths(73));

        // the storage row draws used against total space and the summary under it
        openDrawer();
        View volumeRow = row(activity.getString(R.string.internal_storage));
        ProgressBar bar = volumeRow.findViewById(R.id.storage_usage_bar);
        assertEquals(409600, bar.getMax());
        assertEquals(307200, bar.getProgress());
        assertNotNull(find(volumeRow, TextView.class, summary));
    }

    @Test
    public void headerShowsNoCrownToPremiumUsers() {
        AppConfig.getInstance().tinyDB.putBoolean("premium", true);
        start(main());
        assertEquals(View.GONE, activity.fileNav.drawer.getHeader().findViewById(R.id.proId).getVisibility());
    }

    @Test
    public void aClickOpensTheItemAndALongPressEditsABookmarkOrServer() {
        start(main());
        String music = new File(root, "Music").getPath();
        BookmarkStore.addServer(new String[]{"nas", "smb://127.0.0.1/"});
        activity.modeStore.addEntry("Tunes", music, "books", 1);
        activity.fileNav.rebuildDrawer();
        activity.fileNav.markSelectedDrawerItem();

        click("Tunes");
        assertEquals(music, activity.getBrowserFragment().getCurrentPath());
        click(activity.getString(R.string.apps));
        assertTrue(activity.getCurrentFragment() instanceof AppsFragment);

        // a section header folds and its state is kept for the next start
        click(activity.getString(R.string.collections));
        assertFalse(section(71).isExpanded());
        assertFalse(AppConfig.getInstance().tinyDB.getBoolean("71", true));

        // long press on a bookmark: the edit dialog renames it in the store and the drawer
        row("Tunes").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText nameInput = find(dialog.getWindow().getDecorView(), EditText.class, null);
        assertEquals("Tunes", nameInput.getText().toString());
        nameInput.setText("Songs");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartMain.settle();
        boolean renamed = false;
        for (String[] book : activity.modeStore.getList("books"))
            renamed |= book[0].equals("Songs") && book[1].equals(music);
        assertTrue(renamed);
        assertEquals("Songs", name(section(72).getSubItems().get(5)));

        // long press on a server entry: the connection dialog, in edit mode
        row("nas").performLongClick();
        StartMain.settle();
        Bundle args = activity.getFragmentManager().findFragmentByTag("smbdailog").getArguments();
        assertEquals("nas", args.getString("name"));
        assertEquals("smb://127.0.0.1/", args.getString("path"));
        assertTrue(args.getBoolean("edit"));
    }

    @Test
    public void aUsbDriveIsListedWhileAttachedAndAsksForAccessWhenOpened() {
        start(main());
        UsbManager usb = activity.getSystemService(UsbManager.class);
        UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "Maker", "Stick", "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(usb).addOrUpdateUsbDevice(stick, true);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        StartMain.settle();
        activity.fileNav.markSelectedDrawerItem();
        FolderDrawerItem drive = (FolderDrawerItem) section(70).getSubItems().get(2);
        assertEquals("Stick", name(drive));
        assertEquals("otg:/", drive.getPath());

        click("Stick");
        assertEquals(activity.getString(R.string.otg_access), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult grant = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, grant.intent.getAction());
        assertEquals(223, grant.requestCode);

        shadowOf(usb).removeUsbDevice(stick);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        StartMain.settle();
        assertEquals(3, section(70).getSubItems().size());
        assertTrue(activity.getCurrentFragment() instanceof BrowserFragment);
    }

    @Test
    public void pathDisplayShowsTheCountsAndAReadableFormOfThePath() {
        String download = new File(root, "Download").getPath();
        start(main().putExtra("path", download));
        TextView fullPath = activity.findViewById(R.id.fullpath);
        assertEquals("1 files, 0 folders", activity.toolbar.getSubtitle().toString());
        assertEquals(download, fullPath.getText().toString());

        // a server path shows without its credentials, a collection by its name
        activity.fileNav.updatePathDisplay("smb://me:secret@127.0.0.1/share/", false, OpenMode.SMB, 0, 2);
        assertEquals("smb://127.0.0.1/share/", fullPath.getText().toString());
        assertEquals("0 files, 2 folders", activity.toolbar.getSubtitle().toString());
        activity.fileNav.updatePathDisplay("101", false, OpenMode.CUSTOM, 3, 0);
        assertEquals(activity.getString(R.string.images), activity.currentPath);

        activity.fileNav.updatePathDisplay(download, true, OpenMode.FILE, 0, 0);
        assertEquals(activity.getString(R.string.search_results), fullPath.getText().toString());
        assertEquals(activity.getString(R.string.empty), ((TextView) activity.findViewById(R.id.pathname)).getText().toString());
        activity.fileNav.updatePathDisplay("", false, OpenMode.FILE, 9, 9);
        assertEquals(activity.getString(R.string.search_results), fullPath.getText().toString());
    }

    @Test
    public void backClosesTheDrawerThenStepsOutOfArchivesFoldersAndPages() throws Exception {
        File zip = new File(root, "Download/pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("a".getBytes());
        }
        start(main().putExtra("path", new File(root, "Download").getPath()));
        openDrawer();
        assertTrue(activity.fileNav.drawer.isDrawerOpen());
        back();
        assertEquals(new File(root, "Download").getPath(), activity.getBrowserFragment().getCurrentPath());
        activity.fileNav.drawer.getDrawerLayout().closeDrawer(activity.fileNav.drawer.getSlider(), false);

        activity.fileNav.openZipViewer(zip.getPath());
        StartMain.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ZipViewer);
        back();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BrowserFragment);
        assertEquals(new File(root, "Download").getPath(), activity.getBrowserFragment().getCurrentPath());

        back();
        assertEquals(root.getPath(), activity.getBrowserFragment().getCurrentPath());

        activity.fileNav.openProcesses(true);
        StartMain.settle();
        assertTrue(activity.getCurrentFragment() instanceof ProcessesFragment);
        back();
        assertTrue(activity.getCurrentFragment() instanceof BrowserFragment);

        // a page opened over other screens steps back to the one before it
        click(activity.getString(R.string.network));
        click(activity.getString(R.string.apps));
        assertTrue(activity.getCurrentFragment() instanceof AppsFragment);
        activity.fileNav.drawer.getDrawerLayout().closeDrawer(activity.fileNav.drawer.getSlider(), false);
        back();
        assertTrue(activity.getCurrentFragment() instanceof BrowserFragment);
        assertEquals(root.getPath(), activity.getBrowserFragment().getCurrentPath());
    }

    @Test
    public void ringtonePickerReturnsThePickedFileAsTheRingtone() throws Exception {
        File tone = new File(root, "Music/tone.mp3");
        try (FileOutputStream out = new FileOutputStream(tone)) {
            out.write(new byte[]{1, 2, 3});
        }
        start(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
        assertTrue(activity.fileNav.pickRingtone);
        activity.openFolder(tone.getParent());
        StartMain.settle();
        View file = find(activity.findViewById(R.id.content_frame), TextView.class, "tone.mp3");
        while (!(file.getParent() instanceof RecyclerView)) file = (View) file.getParent();
        file.performClick();
        StartMain.settle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri picked = shadowOf(activity).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        assertEquals(Uri.fromFile(tone), picked);
        assertTrue(activity.isFinishing());
    }
}
