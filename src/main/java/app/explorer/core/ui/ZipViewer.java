package app.explorer.core.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.FileOperationsHelper;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;
import fileexplorer.filemanager.filebrowser.utils.misc.IconBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Browses a .zip or .apk (argument "path") folder by folder and extracts it, or the entries chosen by long press.
 */
public class ZipViewer extends PageFragment {

    public ActionMode actionMode;
    public File archive;
    /**
     * The folder shown, as entry names start inside the archive: "" at its root, else ending in "/".
     */
    String folder = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = requireArguments().getString("path");
        archive = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
    }

    /**
     * The viewer is added over the listing it was opened from, so it covers that listing and takes
     * its touches.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TypedValue background = new TypedValue();
        requireContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        view.setBackgroundColor(background.data);
        view.setClickable(true);
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                if (actionMode == null) {
                    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    actionMode = ((MainActivity) requireActivity()).startSupportActionMode(selection);
                }
                getListView().setItemChecked(position, true);
                actionMode.setTitle(String.valueOf(getListView().getCheckedItemCount()));
                return true;
            }
        });
    }

    final ActionMode.Callback selection = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(R.string.menu_extract);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ArrayList<FileInfo> entries = new ArrayList<>();
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++)
                if (checked.valueAt(i))
                    entries.add(new FileInfo(archive.getPath() + "/" + ((Row) getListAdapter().getItem(checked.keyAt(i))).item));
            File destination = FileOperationsHelper.extractFolder(archive);
            MainActivity activity = (MainActivity) requireActivity();
            activity.fileOps.processEntries(OpenMode.FILE, archive.getPath(), destination.getPath(), activity, entries);
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            getListView().clearChoices();
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
            getListView().requestLayout();
        }
    };

    /**
     * Folders first, then files, each by name. An archive that lists no entry for a folder still
     * shows the folder, from the names below it.
     */
    @Override
    protected List<Row> loadRows(Context context) throws Exception {
        String shown = folder;
        TreeSet<String> folders = new TreeSet<>(), files = new TreeSet<>();
        ZipFile zip = new ZipFile(archive);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!name.startsWith(shown) || name.length() == shown.length()) continue;
                String rest = name.substring(shown.length());
                int slash = rest.indexOf('/');
                if (slash >= 0) folders.add(rest.substring(0, slash));
                else files.add(rest);
            }
        } finally {
            zip.close();
        }
        int color = AppUtils.getThemeColor();
        List<Row> rows = new ArrayList<>();
        for (String name : folders)
            rows.add(new Row(shown + name + "/", name, IconBuilder.createTinted(CommunityMaterial.Icon.cmd_folder, color)));
        for (String name : files)
            rows.add(new Row(shown + name, name, IconBuilder.createTinted(CommunityMaterial.Icon.cmd_file, color)));
        return rows;
    }

    /**
     * While entries are being chosen a tap adds or drops one; otherwise a folder row steps into
     * the folder.
     */
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(list.getCheckedItemCount()));
            return;
        }
        String name = (String) ((Row) list.getItemAtPosition(position)).item;
        if (name.endsWith("/")) {
            folder = name;
            refreshView();
        }
    }

    public boolean canGoBack() {
        return folder.length() != 0;
    }

    public void goBack() {
        folder = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
        refreshView();
    }

    /**
     * A path-bar path inside the archive (the archive's path, then "/" and a folder) opens that
     * folder; paths outside the archive are not in it.
     */
    public void openPath(String path) {
        if (!path.startsWith(archive.getPath())) return;
        String rest = path.substring(archive.getPath().length());
        folder = rest.length() == 0 ? "" : rest.substring(1) + "/";
        refreshView();
    }

    /**
     * Ends a choice of entries, shows the archive's name and the folder's path in the toolbar and
     * reads the folder again.
     */
    @Override
    public void refreshView() {
        if (actionMode != null) actionMode.finish();
        MainActivity activity = (MainActivity) requireActivity();
        activity.setTitleText(archive.getName());
        activity.buildPathBar(folder.length() == 0 ? archive.getPath()
                : archive.getPath() + "/" + folder.substring(0, folder.length() - 1));
        activity.supportInvalidateOptionsMenu();
        super.refreshView();
    }
}
