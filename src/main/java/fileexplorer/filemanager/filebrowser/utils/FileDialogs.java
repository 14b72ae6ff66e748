/*
 * Builds the path bar's segment lists and shows the browser menu's dialogs, each with its views
 * built in code and acting only on OK or on a chosen item. The sort choice goes to the default
 * preferences and the folder's list/grid choice goes to the activity's mode store; each then
 * refreshes the browser. History and hidden-file choices load a listing in the browser, and
 * bookmark edits go to the caller's BookmarkListener. getFileType and scanPath are stateless
 * static helpers.
 */
package fileexplorer.filemanager.filebrowser.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import app.search.BrowserFragment;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.filesystem.ListingRequest;
import fileexplorer.filemanager.filebrowser.helper.HistoryEntry;
import fileexplorer.filemanager.filebrowser.helper.MediaQuery;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;

/**
 * The path bar's segments and the dialogs of the browser menu: open a file, list/grid, sort,
 * history, hidden files, and the bookmark editor.
 */
public class FileDialogs {

    /**
     * onAdd gets the edited values; onUpdate also gets the name and path the dialog opened with,
     * to find the bookmark being replaced.
     */
    public interface BookmarkListener {
        void onAdd(String name, String path);

        void onUpdate(String oldName, String oldPath, String newName, String newPath);
    }

    /**
     * The segments of path for the path bar, deepest first: "names" (the root named "/", the SMB
     * host, or "OTG"; a collection by its name) and "paths" (each segment's full path).
     */
    public Bundle buildPathBundle(String path, MainActivity activity, Fragment current) {
        // Both lists grow together, one entry per segment, so index i of names labels index i of
        // paths.
        ArrayList<String> names = new ArrayList<>(), paths = new ArrayList<>();
        String root;
        if (path.startsWith("smb://")) {
            int slash = path.indexOf('/', 6);
            root = slash < 0 ? path : path.substring(0, slash);
        } else if (path.startsWith("otg:/")) {
            root = "otg:";
        } else if (path.startsWith("/")) {
            root = "";
        } else {
            // Any other path (no leading slash) is a named location: one segment, labelled by
            // getCustomPathName, with no walk up.
            names.add(activity.fileOps.getCustomPathName(path));
            paths.add(path);
            root = null;
        }
        if (root != null) {
            String p = path;
            while (p.length() > root.length() + 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
            // Walks up one slash at a time. E.g. "/storage/emulated/0" gives names 0, emulated and
            // storage with their full paths and stops when p is empty; then "/" is added. For
            // "otg:/a/b" the root "otg:" stops the walk after "a", and then OTG is added.
            while (p.length() > root.length() + 1 && p.lastIndexOf('/') >= root.length()) {
                names.add(p.substring(p.lastIndexOf('/') + 1));
                paths.add(p);
                p = p.substring(0, p.lastIndexOf('/'));
            }
            if (root.length() == 0) {
                names.add("/");
                paths.add("/");
            } else if (root.equals("otg:")) {
                names.add("OTG");
                paths.add("otg:/");
            } else {
                names.add(activity.fileOps.parseSmbPath(root).substring(6));
                paths.add(root + "/");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("names", names);
        bundle.putStringArrayList("paths", paths);
        return bundle;
    }

    /**
     * Asks the media store to read path again.
     */
    public static void scanPath(String path, Context context) {
        // Null MIME types and callback: the scanner works out the type itself and nothing is told
        // when it ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The icon kind of a file: 0 picture, 1 apk, 2 video, 3 audio, document or archive, -1 other.
     */
    public static int getFileType(String path) {
        String mime = FileCopyService.getMimeType(path);
        String name = path.toLowerCase();
        // The order settles overlaps: an image MIME wins over everything, and ".apk" is tested by
        // name before video and audio. Documents and archives share code 3 with audio. A null MIME
        // falls through to the name tests only.
        if (mime != null && mime.startsWith("image/")) return 0;
        if (name.endsWith(".apk")) return 1;
        if (mime != null && mime.startsWith("video/")) return 2;
        if (mime != null && mime.startsWith("audio/")) return 3;
        // Both sides are lowercased, so the case of the name never matters.
        for (String extension : MediaQuery.documentExtensions())
            if (name.endsWith(extension.toLowerCase())) return 3;
        for (String extension : MediaQuery.archiveExtensions())
            if (name.endsWith(extension.toLowerCase())) return 3;
        return -1;
    }

    /**
     * Opens the file in the app the system picks for its type.
     */
    public void openFile(File file, Context context) {
        FileUtils.launch(context, FileUtils.viewIntent(file, context));
    }

    /**
     * Switches the folder shown between list and grid, kept for the folder.
     */
    public void switchView(BrowserFragment browser) {
        String path = browser.getCurrentPath();
        // Grid becomes list (0), and anything else becomes grid (1), so a gallery folder switches
        // to grid.
        int layoutMode = AppUtils.isGridMode(browser.layoutMode) ? 0 : 1;
        TableStore store = browser.mainActivity.modeStore;
        // Clears any earlier choice for the folder in either table before recording the new one.
        store.removePath(path, "grid");
        store.removePath(path, "list");
        store.addEntry(null, path, layoutMode == 1 ? "grid" : "list", 0);
        // Set before refresh so the reload uses the new mode.
        browser.layoutMode = layoutMode;
        browser.refresh();
    }

    /**
     * Sort by name, last modified, size or type, ascending or descending, for all listings.
     */
    public void showSortOptions(final BrowserFragment browser) {
        final Context context = browser.mainActivity;
        final android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final RadioGroup group = new RadioGroup(context);
        int[] names = {R.string.sort_name, R.string.sort_date, R.string.sort_size, R.string.sort_type};
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(context);
            // Button ids are the sort index plus one (name 1 through type 4), so check() below
            // adds one and the value saved on OK subtracts it.
            button.setId(i + 1);
            button.setText(names[i]);
            group.addView(button);
        }
        // Preselects the stored sort index's button; the box below shows the stored direction.
        group.check(preferences.getInt("sortby", 0) + 1);
        final CheckBox descending = new CheckBox(context);
        descending.setText(R.string.descending);
        descending.setChecked(preferences.getBoolean("sortdesc", false));
        layout.addView(group);
        layout.addView(descending);
        new AlertDialog.Builder(context)
                .setTitle(R.string.sort_by)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Written only on OK, under the same keys SortPrefs reads; refresh then
                        // lists with them.
                        preferences.edit().putInt("sortby", group.getCheckedRadioButtonId() - 1)
                                .putBoolean("sortdesc", descending.isChecked()).apply();
                        browser.refresh();
                    }
                })
                .show();
    }

    /**
     * The folders visited in this browser, newest first; a choice goes back there.
     */
    public void showHistory(final BrowserFragment browser) {
        // A copy, so item indexes stay matched with the entries shown even if the history changes
        // while the dialog is open.
        final ArrayList<HistoryEntry> entries = new ArrayList<>(browser.listHelper.history);
        String[] paths = new String[entries.size()];
        for (int i = 0; i < paths.length; i++) paths[i] = entries.get(i).path;
        new AlertDialog.Builder(browser.mainActivity)
                .setTitle(R.string.history)
                .setItems(paths, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HistoryEntry entry = entries.get(which);
                        // Moves the history position first, then loads the listing with the
                        // entry's own open mode.
                        browser.listHelper.goTo(entry.path);
                        browser.loadList(new ListingRequest(entry.path, false, entry.openMode));
                    }
                })
                .show();
    }

    /**
     * The files and folders the user hid; a choice opens it.
     */
    public void showHiddenFiles(final BrowserFragment browser) {
        // Copied for the same reason: the chosen index must point at the path that was shown.
        final ArrayList<String> hidden = new ArrayList<>(BookmarkStore.hidden);
        AlertDialog.Builder builder = new AlertDialog.Builder(browser.mainActivity).setTitle(R.string.hidden_files);
        // With nothing hidden the dialog shows a message and no list.
        if (hidden.isEmpty()) builder.setMessage(R.string.no_hidden_files);
        else builder.setItems(hidden.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(hidden.get(which));
                // Folders open as a local (FILE) listing; any other path, even one that no longer
                // exists, goes to openFile.
                if (file.isDirectory())
                    browser.openHiddenEntry(new ListingRequest(file.getPath(), false, OpenMode.FILE));
                else openFile(file, browser.mainActivity);
            }
        });
        builder.show();
    }

    /**
     * Edits a bookmark's name and path: saving updates it, "add as new" adds another.
     */
    public static void showBookmarkDialog(MainActivity activity, final String name, final String path,
                                          final BookmarkListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameInput = new EditText(activity), pathInput = new EditText(activity);
        nameInput.setText(name);
        pathInput.setText(path);
        layout.addView(nameInput);
        layout.addView(pathInput);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.edit_bookmark)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.add_new, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button passes only the edited values, so no existing
                        // bookmark is named.
                        listener.onAdd(nameInput.getText().toString(), pathInput.getText().toString());
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel calls neither method; listener must not be null, since both
                        // buttons call it without a check.
                        listener.onUpdate(name, path, nameInput.getText().toString(), pathInput.getText().toString());
                    }
                })
                .show();
    }
}
