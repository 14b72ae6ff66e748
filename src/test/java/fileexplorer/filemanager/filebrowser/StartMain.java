package fileexplorer.filemanager.filebrowser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.helper.StorageUtils;

/**
 * The start: runs MainActivity under Robolectric with storage access granted, writes the screen to
 * a PNG and prints the texts on it. Not part of the test run (the pom excludes StartMain*); run it
 * with the command in README.md. System properties:
 * start.path (a folder or file to open, sent as the "path" extra; with start.action=VIEW, the
 * data URI; a relative path is taken inside the sample storage: DCIM, Download, Download/notes.txt,
 * Music, Pictures), start.action (an intent action, e.g. android.intent.action.GET_CONTENT),
 * start.png (output picture, default target/start.png), start.qualifiers (screen, default
 * w900dp-h600dp-mdpi: wide enough to show the drawer beside the content).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w900dp-h600dp-mdpi"));
        File storage = prepareStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String path = System.getProperty("start.path", "");
        if (!path.isEmpty() && !new File(path).isAbsolute()) path = new File(storage, path).getPath();
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) intent.setAction(action);
        else intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!path.isEmpty()) {
            if (Intent.ACTION_VIEW.equals(action)) intent.setData(Uri.fromFile(new File(path)));
            else intent.putExtra("path", path);
        }
        MainActivity activity = launch(intent).get();
        File png = new File(System.getProperty("start.png", "target/start.png"));
        writePng(activity, png);
        System.out.println("storage: " + storage);
        System.out.println("screen: " + png.getAbsolutePath());
        System.out.println("title: " + activity.toolbar.getTitle());
        for (String text : visibleTexts(activity.getWindow().getDecorView(), new StringBuilder()).toString().split("\n"))
            if (!text.isEmpty()) System.out.println("text: " + text);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Grants storage access, marks the intro as seen, and mounts a storage volume at a fresh
     * folder with a few sample folders and a file. Returns the volume's folder.
     */
    public static File prepareStorage() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRST_TIME_INTRO", false).commit();
        File root = Files.createTempDirectory("storage").toFile();
        for (String dir : new String[]{"DCIM", "Download", "Music", "Pictures"})
            new File(root, dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "Download/notes.txt"))) {
            out.write("notes\n".getBytes());
        }
        ShadowStatFs.registerStats(root, 4000000, 2500000, 2500000);
        StorageUtils.clearCachedVolumes();
        StorageManager storageManager = app.getSystemService(StorageManager.class);
        shadowOf(storageManager).resetStorageVolumeList();
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        return root;
    }

    /** Creates, starts and resumes the activity, then waits for its background start-up. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Runs the main looper for 0.6 s, so background work can post its results. */
    public static void settle() {
        waitFor(() -> false, 600);
    }

    public static boolean waitFor(BooleanSupplier done, long millis) {
        // the main looper's clock moves 20 ms per step (animations, frames, delayed posts);
        // the sleep lets background threads run
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    public static void writePng(MainActivity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of every shown TextView (buttons included), one per line, in layout order. */
    public static StringBuilder visibleTexts(View view, StringBuilder out) {
        if (!view.isShown()) return out;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
