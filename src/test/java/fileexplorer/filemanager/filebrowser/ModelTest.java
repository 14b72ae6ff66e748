/*
 * Checks the app's model classes under Robolectric, with inputs built in a temporary folder or in
 * memory. A folder listing goes through FileLister and FileItem. Parcelable classes go through
 * roundTrip, which writes each value to a Parcel and reads it back through the class's CREATOR.
 * Media selections run as real queries against the content resolver. Storage space and volumes
 * come from ShadowStatFs and the shadowed StorageManager, and the app bar behavior is driven by
 * calling its nested-scroll hook directly.
 */
package fileexplorer.filemanager.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bolts.Continuation;
import bolts.Task;
import fileexplorer.filemanager.filebrowser.database.ViewModesConfig;
import fileexplorer.filemanager.filebrowser.filesystem.BaseFile;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.FileItem;
import fileexplorer.filemanager.filebrowser.filesystem.FileLister;
import fileexplorer.filemanager.filebrowser.helper.DisableableAppBarLayoutBehavior;
import fileexplorer.filemanager.filebrowser.helper.HistoryEntry;
import fileexplorer.filemanager.filebrowser.helper.ListingHelper;
import fileexplorer.filemanager.filebrowser.helper.MediaQuery;
import fileexplorer.filemanager.filebrowser.helper.StorageUtils;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/** The public model classes: file model, parcels, media selections, storage space, app bar. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * The rule makes a fresh folder before each test and deletes it afterwards, so files made by
     * one test are never seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns a new instance rebuilt from the parcel, so a field the class fails to write or read
     * comes back changed and the test's asserts catch it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value) throws Exception {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound to 0 or
        // createFromParcel would read nothing that was written.
        parcel.setDataPosition(0);
        // CREATOR is looked up on the runtime class with getField, which also finds a public
        // CREATOR inherited from a superclass.
        Parcelable.Creator<T> creator = (Parcelable.Creator<T>) value.getClass().getField("CREATOR").get(null);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void fileModelListsAFolder() throws Exception {
        // The folder holds one subfolder, one plain file and one dot-file, so the two listing
        // flags give two entries and three entries respectively.
        File dir = tmp.newFolder("docs");
        assertTrue(new File(dir, "sub").mkdir());
        assertTrue(new File(dir, "a.txt").createNewFile());
        assertTrue(new File(dir, ".hidden").createNewFile());

        List<String> names = new ArrayList<>();
        // A trailing slash marks directories, so the expected list tells "sub/" apart from a file
        // of the same name; with the third flag false the dot-file is left out.
        for (FileInfo f : FileLister.listFiles(dir.getPath(), false, false, null)) names.add(f.getName() + (f.isDirectory() ? "/" : ""));
        // Sorted because the test must not depend on the order the file system returns.
        names.sort(null);
        assertEquals(Arrays.asList("a.txt", "sub/"), names);
        assertEquals(3, FileLister.listFiles(dir.getPath(), false, true, null).size());

        FileItem folder = new FileItem(OpenMode.UNKNOWN, dir.getPath());
        // An UNKNOWN mode is resolved from the path; a local folder path resolves to FILE.
        folder.resolveMode(RuntimeEnvironment.getApplication());
        assertEquals(OpenMode.FILE, folder.getMode());
        assertTrue(folder.isDirectory());
        assertFalse(folder.isFile());
        assertEquals(3, folder.listFiles(false).size());
        assertTrue(new FileItem(OpenMode.FILE, new File(dir, "a.txt").getPath()).isFile());
        // An smb URL resolves as remote even with a null context, and its name is the last path
        // segment without the trailing slash.
        FileItem share = new FileItem(OpenMode.UNKNOWN, "smb://127.0.0.1/share/");
        share.resolveMode(null);
        assertTrue(share.isRemote());
        assertEquals("share", share.getName());
    }

    @Test
    public void parcelRoundTrips() throws Exception {
        // Size 12 and last-modified 34 are distinct numbers so a swap of the two fields in the
        // parcel would fail the asserts below.
        BaseFile base = new BaseFile("/sdcard/a.txt", "text/plain", 12, 34, true);
        // The custom name is what getDisplayName returns after the round trip, in place of the
        // file name.
        base.setCustomName("Alpha");
        BaseFile baseBack = roundTrip(base);
        assertEquals("/sdcard/a.txt", baseBack.getPath());
        assertEquals("Alpha", baseBack.getDisplayName());
        assertEquals("text/plain", baseBack.getMimeType());
        assertEquals(12, baseBack.getSize());
        assertEquals(34, baseBack.getLastModified());
        assertTrue(baseBack.isHidden());
        // The mode is never set on this object, yet it comes back as FILE.
        assertEquals(OpenMode.FILE, baseBack.getMode());

        FileInfo info = new FileInfo("/sdcard/dir", "", 5, 0, true);
        // A non-default mode is set so the check below proves the mode is carried by the parcel
        // and not just defaulted.
        info.setMode(OpenMode.SMB);
        FileInfo infoBack = roundTrip(info);
        assertTrue(infoBack.isDirectory());
        assertEquals(OpenMode.SMB, infoBack.getMode());

        HistoryEntry entry = roundTrip(new HistoryEntry("/sdcard/Music", OpenMode.OTG));
        assertEquals("/sdcard/Music", entry.path);
        assertEquals(OpenMode.OTG, entry.openMode);
        // A null open mode must survive the round trip as null, so the parcel has to mark its
        // absence rather than write an enum value.
        assertEquals(null, roundTrip(new HistoryEntry("/x", null)).openMode);

        ViewModesConfig config = new ViewModesConfig();
        config.path = "/sdcard";
        config.viewMode = 2;
        config.sortBy = 3;
        config.sortDirection = "DESC";
        ViewModesConfig configBack = roundTrip(config);
        // Equality is checked as a whole and then field by field, so a broken equals cannot hide a
        // lost field.
        assertEquals(config, configBack);
        assertEquals(2, configBack.viewMode);
        assertEquals(3, configBack.sortBy);
        assertEquals("DESC", configBack.sortDirection);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mediaSelectionsRunOnTheMediaStore() throws Exception {
        MediaQuery query = new MediaQuery(RuntimeEnvironment.getApplication());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each group is queried three ways: with no path, under a folder, and with a name holding
        // LIKE wildcards; the test only needs the resolver to accept each selection and return a
        // cursor.
        for (int group : new int[]{0, 1, 2, 4, 5, 7, 10}) {
            String[] selections = {MediaQuery.selectionFor(group, null), MediaQuery.selectionFor(group, "/sdcard/"),
                    query.pathSelection(group, "50%_off")};
            for (String selection : selections) {
                Cursor cursor = resolver.query(query.contentUri(group), null, selection, null, query.sortOrder());
                assertNotNull("group " + group + ": " + selection, cursor);
                cursor.close();
            }
        }
        // Group 9 has no selection at all and gives null.
        assertEquals(null, MediaQuery.selectionFor(9, null));
        // wildcards in a name are escaped, and only then is the escape clause added
        assertEquals("%50/%/_off%'  escape '/' ", MediaQuery.escapeLike("50%_off"));
        // A name without wildcards gets only the surrounding percent signs and closing quote, with
        // no escape clause.
        assertEquals("%song%'", MediaQuery.escapeLike("song"));

        // the installed apps' sizes are split by the system flag
        ApplicationInfo system = app(tmp.newFile("system.apk"), 3, ApplicationInfo.FLAG_SYSTEM);
        // A 3-byte system app and a 5-byte app whose only flag is FLAG_EXTERNAL_STORAGE, so a
        // misfiled app would change both sums.
        ApplicationInfo user = app(tmp.newFile("user.apk"), 5, ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        // The continuation kept in MediaQuery's private field is run directly on an already
        // finished Task, so the size split happens synchronously without asking the package
        // manager.
        Field task = MediaQuery.class.getDeclaredField("task");
        task.setAccessible(true);
        Object stats = ((Continuation<List<ApplicationInfo>, ?>) task.get(query)).then(Task.forResult(Arrays.asList(system, user)));
        // Sizes are the apk file lengths: 3 bytes go to systemSize and 5 bytes to userSize.
        assertEquals(3L, field(stats, "systemSize"));
        assertEquals(5L, field(stats, "userSize"));
    }

    /**
     * The apk is filled with size zero bytes so its length on disk equals the size the test
     * expects.
     */
    private static ApplicationInfo app(File apk, int size, int flags) throws Exception {
        Files.write(apk.toPath(), new byte[size]);
        ApplicationInfo info = new ApplicationInfo();
        info.sourceDir = apk.getPath();
        info.flags = flags;
        return info;
    }

    /**
     * getDeclaredField searches only the object's own class, so the field must be declared there
     * and not inherited.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void storageSpaceOfAFolder() throws Exception {
        File root = tmp.newFolder("volume");
        // Registers 1000 blocks in total, 300 free and 250 available for the folder.
        ShadowStatFs.registerStats(root, 1000, 300, 250);
        ListingHelper.PathItem item = new ListingHelper.PathItem();
        item.setPath(root.getPath());
        StorageUtils.fillSpaceInfo(item);
        // Blocks count as 4096 bytes here; free space follows the 250 available blocks, not the
        // 300 free ones, and used is 1000 - 250 = 750 blocks.
        assertEquals(1000L * 4096, item.getTotalSpace());
        assertEquals(250L * 4096, item.getFreeSpace());
        assertEquals(750L * 4096, item.getUsedSpace());

        // a removable volume mounted alone is listed
        StorageManager manager = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Clearing the list first removes any default volume, so the card is the only one and the
        // count below is exactly 1.
        shadowOf(manager).resetStorageVolumeList();
        shadowOf(manager).addStorageVolume(new StorageVolumeBuilder("card", root, "Card", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        List<ListingHelper.PathItem> volumes = StorageUtils.getStorageVolumes(RuntimeEnvironment.getApplication());
        assertEquals(1, volumes.size());
        // The card was built as removable, and that shows up as isExternal on the listed item.
        assertTrue(volumes.get(0).isExternal());
    }

    @Test
    public void appBarRefusesNestedScrollsUntilEnabled() {
        // A real activity supplies the app theme that AppBarLayout and CoordinatorLayout need when
        // inflated.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        AppBarLayout bar = new AppBarLayout(activity);
        bar.setLiftOnScroll(true);
        FrameLayout content = new FrameLayout(activity);
        parent.addView(bar, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        parent.addView(content, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        DisableableAppBarLayoutBehavior behavior = new DisableableAppBarLayoutBehavior();
        ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).setBehavior(behavior);
        // A new behavior starts disabled and refuses even a vertical touch scroll.
        assertFalse(behavior.onStartNestedScroll(parent, bar, content, content, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));
        behavior.setScrollEnabled(true);
        assertTrue(behavior.onStartNestedScroll(parent, bar, content, content, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));
        // Once enabled, a horizontal scroll is still refused; only the vertical axis starts a
        // nested scroll.
        assertFalse(behavior.onStartNestedScroll(parent, bar, content, content, View.SCROLL_AXIS_HORIZONTAL, ViewCompat.TYPE_TOUCH));
    }
}
