/*
 * Drives MainActivity through user actions on a small phone-sized screen and checks fragments,
 * toolbar, toasts, clipboard, results and started services. Before each test
 * StartMain.prepareStorage mounts a fresh primary volume holding Download/notes.txt, and start
 * launches the activity through StartMain.launch, keeping its controller for recreation. After
 * each action StartMain.settle or waitFor advances the main looper, so background listings and
 * searches post their results before any assert. Views are found by their shown text with
 * shownText, and list rows are clicked through their RecyclerView child with clickRow.
 */
package fileexplorer.filemanager.filebrowser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.search.BrowserFragment;
import app.search.HomeFragment;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.StartMain;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.FileOperationsHelper;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * Drives MainActivity as a user would: drawer, path bar, search, back, intents, recreation and
 * the storage-access grant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MainActivityTest {

    /**
     * The mounted volume folder and its sample Download folder and notes.txt file, made fresh for
     * each test.
     */
    private File root, download, notes;
    /**
     * Kept so a test can recreate the activity; activity must then be fetched again because the
     * controller holds a new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        root = StartMain.prepareStorage();
        download = new File(root, "Download");
        notes = new File(download, "notes.txt");
    }

    /**
     * Replaces both fields, so a test can start the activity a second time with another intent.
     */
    private MainActivity start(Intent intent) {
        controller = StartMain.launch(intent);
        activity = controller.get();
        return activity;
    }

    /**
     * A plain main intent without the launcher category; tests add a "path" extra to open a folder
     * or file.
     */
    private static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN);
    }

    /**
     * Null while no browser fragment exists, such as on the home screen.
     */
    private String browserPath() {
        return activity.getBrowserFragment() == null ? null : activity.getBrowserFragment().getCurrentPath();
    }

    /** The first shown TextView below root with exactly this text, or null. */
    private static TextView shownText(View root, String text) {
        // isShown is false if any ancestor is hidden, so whole invisible subtrees, like a closed
        // drawer or a hidden search bar, are skipped.
        if (!root.isShown()) return null;
        // contentEquals compares characters, so styled or spanned text still matches the plain
        // string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the list row (a RecyclerView child) that shows this text. */
    private void clickRow(View list, String text) {
        // Climbs from the matched text up to the direct child of the RecyclerView, which is the
        // row that handles the click.
        View view = shownText(list, text);
        assertNotNull("no row " + text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        // The click may start background work such as a listing, so the looper is advanced before
        // the caller checks anything.
        StartMain.settle();
    }

    /**
     * Only the button children of the path bar are collected, in order, so the last one is the
     * current folder and the one before it is its parent.
     */
    private ArrayList<AppCompatButton> pathButtons() {
        ArrayList<AppCompatButton> buttons = new ArrayList<>();
        for (int i = 0; i < activity.buttonsLayout.getChildCount(); i++)
            if (activity.buttonsLayout.getChildAt(i) instanceof AppCompatButton)
                buttons.add((AppCompatButton) activity.buttonsLayout.getChildAt(i));
        return buttons;
    }

    private void openStorageFromDrawer() {
        // Robolectric draws no frames, so the drawer's slide would never finish: open and close
        // it without animation
        activity.fileNav.drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        StartMain.settle();
        // The Collections heading shows that the drawer's list is populated before a row in it is
        // clicked.
        assertNotNull(shownText(activity.fileNav.drawer.getRecyclerView(), activity.getString(R.string.collections)));
        clickRow(activity.fileNav.drawer.getRecyclerView(), activity.getString(R.string.internal_storage));
        activity.fileNav.drawer.getDrawerLayout().closeDrawer(GravityCompat.START, false);
        // Clicking the internal storage row opens the browser at the volume root.
        assertEquals(root.getPath(), browserPath());
    }

    @Test
    public void drawerOpensTheStorageFolderFromHome() {
        start(main());
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        openStorageFromDrawer();
        assertNotNull(shownText(activity.contentFrame, "Download"));
    }

    @Test
    public void pathBarGoesToASegmentAndCopiesAPath() {
        // Opening Download gives path buttons ending with "Download", with the volume root just
        // before it.
        start(main().putExtra("path", download.getPath()));
        assertEquals(download.getPath(), browserPath());
        ArrayList<AppCompatButton> buttons = pathButtons();
        assertEquals("Download", buttons.get(buttons.size() - 1).getText().toString());

        // A long click copies the full path of that segment to the clipboard and shows a toast.
        buttons.get(buttons.size() - 1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(download.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.path_copied), ShadowToast.getTextOfLatestToast());

        // A plain click on the parent segment navigates there.
        buttons.get(buttons.size() - 2).performClick();
        StartMain.settle();
        assertEquals(root.getPath(), browserPath());
    }

    /**
     * Finds the EditText inside the search bar's first child, types the query and sends the search
     * action. It then settles, waits up to 5 s for the searching flag to clear, and settles again
     * so the results are drawn.
     */
    private void search(String query) {
        EditText field = null;
        ViewGroup bar = (ViewGroup) activity.searchView.getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof EditText) field = (EditText) bar.getChildAt(i);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartMain.settle();
        StartMain.waitFor(() -> !activity.getBrowserFragment().listHelper.searching, 5000);
        StartMain.settle();
    }

    @Test
    public void searchShowsMatchesAndClosingRestoresTheListing() {
        start(main().putExtra("path", root.getPath()));
        // The toolbar's search item shows the search bar.
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.search, 0));
        StartMain.settle();
        assertEquals(View.VISIBLE, activity.searchView.getVisibility());

        search("notes");
        assertNotNull(shownText(activity.contentFrame, "notes.txt"));
        // typed and submitted in one turn: one search, each match once
        assertEquals(1, activity.getBrowserFragment().listElements.size());
        search("nothing-like-this");
        // A query with no match leaves neither the file nor the folder on screen.
        assertNull(shownText(activity.contentFrame, "notes.txt"));
        assertNull(shownText(activity.contentFrame, "Download"));

        // Closing the search hides the bar, clears the searching flag and brings back the folder's
        // own listing.
        activity.searchView.closeSearch();
        StartMain.settle();
        assertEquals(View.GONE, activity.searchView.getVisibility());
        assertFalse(activity.getBrowserFragment().listHelper.searching);
        assertNotNull(shownText(activity.contentFrame, "Download"));
    }

    @Test
    public void backReturnsHomeWhereASecondPressExits() {
        start(main());
        openStorageFromDrawer();
        activity.fileNav.openAppsFragment();
        StartMain.settle();
        // Each press steps back one screen, from apps to the browser to home; the loop stops at
        // home and is capped at four presses.
        for (int i = 0; i < 4 && !(activity.getCurrentFragment() instanceof HomeFragment); i++) {
            activity.onBackPressed();
            StartMain.settle();
        }
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertEquals(activity.getString(R.string.home), activity.toolbar.getTitle().toString());
        assertNull(activity.toolbar.getSubtitle());

        // The first back press on home only shows the press-again toast and keeps the activity
        // open.
        activity.onBackPressed();
        StartMain.settle();
        assertEquals(activity.getString(R.string.pressagain), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press finishes the activity at once, with no settle needed in between.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pathIntentOpensAFileParentOrFallsBackHome() {
        // A path to a file opens the browser at its parent folder.
        start(main().putExtra("path", notes.getPath()));
        assertEquals(download.getPath(), browserPath());

        // A missing path falls back to home with the file-not-found toast.
        start(main().putExtra("path", new File(root, "missing").getPath()));
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getContentReturnsThePickedFile() {
        // A GET_CONTENT intent sets the picker flag and asks the user with a toast.
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        assertTrue(activity.returnIntentFlag);
        assertEquals(activity.getString(R.string.pick_a_file), ShadowToast.getTextOfLatestToast());
        activity.openFolder(download.getPath());
        StartMain.settle();
        // In picker mode, clicking a file returns it as RESULT_OK with the file's path as data and
        // finishes the activity.
        clickRow(activity.contentFrame, "notes.txt");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(notes.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsListsPendingOperationTitleAndPickerFlag() {
        start(main().putExtra("path", download.getPath()));
        // A pending copy list that must survive recreation.
        activity.copyPaths = new ArrayList<>();
        activity.copyPaths.add(new FileInfo(notes.getPath()));
        // a delete where java.io may not write waits for the storage-access grant
        activity.fileOps = new FileOperationsHelper(activity) {
            @Override
            public boolean canWrite(String path) {
                return false;
            }
        };
        BrowserFragment browser = activity.getBrowserFragment();
        // Download holds only notes.txt, so the listing must reach exactly one element before
        // index 0 is deleted.
        assertTrue(StartMain.waitFor(() -> browser.listElements.size() == 1, 5000));
        // Because canWrite is false, the delete is stored as a pending operation with its files
        // rather than run, and recreation must keep it.
        AppConfig.getInstance().getFileUtils().deleteFiles(browser.listElements, browser,
                new ArrayList<>(Arrays.asList(0)), OpenMode.FILE, false);
        activity.returnIntentFlag = true;
        activity.fileNav.pickRingtone = true;
        activity.setTitleText("Kept");

        // Recreation destroys the activity and builds a new one from the saved state, which is why
        // activity is fetched again.
        controller.recreate();
        activity = controller.get();
        StartMain.settle();
        assertEquals(notes.getPath(), activity.copyPaths.get(0).getPath());
        assertEquals(download.getPath(), activity.primaryPath);
        // Operation 0 is the delete stored above, with primaryPath Download and notes.txt as its
        // file.
        assertEquals(0, activity.operation);
        assertEquals(notes.getPath(), activity.operationFiles.get(0).getPath());
        assertTrue(activity.returnIntentFlag);
        assertTrue(activity.fileNav.pickRingtone);
        assertEquals("Kept", activity.toolbar.getTitle().toString());
    }

    @Test
    public void storageAccessGrantRunsTheStoredOperation() {
        start(main());
        activity.operationFiles = new ArrayList<>();
        activity.operationFiles.add(new FileInfo(notes.getPath()));
        activity.primaryPath = new File(root, "Music").getPath();
        activity.operation = 1;
        String refused = activity.getString(R.string.storage_access_refused);

        // Request code 42 is the storage-access result; a cancel only shows the refused toast.
        activity.onActivityResult(42, Activity.RESULT_CANCELED, null);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A tree from any other provider is refused too: the operation stays 1 and no service
        // starts.
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other.provider/tree/x")));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.operation);
        assertNull(shadowOf(activity).getNextStartedService());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic");
        // With a tree from the external storage provider and read and write grants, operation 1
        // starts FileCopyService with the destination and files. It also saves the tree URI under
        // URI_v2 and resets the operation to -1.
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        Intent copy = shadowOf(activity).getNextStartedService();
        assertEquals(FileCopyService.class.getName(), copy.getComponent().getClassName());
        assertEquals(activity.primaryPath, copy.getStringExtra("COPY_DIRECTORY"));
        assertEquals(activity.operationFiles, copy.getSerializableExtra("FILE_PATHS"));
        assertEquals(tree.toString(), activity.sharedPrefs.getString("URI_v2", null));
        assertEquals(-1, activity.operation);

        // a granted delete reloads the listing, as a plain delete does
        activity.openFolder(download.getPath());
        StartMain.settle();
        assertNotNull(shownText(activity.contentFrame, "notes.txt"));
        activity.operation = 0;
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(tree));
        // Waits up to 5 s until the file is gone from disk and the reloaded listing is empty.
        assertTrue(StartMain.waitFor(() -> !notes.exists() && activity.getBrowserFragment().listElements.isEmpty(), 5000));
    }
}
