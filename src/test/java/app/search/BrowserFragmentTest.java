/*
 * Drives the file browser through a real MainActivity on a folder that setUp builds afresh: two
 * folders, two visible files and one dot-file. The helpers find a row by the text of its first
 * line among the list's attached children, act on it, then call StartMain.settle so pending work
 * has run before the asserts. sheetAction opens a row's item sheet and taps an action by its
 * label; confirm fills in and accepts the newest AlertDialog. The tests check the browser's own
 * fields, such as listElements, layoutMode and actionMode, the activity's copy and move lists, and
 * the static lists in BookmarkStore.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.ui.browser.adapter.FileListAdapter;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.StartMain;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.filesystem.ListingRequest;
import fileexplorer.filemanager.filebrowser.ui.FileListItem;
import fileexplorer.filemanager.filebrowser.utils.BookmarkStore;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * The browser screen through MainActivity: a folder made here listed in each layout, opening a
 * folder and going back, selection with the action mode, and the item sheet's actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BrowserFragmentTest {

    /**
     * root comes from StartMain.prepareStorage; work is made under it for each test.
     */
    private File root, work;
    private MainActivity activity;
    private BrowserFragment browser;

    @Before
    public void setUp() throws Exception {
        root = StartMain.prepareStorage();
        work = new File(root, "work");
        // mkdirs returns false when the folder already exists, so this also fails if work was left
        // over from an earlier test.
        assertTrue(new File(work, "alpha/inner").mkdirs());
        assertTrue(new File(work, "beta").mkdirs());
        write(new File(work, "notes.txt"), "notes");
        write(new File(work, "song.mp3"), "la");
        // A dot-file, which stays out of the four listed items while hidden files are off.
        write(new File(work, ".secret"), "x");
        activity = StartMain.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN)).get();
        browser = activity.fileNav.openFileBrowser(work.getPath());
        // Runs the fragment transaction now so the browser has its view before the wait.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Listing happens asynchronously; only alpha, beta, notes.txt and song.mp3 count.
        assertTrue(StartMain.waitFor(() -> browser.listElements.size() == 4, 5000));
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // "notes" is 5 bytes, which the Properties text later shows as "Size: 5 B".
            out.write(text.getBytes());
        }
    }

    private RecyclerView list() {
        return browser.getView().findViewById(R.id.listView);
    }

    private List<String> listedNames() {
        ArrayList<String> names = new ArrayList<>();
        // Reads the data model, not the views; shownNames reads what the rows actually show.
        for (FileListItem item : browser.listElements) names.add(item.getName());
        return names;
    }

    /** The names the list's rows show, top to bottom. */
    private List<String> shownNames() {
        ArrayList<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            CharSequence text = ((TextView) list.getChildAt(i).findViewById(R.id.firstline)).getText();
            // Rows whose first line is empty, such as a footer, are left out.
            if (text.length() > 0) names.add(text.toString());
        }
        return names;
    }

    /** The list's child that shows name. */
    private View child(String name) {
        RecyclerView list = list();
        // Searches only the children laid out now, not every adapter position; a missing row fails
        // the test with its name.
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.firstline)).getText()))
                return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    private View row(String name) {
        // Clicks go to the item_layout inside the row, not to the row's root view.
        return child(name).findViewById(R.id.item_layout);
    }

    private void longPress(String name) {
        row(name).performLongClick();
        StartMain.settle();
    }

    private void tap(String name) {
        row(name).performClick();
        StartMain.settle();
    }

    private void reload() {
        // Rereads the folder with the current layoutMode and preferences, which the tests change
        // just before calling this.
        browser.refresh();
        StartMain.settle();
    }

    /** The first view below view of this type showing text (any text when null). */
    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        // Depth-first, returning the first match in child order; a null text matches any view of
        // the type.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText())))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens the item sheet of a row; null when the sheet has no such action, else it is tapped. */
    private TextView sheetAction(String name, String action) {
        // The row's properties button opens the sheet, which is then the newest dialog.
        child(name).findViewById(R.id.properties).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View content = sheet.getWindow().getDecorView();
        // Makes sure the sheet belongs to this row before any action is tapped.
        assertNotNull("sheet title", find(content, TextView.class, name));
        TextView item = find(content, TextView.class, action);
        // The label sits inside a clickable parent, so the parent takes the click; with no such
        // action the sheet is dismissed so it does not stay open over later steps.
        if (item != null) ((View) item.getParent()).performClick();
        else sheet.dismiss();
        StartMain.settle();
        return item;
    }

    private void confirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With null the dialog's field is left as it is, as for the Hide dialog.
        if (text != null) find(dialog.getWindow().getDecorView(), EditText.class, null).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartMain.settle();
    }

    @Test
    public void aFolderIsListedInEachLayoutWithHeadersCountsAndSettings() throws IOException {
        // Ascending order with folders first and the dot-file left out.
        assertEquals(Arrays.asList("alpha", "beta", "notes.txt", "song.mp3"), listedNames());
        assertEquals(2, browser.folderCount);
        assertEquals(2, browser.fileCount);
        // Files are counted first, then folders.
        assertEquals("2 files, 2 folders", activity.toolbar.getSubtitle().toString());

        // Layout 0 is the list with section headers; 1 and 2 are grids, with 3 and 2 columns.
        for (int layout = 0; layout < 3; layout++) {
            browser.layoutMode = layout;
            reload();
            assertEquals("layout " + layout, Arrays.asList("alpha", "beta", "notes.txt", "song.mp3"), shownNames());
            FileListAdapter adapter = (FileListAdapter) list().getAdapter();
            if (layout == 0) {
                // Directories and Files sections, and the footer after the last row
                assertEquals(5, adapter.getItemCount());
                // The first two rows share one header id and the next two another; the footer's -1
                // means it has no header.
                assertEquals(Arrays.asList(68L, 68L, 70L, 70L, -1L), Arrays.asList(adapter.getHeaderId(0),
                        adapter.getHeaderId(1), adapter.getHeaderId(2), adapter.getHeaderId(3), adapter.getHeaderId(4)));
                RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(list());
                // Binding the header of position 2, the first file, shows the Files section title.
                adapter.onBindHeaderViewHolder(header, 2);
                assertEquals("Files", ((TextView) header.itemView.findViewById(R.id.headertext)).getText().toString());
                RecyclerView.LayoutManager manager = list().getLayoutManager();
                // Only the first row of each section gets room for a header above it: rows 0 and 2
                // but not row 1.
                assertTrue(manager.getTopDecorationHeight(list().getChildAt(0)) > 0);
                assertEquals(0, manager.getTopDecorationHeight(list().getChildAt(1)));
                assertTrue(manager.getTopDecorationHeight(list().getChildAt(2)) > 0);
            } else {
                assertEquals(4, adapter.getItemCount());
                assertEquals(-1L, adapter.getHeaderId(0));
                assertEquals(layout == 1 ? 3 : 2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
            }
        }

        // a folder opened by path, with no browser on top, follows the setting too
        activity.fileNav.openHomeFragment();
        StartMain.settle();
        activity.openFolder(work.getPath());
        StartMain.settle();
        browser = activity.getBrowserFragment();
        assertTrue(StartMain.waitFor(() -> listedNames().contains("notes.txt"), 5000));
        // Dot-files stay hidden by default.
        assertFalse(listedNames().contains(".secret"));

        // hidden files and the sort order follow the settings
        activity.showHidden = true;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sortdesc", true).commit();
        reload();
        // Descending order keeps folders first and reverses each group; '.secret' ends last
        // because '.' sorts before letters.
        assertEquals(Arrays.asList("beta", "alpha", "song.mp3", "notes.txt", ".secret"), listedNames());

        // without the round picture icon, a picture's thumbnail loads into the square icon that shows
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("usePictureIcon", false).commit();
        // A real 4×4 PNG, so the thumbnail loader has an image it can decode.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(work, "pic.png"));
        browser.layoutMode = 0;
        reload();
        ImageView square = child("pic.png").findViewById(R.id.apk_icon);
        assertEquals(View.VISIBLE, square.getVisibility());
        // The thumbnail arrives asynchronously.
        assertTrue(StartMain.waitFor(() -> square.getDrawable() instanceof BitmapDrawable, 5000));
    }

    private void addMedia(Uri collection, String folder, String name, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // A null URI means the media store refused the row.
        assertNotNull(activity.getContentResolver().insert(collection, values));
    }

    @Test
    public void collectionsListThroughTheMediaStore() {
        Uri images = MediaStore.Images.Media.getContentUri("external");
        addMedia(images, "Pictures/x", "a.jpg", "image/jpeg");
        addMedia(images, "Pictures/x", "b.jpg", "image/jpeg");
        // Three pictures in two folders, x and y.
        addMedia(images, "DCIM/y", "c.jpg", "image/jpeg");

        // pictures are listed by folder, in the gallery, each folder shown by one of its pictures
        browser.loadList(new ListingRequest("101", false, OpenMode.CUSTOM));
        assertTrue(StartMain.waitFor(() -> listedNames().equals(Arrays.asList("x", "y")), 5000));
        assertEquals(OpenMode.BUCKET_IMAGE, browser.getOpenMode());
        assertEquals(2, browser.layoutMode);
        assertEquals(activity.getString(R.string.images), ((TextView) activity.findViewById(R.id.fullpath)).getText().toString());
        for (FileListItem folder : browser.listElements)
            assertEquals(folder.getPath(), new File(folder.mediaInfo.imagePath).getParent());
        tap("x");
        // Folder x holds a.jpg and b.jpg.
        assertTrue(StartMain.waitFor(() -> browser.listElements.size() == 2, 5000));
        for (String name : listedNames()) assertTrue(name, name.endsWith(".jpg"));
        // Back goes from folder x to the folder level of the gallery.
        activity.onBackPressed();
        assertTrue(StartMain.waitFor(() -> listedNames().equals(Arrays.asList("x", "y")), 5000));

        // (the host's media store answers every collection with all its rows)
        addMedia(MediaStore.Audio.Media.getContentUri("external"), "Music", "tune.mp3", "audio/mpeg");
        browser.loadList(new ListingRequest("2", false, OpenMode.CUSTOM));
        assertTrue(StartMain.waitFor(() -> listedNames().stream().anyMatch(n -> n.endsWith(".mp3")), 5000));
        // This request keeps CUSTOM mode; only the presence of an mp3 is checked, since every row
        // comes back.
        assertEquals(OpenMode.CUSTOM, browser.getOpenMode());
    }

    @Test
    public void tappingAFolderOpensItAndBackReturns() {
        tap("alpha");
        assertTrue(StartMain.waitFor(() -> listedNames().equals(Arrays.asList("inner")), 5000));
        assertEquals(new File(work, "alpha").getPath(), browser.getCurrentPath());
        // alpha holds only the folder inner.
        assertEquals("0 files, 1 folders", activity.toolbar.getSubtitle().toString());

        activity.onBackPressed();
        assertTrue(StartMain.waitFor(() -> browser.listElements.size() == 4, 5000));
        assertEquals(work.getPath(), browser.getCurrentPath());
        // Back walks up to the parent folder, here root, which was never opened in this test, and
        // from root to Home.
        activity.onBackPressed();
        StartMain.settle();
        assertEquals(root.getPath(), browser.getCurrentPath());
        activity.onBackPressed();
        StartMain.settle();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void longPressSelectsAndTheActionModeCounts() {
        longPress("notes.txt");
        assertNotNull(browser.actionMode);
        assertEquals("1 selected", browser.actionMode.getTitle().toString());
        // Once selection is on, a plain tap also selects, so alpha becomes the third item.
        longPress("song.mp3");
        tap("alpha");
        assertEquals("3 selected", browser.actionMode.getTitle().toString());
        FileListAdapter adapter = (FileListAdapter) list().getAdapter();
        // In list order alpha is 0, notes.txt 2 and song.mp3 3; beta at 1 is not selected.
        assertEquals(Arrays.asList(0, 2, 3), adapter.getSelectedPositions());

        // Copy through the callback fills copyPaths in position order, so alpha comes first, then
        // ends the action mode and clears the selection.
        browser.actionModeCallback.onActionItemClicked(browser.actionMode,
                browser.actionMode.getMenu().findItem(R.id.cpy));
        assertEquals(3, activity.copyPaths.size());
        assertEquals(new File(work, "alpha").getPath(), activity.copyPaths.get(0).getPath());
        assertNull(browser.actionMode);
        assertTrue(adapter.getSelectedPositions().isEmpty());

        longPress("beta");
        assertTrue(browser.selectionActive);
        // Long-pressing the only selected item again deselects it and ends the action mode.
        longPress("beta");
        assertFalse(browser.selectionActive);
        assertNull(browser.actionMode);

        // a smaller folder keeps no selection of the bigger one
        tap("alpha");
        assertTrue(StartMain.waitFor(() -> listedNames().equals(Arrays.asList("inner")), 5000));
        longPress("inner");
        // inner is the only item, so selecting it selects all; no positions from the four-item
        // folder remain.
        assertTrue(adapter.isAllSelected());
    }

    @Test
    public void theItemSheetReachesEachFileOperation() {
        File notes = new File(work, "notes.txt");
        // A file's sheet has no Bookmark or Extract action, so sheetAction returns null.
        assertNull(sheetAction("notes.txt", "Bookmark"));
        assertNull(sheetAction("notes.txt", "Extract"));
        sheetAction("notes.txt", "Copy");
        assertEquals(notes.getPath(), activity.copyPaths.get(0).getPath());
        sheetAction("notes.txt", "Cut");
        // Cut clears the copy list and fills the move list, so only one of them is set.
        assertNull(activity.copyPaths);
        assertEquals(notes.getPath(), activity.movePaths.get(0).getPath());

        sheetAction("notes.txt", "Properties");
        TextView properties = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(properties.getText().toString().startsWith("Path: " + notes.getPath() + "\nSize: 5 B\nModified: "));

        sheetAction("notes.txt", "Open with");
        // Open with starts a chooser; Share starts one too, wrapping the SEND intent in its extra.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        sheetAction("notes.txt", "Share");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        sheetAction("notes.txt", "Rename");
        // An empty name is refused with a toast and the file keeps its name.
        confirm("");
        assertEquals(activity.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        assertTrue(notes.exists());
        sheetAction("notes.txt", "Rename");
        confirm("renamed.txt");
        assertTrue(new File(work, "renamed.txt").exists());
        // The list catches up with the rename asynchronously.
        assertTrue(StartMain.waitFor(() -> listedNames().contains("renamed.txt"), 5000));

        sheetAction("song.mp3", "Delete");
        assertTrue(StartMain.waitFor(() -> !new File(work, "song.mp3").exists() && !listedNames().contains("song.mp3"), 5000));
    }

    @Test
    public void theItemSheetBookmarksCompressesExtractsHidesAndUnhides() throws IOException {
        sheetAction("alpha", "Bookmark");
        assertEquals(activity.getString(R.string.book_marks_added), ShadowToast.getTextOfLatestToast());
        boolean added = false;
        // Each bookmark is a String[] whose index 1 holds the path.
        for (String[] book : BookmarkStore.books) added |= book[1].equals(new File(work, "alpha").getPath());
        assertTrue(added);

        sheetAction("notes.txt", "Compress");
        confirm("pack.zip");
        File pack = new File(work, "pack.zip");
        // Waits until the archive is written and shows in the list.
        assertTrue(StartMain.waitFor(() -> pack.length() > 0 && listedNames().contains("pack.zip"), 5000));
        assertNotNull(sheetAction("pack.zip", "Extract"));
        // Extract puts the entries in a folder named after the archive, next to it.
        assertTrue(StartMain.waitFor(() -> new File(work, "pack/notes.txt").exists(), 5000));

        sheetAction("song.mp3", "Hide");
        File hidden = new File(work, ".song.mp3");
        // Hide renames to the dot name before its dialog is answered; confirming records the path
        // in BookmarkStore.hidden.
        assertTrue(hidden.exists());
        confirm(null);
        assertTrue(BookmarkStore.hidden.contains(hidden.getPath()));
        assertTrue(StartMain.waitFor(() -> !listedNames().contains("song.mp3"), 5000));

        // the hidden cabinet lists it and offers only unhide and properties
        browser.loadList(new ListingRequest("11", false, OpenMode.CUSTOM));
        assertTrue(StartMain.waitFor(() -> listedNames().equals(Arrays.asList(".song.mp3")), 5000));
        // In the hidden cabinet a file's sheet has no Copy action.
        assertNull(sheetAction(".song.mp3", "Copy"));
        sheetAction(".song.mp3", "Unhide");
        assertTrue(new File(work, "song.mp3").exists());
        assertFalse(BookmarkStore.hidden.contains(hidden.getPath()));
        // Unhiding restores the name and drops the path, leaving the cabinet empty.
        assertTrue(StartMain.waitFor(() -> browser.listElements.isEmpty(), 5000));

        // a name with '#' and '%' keeps them when hidden and unhidden
        write(new File(work, "a#1%25.txt"), "x");
        // '#' starts a fragment in a URI and '%25' decodes to '%', so these characters catch any
        // renaming that goes through URI parsing.
        browser.loadList(new ListingRequest(work.getPath(), false, OpenMode.FILE));
        assertTrue(StartMain.waitFor(() -> listedNames().contains("a#1%25.txt"), 5000));
        sheetAction("a#1%25.txt", "Hide");
        assertTrue(new File(work, ".a#1%25.txt").exists());
        browser.loadList(new ListingRequest("11", false, OpenMode.CUSTOM));
        assertTrue(StartMain.waitFor(() -> listedNames().contains(".a#1%25.txt"), 5000));
        sheetAction(".a#1%25.txt", "Unhide");
        assertTrue(new File(work, "a#1%25.txt").exists());
    }
}
