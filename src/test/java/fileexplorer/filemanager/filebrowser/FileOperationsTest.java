package fileexplorer.filemanager.filebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipFile;

import app.search.BrowserFragment;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.database.TinyDB;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;
import fileexplorer.filemanager.filebrowser.services.ProcessesFragment;
import fileexplorer.filemanager.filebrowser.services.counters.ItemCounter;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * The file operations on folders made for the test: paste (copy, cut), new file and folder,
 * delete into the recycle bin, compress and extract, the operations run after a storage-access
 * grant, the copy service's messages, the category counts and the running operations screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FileOperationsTest {

    private File root, download, music, pictures, notes;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        root = StartMain.prepareStorage();
        download = new File(root, "Download");
        music = new File(root, "Music");
        pictures = new File(root, "Pictures");
        notes = new File(download, "notes.txt");
    }

    private void open(File folder) {
        activity = StartMain.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN).putExtra("path", folder.getPath())).get();
        assertEquals(folder.getPath(), activity.getBrowserFragment().getCurrentPath());
    }

    private static ArrayList<FileInfo> list(File... files) {
        ArrayList<FileInfo> list = new ArrayList<>();
        for (File file : files) list.add(new FileInfo(file.getPath()));
        return list;
    }

    private void menu(int id) {
        activity.toolbar.getMenu().performIdentifierAction(id, 0);
        StartMain.settle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Types name into the latest dialog and presses its OK button. */
    private static void answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartMain.settle();
    }

    private static String latestDialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    private static boolean waitForToast(String text) {
        return StartMain.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void copyAndCutPasteChangeTheFilesAndANameClashIsListed() {
        open(music);
        activity.copyPaths = list(notes);
        menu(R.id.paste);
        assertTrue(waitForToast(activity.getString(R.string.copying_done) + " " + music.getPath()));
        assertTrue(notes.exists());
        assertEquals("notes\n", read(new File(music, "notes.txt")));

        activity.copyPaths = list(notes);
        menu(R.id.paste);
        assertTrue(StartMain.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertEquals(notes.getPath(), latestDialogText());

        activity.openFolder(pictures.getPath());
        StartMain.settle();
        activity.movePaths = list(new File(music, "notes.txt"));
        menu(R.id.paste);
        assertTrue(waitForToast(activity.getString(R.string.files_moved) + " " + pictures.getPath()));
        assertTrue(new File(pictures, "notes.txt").exists());
        assertFalse(new File(music, "notes.txt").exists());
        assertTrue(new File(pictures, "notes.txt").isFile());
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    @Test
    public void newFolderAndFileAreMadeAndABadOrTakenNameIsRefused() {
        open(download);
        menu(R.id.folder);
        answer("Photos");
        assertTrue(new File(download, "Photos").isDirectory());

        int entries = download.list().length;
        menu(R.id.folder);
        answer("");
        assertEquals(activity.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        menu(R.id.file);
        answer("a/b");
        assertEquals(activity.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        assertEquals(entries, download.list().length);

        menu(R.id.file);
        answer("todo.txt");
        assertTrue(new File(download, "todo.txt").isFile());
        menu(R.id.file);
        answer("todo.txt");
        assertEquals(activity.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
    }

    private ArrayList<Integer> positionOf(BrowserFragment browser, String name) {
        StartMain.waitFor(() -> !browser.listElements.isEmpty(), 3000);
        for (int i = 0; i < browser.listElements.size(); i++)
            if (browser.listElements.get(i).getName().equals(name)) return new ArrayList<>(Collections.singletonList(i));
        throw new AssertionError("not listed: " + name);
    }

    @Test
    public void deleteMovesIntoTheRecycleBinKeepingBothAndDeletesThereForGood() throws IOException {
        open(download);
        BrowserFragment browser = activity.getBrowserFragment();
        AppConfig.getInstance().getFileUtils().deleteFiles(browser.listElements, browser,
                positionOf(browser, "notes.txt"), OpenMode.FILE, true);
        File binned = new File(TinyDB.path, "notes.txt");
        assertTrue(StartMain.waitFor(binned::exists, 5000));
        assertFalse(notes.exists());

        write(notes, "second");
        browser.refresh();
        StartMain.settle();
        AppConfig.getInstance().getFileUtils().deleteFiles(browser.listElements, browser,
                positionOf(browser, "notes.txt"), OpenMode.FILE, true);
        assertTrue(StartMain.waitFor(() -> new File(TinyDB.path, "notes (1).txt").exists(), 5000));
        assertEquals("second", read(new File(TinyDB.path, "notes (1).txt")));

        activity.openFolder(TinyDB.path);
        StartMain.settle();
        browser = activity.getBrowserFragment();
        AppConfig.getInstance().getFileUtils().deleteFiles(browser.listElements, browser,
                positionOf(browser, "notes.txt"), OpenMode.FILE, true);
        assertTrue(StartMain.waitFor(() -> !binned.exists(), 5000));
        assertTrue(new File(TinyDB.path, "notes (1).txt").exists());
    }

    @Test
    public void compressThenExtractGiveBackTheFiles() throws IOException {
        write(new File(download, "sub/inner.txt"), "inner");
        open(download);
        BrowserFragment browser = activity.getBrowserFragment();
        ArrayList files = list(notes, new File(download, "sub"));
        browser.compressor.compress(activity, files, download.getPath());
        answer("pack");
        File zip = new File(download, "pack.zip");
        assertTrue(waitForToast(activity.getString(R.string.files_compressed) + " " + zip.getPath()));
        ArrayList<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.stream().forEach(entry -> names.add(entry.getName()));
        }
        Collections.sort(names);
        assertEquals("[notes.txt, sub/, sub/inner.txt]", names.toString());

        activity.fileOps.extract(zip);
        File out = new File(download, "pack");
        assertTrue(waitForToast(activity.getString(R.string.files_extracted) + " " + out.getPath()));
        assertEquals("notes\n", read(new File(out, "notes.txt")));
        assertEquals("inner", read(new File(out, "sub/inner.txt")));

        write(new File(download, "broken.zip"), "not a zip");
        activity.fileOps.extract(new File(download, "broken.zip"));
        assertTrue(StartMain.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("broken.zip"), 5000));
    }

    @Test
    public void storageGrantRunsTheStoredRenameNewFolderCompressAndRecycle() {
        open(download);
        Intent grant = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A"));
        File renamed = new File(download, "renamed.txt");
        activity.operation = 4;
        activity.primaryPath = notes.getPath();
        activity.secondaryPath = renamed.getPath();
        shadowOf(activity).callOnActivityResult(42, Activity.RESULT_OK, grant);
        assertTrue(renamed.exists());
        assertFalse(notes.exists());

        activity.operation = 5;
        activity.primaryPath = new File(download, "Made").getPath() + "/";
        shadowOf(activity).callOnActivityResult(42, Activity.RESULT_OK, grant);
        assertTrue(new File(download, "Made").isDirectory());

        File zip = new File(download, "kept.zip");
        activity.fileOps.requestAccess(7, zip.getPath(), null, list(renamed));
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        assertEquals(7, activity.operation);
        shadowOf(activity).callOnActivityResult(42, Activity.RESULT_OK, grant);
        assertTrue(waitForToast(activity.getString(R.string.files_compressed) + " " + zip.getPath()));

        activity.operation = 8;
        activity.operationFiles = list(renamed);
        shadowOf(activity).callOnActivityResult(42, Activity.RESULT_OK, grant);
        assertTrue(StartMain.waitFor(() -> new File(TinyDB.path, "renamed.txt").exists(), 5000));
        assertEquals(-1, activity.operation);

        // a granted move goes to its stored destination
        activity.operation = 2;
        activity.primaryPath = music.getPath();
        activity.operationFiles = list(new File(download, "Made"));
        shadowOf(activity).callOnActivityResult(42, Activity.RESULT_OK, grant);
        assertTrue(StartMain.waitFor(() -> new File(music, "Made").isDirectory(), 5000));
    }

    @Test
    public void copyServiceReportsDoneAndFailedItemsToMainActivity() {
        open(download);
        Intent copy = new Intent(activity, FileCopyService.class)
                .putParcelableArrayListExtra("FILE_PATHS", list(notes))
                .putExtra("COPY_DIRECTORY", music.getPath());
        Robolectric.buildService(FileCopyService.class, copy).create().startCommand(0, 1);
        assertTrue(waitForToast(activity.getString(R.string.copying_done) + " " + music.getPath()));
        assertEquals("notes\n", read(new File(music, "notes.txt")));

        Robolectric.buildService(FileCopyService.class, copy).create().startCommand(0, 2);
        assertTrue(StartMain.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertEquals(notes.getPath(), latestDialogText());
    }

    @Test
    public void itemCounterCountsTheFilesOfEachCategory() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        int[] before = counts();
        for (String name : new String[]{"a.jpg", "DCIM/b.png", "c.mp4", "d.mp3", "e.pdf", "f.txt",
                "g.apk", "h.zip", "i.tar.gz", ".hidden/j.jpg", ".k.png", "l.unknown"})
            write(new File(storage, name), "x");
        int[] after = counts();
        for (int i = 0; i < after.length; i++) after[i] -= before[i];
        assertArrayEquals(new int[]{2, 1, 1, 2, 1, 2}, after);
    }

    private static int[] counts() {
        return new int[]{ItemCounter.countImages(), ItemCounter.countVideos(),
                ItemCounter.countAudio(), ItemCounter.countDocuments(),
                ItemCounter.countApks(), ItemCounter.countArchives()};
    }

    @Test
    public void openProcessesShowsTheRunningOperations() {
        ProcessesFragment.Operation operation = ProcessesFragment.start("Copying to Music", 4);
        operation.done = 1;
        try {
            activity = StartMain.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .setAction("openprocesses")).get();
            assertTrue(activity.getCurrentFragment() instanceof ProcessesFragment);
            assertEquals(activity.getString(R.string.running_operations), activity.toolbar.getTitle().toString());
            assertNull(activity.toolbar.getSubtitle());
            assertTrue(StartMain.visibleTexts(activity.contentFrame, new StringBuilder()).toString()
                    .contains("Copying to Music: 1 of 4 (25%)"));
        } finally {
            ProcessesFragment.finish(operation);
        }
    }
}
