/*
 * Drives one browser tab. ListingHelper holds the history, and its head is the path shown.
 * loadList pushes a path and starts a ListTask, which reads files, MediaStore rows or the hidden
 * list on a worker thread, turns them into sorted FileListItems and passes them to reloadList;
 * reloadList builds or reuses the adapter for the current layout. The action-mode callback sends
 * selected files to MainActivity's copy or move lists or to the delete helper. Search results come
 * in one at a time through addSearchResult until onSearchCompleted sorts and shows them.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.browser.adapter.FileListAdapter;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.BrowserActivity;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.exceptions.RootNotPermittedException;
import fileexplorer.filemanager.filebrowser.filesystem.BaseFile;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.FileItem;
import fileexplorer.filemanager.filebrowser.filesystem.FileLister;
import fileexplorer.filemanager.filebrowser.filesystem.FileOperations;
import fileexplorer.filemanager.filebrowser.filesystem.ListingRequest;
import fileexplorer.filemanager.filebrowser.filesystem.MediaInfo;
import fileexplorer.filemanager.filebrowser.helper.ListingHelper;
import fileexplorer.filemanager.filebrowser.helper.MediaQuery;
import fileexplorer.filemanager.filebrowser.ui.FileListItem;
import fileexplorer.filemanager.filebrowser.ui.icons.FileIconUrls;
import fileexplorer.filemanager.filebrowser.ui.icons.IconLoader;
import fileexplorer.filemanager.filebrowser.ui.prefs.SortPrefs;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.BookmarkStore;
import fileexplorer.filemanager.filebrowser.utils.Compressor;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;
import fileexplorer.filemanager.filebrowser.utils.misc.IconBuilder;

/**
 * The browser screen: lists a folder (local or SMB), a collection, the hidden cabinet or search results.
 */
public class BrowserFragment extends Fragment {

    /** The hidden cabinet's path. */
    private static final String HIDDEN_CABINET = "11";

    /**
     * A message for the user, shown by MainActivity (posted on the EventBus).
     */
    public static class MessageEvent {
        /**
         * The text ListTask posts when a local listing is refused for lack of root.
         */
        public final String message;

        public MessageEvent(String message) {
            this.message = message;
        }
    }

    /**
     * Set in onCreate by casting getActivity, so this fragment must sit in a MainActivity; every
     * call into the activity goes through this field.
     */
    public MainActivity mainActivity;
    /** The tab's state: its history (the head is what is listed) and its search. */
    public ListingHelper listHelper = new ListingHelper();
    /** What the list shows, in the adapter's order. */
    public ArrayList<FileListItem> listElements = new ArrayList<>();
    /**
     * loadList turns the spinner on when a read starts and reloadList turns it off when rows are
     * shown. It is null until onCreateView, which loadList checks for.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView emptyTitle, emptyMessage;
    /**
     * True while search results are listed; reloadList sets it from its results flag, and the
     * first addSearchResult switches it on.
     */
    public boolean searchMode = false;
    /** Opened for a hidden entry; hidden files still follow the setting, except in the hidden cabinet. */
    public boolean hiddenFolder = false;
    /**
     * Recounted in reloadList and raised one at a time in addSearchResult; both go to the path
     * bar.
     */
    public int fileCount, folderCount;
    /** 0 list, 1 grid, 2 gallery (AppUtils). */
    public int layoutMode = 0;
    public boolean showThumbnails = true;
    public IconLoader iconLoader;
    public ColorFilter checkedColorFilter;
    public Drawable apkPlaceholder, picturePlaceholder;
    /** The file hidden first (its hint is showing). */
    public String hiddenPath;
    public ActionMode actionMode;
    /**
     * While true, a tap toggles a row's selection instead of opening it; onDestroyActionMode
     * clears it together with actionMode.
     */
    public boolean selectionActive = false;
    public Compressor compressor = new Compressor();

    private RecyclerView recyclerView;
    private View emptyView;
    private FileListAdapter adapter;
    private StickyRecyclerHeadersDecoration headersDecoration;
    /**
     * The layout the current adapter was built for. -1 matches none of the three modes, so the
     * first reloadList always builds an adapter.
     */
    private int adapterLayoutMode = -1;

    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(0, android.R.id.selectAll, 0, R.string.menu_select_all);
            menu.add(0, R.id.cpy, 0, R.string.menu_copy);
            menu.add(0, R.id.cut, 0, R.string.menu_cut);
            menu.add(0, R.id.delete, 0, R.string.menu_delete);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The title is the number of selected positions.
            mode.setTitle(getString(R.string.selected_count, adapter.getSelectedPositions().size()));
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Positions index listElements, which holds the rows in adapter order. The files are
            // gathered before the switch, even for select all, which does not use them.
            ArrayList<Integer> positions = adapter.getSelectedPositions();
            ArrayList<FileInfo> files = new ArrayList<>();
            for (int position : positions) files.add(listElements.get(position).getFile());
            switch (item.getItemId()) {
                case android.R.id.selectAll:
                    // Toggles: if every row is already selected this clears them all, otherwise it
                    // selects all. The mode stays open.
                    adapter.selectAll(!adapter.isAllSelected());
                    return true;
                case R.id.cpy:
                    // Copy and cut exclude each other: setting one list clears the other, and the
                    // options menu is invalidated so it is rebuilt with the held paths.
                    mainActivity.movePaths = null;
                    mainActivity.copyPaths = files;
                    mainActivity.supportInvalidateOptionsMenu();
                    mode.finish();
                    return true;
                case R.id.cut:
                    mainActivity.copyPaths = null;
                    mainActivity.movePaths = files;
                    mainActivity.supportInvalidateOptionsMenu();
                    mode.finish();
                    return true;
                case R.id.delete:
                    // Deletes the rows at the selected positions of listElements in the tab's
                    // current open mode.
                    AppConfig.getInstance().getFileUtils().deleteFiles(listElements, BrowserFragment.this,
                            positions, getOpenMode(), true);
                    mode.finish();
                    return true;
            }
            // Any other id is left unhandled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode, whether through finish or back, clears the selection and lets rows
            // animate again, undoing beginSelection and the lock set in reloadList.
            actionMode = null;
            selectionActive = false;
            adapter.selectAll(false);
            adapter.animationsLocked = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        Bundle arguments = getArguments();
        // Only a true argument sets the flag; a missing argument leaves it as it was.
        if (arguments != null && arguments.getBoolean("hiddenFolder", false)) hiddenFolder = true;
        // The state may have been set before the fragment was added (FileNavigationHelper).
        if (listHelper.history.isEmpty()) {
            // lastpath is preferred, then home; with neither, the path is the empty string, not
            // null.
            String path = arguments == null ? null : arguments.getString("lastpath", arguments.getString("home"));
            if (path == null) path = "";
            // A FileItem opened in UNKNOWN mode works out the mode the path needs; modeOf then
            // replaces it for the two media collection codes.
            FileItem item = new FileItem(OpenMode.UNKNOWN, path);
            item.resolveMode(mainActivity);
            listHelper.open(mainActivity, path, modeOf(path, item.getMode()));
        }
        iconLoader = new IconLoader(mainActivity);
        // SRC_ATOP paints white at alpha 160 of 255 over only the opaque pixels of whatever it
        // filters.
        checkedColorFilter = new PorterDuffColorFilter(Color.argb(160, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        apkPlaceholder = IconBuilder.createTinted(CommunityMaterial.Icon.cmd_android, AppUtils.getThemeColor());
        picturePlaceholder = ContextCompat.getDrawable(mainActivity, R.drawable.image_icon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_browser, container, false);
        // A new view (back from the back stack) gets a new adapter.
        adapter = null;
        // The old decoration belonged to the old RecyclerView, so it is forgotten here rather than
        // removed.
        headersDecoration = null;
        recyclerView = root.findViewById(R.id.listView);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh);
        emptyView = root.findViewById(R.id.empty_view);
        emptyTitle = root.findViewById(R.id.empty_title);
        emptyMessage = root.findViewById(R.id.empty_message);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the head without pushing it again.
                refresh();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout is worked out for the history head before the first read.
        layoutMode = viewModeOf(listHelper.getPath(), listHelper.getOpenMode());
        // reload is true because onCreate, or whoever set the state earlier, already put this path
        // in the history; pushing it again would add a duplicate.
        loadList(new ListingRequest(listHelper.getPath(), true, listHelper.getOpenMode()));
    }

    /**
     * The collections of pictures and videos are listed by folder.
     */
    private static OpenMode modeOf(String path, OpenMode openMode) {
        // Only these exact codes switch mode; folders inside a collection get the bucket mode from
        // onItemClick.
        if (path.equals("101")) return OpenMode.BUCKET_IMAGE;
        if (path.equals("102")) return OpenMode.BUCKET_VIDEO;
        return openMode;
    }

    /**
     * The layout a listing is shown in: the gallery for pictures and videos, else the view mode
     * chosen for the folder (read again, it may have been switched).
     */
    private int viewModeOf(String path, OpenMode openMode) {
        // 2 is the gallery layout; the stored view mode is not consulted for these.
        if (openMode == OpenMode.BUCKET_IMAGE || openMode == OpenMode.BUCKET_VIDEO) return 2;
        listHelper.viewModes = null;
        return listHelper.findViewMode(mainActivity, openMode, path).viewMode;
    }

    public int dpToPx(int dp) {
        return mainActivity.dpToPx(dp);
    }

    public String getCurrentPath() {
        return listHelper.getPath();
    }

    public OpenMode getOpenMode() {
        return listHelper.getOpenMode();
    }

    /**
     * Lists request.path. Unless the request reloads what is listed, the path is added to the
     * history and shown in the layout chosen for it.
     */
    public void loadList(ListingRequest request) {
        // modeOf runs before the push, so the history stores the bucket mode for the collection
        // codes.
        OpenMode openMode = modeOf(request.path, request.openMode);
        // A reload keeps both the history and the layout; a refresh after a rename lists the same
        // head in the same layout.
        if (!request.reload) {
            listHelper.push(request.path, openMode);
            layoutMode = viewModeOf(request.path, openMode);
        }
        // Null before onCreateView; the read still starts.
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
        // Each call starts its own task. A task whose path is no longer the head shows nothing
        // when it finishes.
        new ListTask(request.path, openMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lists a hidden entry: the hidden cabinet, or a folder the user hid.
     */
    public void openHiddenEntry(ListingRequest request) {
        // Nothing in this class sets the flag back to false.
        hiddenFolder = true;
        loadList(request);
    }

    /**
     * Lists what is listed again, in the current layout.
     */
    public void refresh() {
        loadList(new ListingRequest(getCurrentPath(), true, getOpenMode()));
    }

    /**
     * Up one folder (back in the history); from the first listing, back leaves the browser.
     */
    public void goBack() {
        // With only one entry there is nothing to pop, so back goes to the activity's default
        // handling.
        if (listHelper.history.size() > 1) {
            listHelper.history.pop();
            // The layout has to be recomputed here, because refresh is a reload and a reload keeps
            // the current layout.
            layoutMode = viewModeOf(getCurrentPath(), getOpenMode());
            refresh();
        } else {
            mainActivity.superBackPressed();
        }
    }

    /**
     * Shows list as the listing of path. animate lets the rows fade in; results marks search
     * results.
     */
    public void reloadList(ArrayList<FileListItem> list, boolean animate, String path, OpenMode openMode, boolean results) {
        // listElements now refers to the given list itself; addSearchResult later appends to this
        // same list.
        listElements = list;
        searchMode = results;
        // Folders are counted and files are the rest; 12 items with 3 folders give 9 files.
        folderCount = 0;
        for (FileListItem item : list) if (item.isDirectory()) folderCount++;
        fileCount = list.size() - folderCount;
        // A new layout manager and adapter are made only when there is no adapter or the layout
        // changed; otherwise the items are swapped into the existing adapter.
        if (adapter == null || adapterLayoutMode != layoutMode) {
            adapterLayoutMode = layoutMode;
            // Gallery uses two columns, grid three, and list a single linear column.
            if (AppUtils.isGalleryMode(layoutMode)) recyclerView.setLayoutManager(new GridLayoutManager(mainActivity, 2));
            else if (AppUtils.isGridMode(layoutMode)) recyclerView.setLayoutManager(new GridLayoutManager(mainActivity, 3));
            else recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
            adapter = new FileListAdapter(this, list, mainActivity, Glide.with(this));
            // The old decoration is removed first, so headers are not drawn twice.
            if (headersDecoration != null) recyclerView.removeItemDecoration(headersDecoration);
            headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headersDecoration);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
            // Cached sticky headers are dropped because the rows under them changed.
            headersDecoration.invalidateHeaders();
        }
        // This only locks. A true animate leaves the flag as it was, and in this class only
        // onDestroyActionMode clears it.
        if (!animate) adapter.animationsLocked = true;
        // Reset to the plain empty message on every listing.
        emptyTitle.setText(R.string.empty);
        emptyMessage.setText("");
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // The path bar gets the path, the search state and both counts.
        mainActivity.fileNav.updatePathDisplay(path, searchMode, openMode, fileCount, folderCount);
    }

    /**
     * A tap: in selection mode it selects; a folder opens; a file is returned to the app that asked
     * for one, or opens (an archive in the zip viewer, anything else with an app).
     */
    public void onItemClick(FileListItem item, ImageView checkIcon, int position) {
        // Selection is checked first, so while picking, even a folder tap only toggles.
        if (selectionActive) {
            adapter.toggleSelection(position, checkIcon);
        } else if (item.isDirectory()) {
            // Inside a media collection a folder keeps the bucket mode, so ListTask reads its
            // contents from MediaStore; elsewhere the folder's own mode is used.
            OpenMode openMode = getOpenMode() == OpenMode.BUCKET_IMAGE || getOpenMode() == OpenMode.BUCKET_VIDEO
                    ? getOpenMode() : item.getFile().getMode();
            loadList(new ListingRequest(item.getPath(), false, openMode));
        } else if (mainActivity.returnIntentFlag) {
            Uri uri = Uri.fromFile(new File(item.getPath()));
            Intent result = new Intent();
            result.setData(uri);
            // The ringtone extra is added only when a ringtone is being picked.
            if (mainActivity.fileNav.pickRingtone) result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
            mainActivity.setResult(Activity.RESULT_OK, result);
            mainActivity.finish();
        } else if (item.getPath().endsWith(".zip") || item.getPath().endsWith(".apk")) {
            mainActivity.fileNav.openZipViewer(item.getPath());
        } else {
            mainActivity.fileDialogs.openFile(new File(item.getPath()), mainActivity);
        }
    }

    /**
     * Selection starts: rows stop fading in while items are picked.
     */
    public void beginSelection() {
        adapter.animationsLocked = true;
    }

    public void showRenameDialog(final BaseFile file) {
        final EditText input = new EditText(mainActivity);
        input.setText(file.getName());
        new AlertDialog.Builder(mainActivity)
                .setTitle(R.string.rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // An invalid name shows a toast and changes nothing.
                        if (!FileOperations.isValidName(input.getText().toString())) {
                            Toast.makeText(mainActivity, R.string.invalid_name, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String path = file.getPath();
                        // A folder keeps its trailing slash: for /sd/Music/ renamed to Songs,
                        // trimmed is /sd/Music, the part up to the last slash is /sd/, and newPath
                        // is /sd/Songs/.
                        boolean folder = path.endsWith("/");
                        String trimmed = folder ? path.substring(0, path.length() - 1) : path;
                        String newPath = trimmed.substring(0, trimmed.lastIndexOf('/') + 1)
                                + input.getText().toString() + (folder ? "/" : "");
                        mainActivity.fileOps.rename(getOpenMode(), path, newPath, mainActivity,
                                BrowserActivity.rootMode, true);
                        // Relists the same head so the new name shows.
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The first file hidden: tells where hidden files are kept, then records it.
     */
    public void showHideHint(String path) {
        new AlertDialog.Builder(mainActivity)
                .setMessage(R.string.hide_hint)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Recording and refreshing wait for OK, so the list only changes after the
                        // hint is dismissed.
                        addHiddenFile(hiddenPath);
                        refresh();
                    }
                })
                .show();
    }

    /**
     * Records a hidden file in the hidden cabinet (a folder also gets a .nomedia file).
     */
    public void addHiddenFile(String path) {
        mainActivity.openPath(path);
    }

    /**
     * A search result, added to the results listed.
     */
    public void addSearchResult(FileInfo file) {
        // The first result switches to search mode, and reloadList empties the listing for it.
        if (!searchMode) updateSearchState(true);
        // Folder sizes are never read for results.
        listElements.add(toItem(file, mainActivity, false));
        if (file.isDirectory()) folderCount++;
        else fileCount++;
        emptyView.setVisibility(View.GONE);
        // Rows are appended in arrival order; onSearchCompleted can sort them afterwards.
        adapter.notifyDataSetChanged();
    }

    /**
     * A search starts (results): the listing is emptied for its results; or the search ends and the
     * path bar shows the folder again.
     */
    public void updateSearchState(boolean results) {
        if (results) {
            // An empty list with results true resets the counts, refreshes the adapter and sets
            // searchMode.
            reloadList(new ArrayList<FileListItem>(), true, getCurrentPath(), getOpenMode(), true);
        } else {
            // Only the path bar changes; the rows stay as they are until the next load.
            searchMode = false;
            mainActivity.fileNav.updatePathDisplay(getCurrentPath(), searchMode, getOpenMode(), fileCount, folderCount);
        }
    }

    /**
     * The search ended; sort puts the results in the listing's order.
     */
    public void onSearchCompleted(boolean sort) {
        // The helper's flag is cleared even when search mode was already left.
        listHelper.searching = false;
        if (!searchMode) return;
        if (sort) sortFiles(listElements, mainActivity);
        // Shown without fade-in.
        reloadList(listElements, false, getCurrentPath(), getOpenMode(), true);
    }

    /**
     * Folders first, then by the sort setting.
     */
    private static void sortFiles(ArrayList<FileListItem> items, Context context) {
        SortPrefs sortPrefs = new SortPrefs(PreferenceManager.getDefaultSharedPreferences(context), context);
        final int sortBy = sortPrefs.getSortBy();
        // Descending flips only the comparison below the folder check; folders stay first in both
        // directions.
        final int direction = sortPrefs.isDescending() ? -1 : 1;
        Collections.sort(items, new Comparator<FileListItem>() {
            @Override
            public int compare(FileListItem a, FileListItem b) {
                // A folder and a file are decided here before any setting applies.
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                int result;
                // sortBy 1 compares dates, 2 sizes and 3 extensions; any other value uses the name
                // alone. A tie falls back to the name ignoring case, so two 4 KB files a.txt and
                // B.txt sort a.txt then B.txt when ascending.
                if (sortBy == 1) result = Long.compare(a.getFile().getLastModified(), b.getFile().getLastModified());
                else if (sortBy == 2) result = Long.compare(a.getFile().getSize(), b.getFile().getSize());
                else if (sortBy == 3) result = extension(a.getName()).compareToIgnoreCase(extension(b.getName()));
                else result = 0;
                // This is also the whole comparison when sortBy matches none of the three.
                if (result == 0) result = a.getName().compareToIgnoreCase(b.getName());
                return direction * result;
            }
        });
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, so photo.tar.gz gives gz; names with no dot
        // sort before any name that has one.
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * A row for a file: an icon by its kind, its date, and its size (a folder's only with
     * folderSize: the sum of its files, read here).
     */
    private static FileListItem toItem(FileInfo file, Context context, boolean folderSize) {
        Drawable icon;
        // A non-empty icon name goes through valueOf, so it must match a CommunityMaterial
        // constant exactly or valueOf throws.
        String iconName = FileIconUrls.getIconUrl(file.getName());
        // Folders are tinted in the theme colour, files in the accent colour.
        if (file.isDirectory())
            icon = IconBuilder.createTinted(CommunityMaterial.Icon.cmd_folder, AppUtils.getThemeColor());
        else if (!iconName.isEmpty())
            icon = IconBuilder.createTinted(CommunityMaterial.Icon.valueOf(iconName), AppUtils.getAccentColor());
        else
            icon = IconBuilder.createTinted(CommunityMaterial.Icon.cmd_file, AppUtils.getAccentColor());
        String date = DateFormat.getMediumDateFormat(context).format(new Date(file.getLastModified()));
        // Files always show their size. Folders show a size only when folderSize is requested, and
        // then it is the recursive total; otherwise the size is left blank.
        String size = !file.isDirectory() ? Formatter.formatFileSize(context, file.getSize())
                : folderSize ? Formatter.formatFileSize(context, folderSize(new File(file.getPath()))) : "";
        return new FileListItem(file, icon, date, size);
    }

    /**
     * The bytes of the files in a local folder and in its subfolders.
     */
    private static long folderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        // listFiles gives null for a path that is not a readable folder, which counts as 0 bytes;
        // subfolders are walked recursively.
        if (files != null) for (File file : files) size += file.isDirectory() ? folderSize(file) : file.length();
        return size;
    }

    /**
     * Reads a listing off the main thread and shows it.
     */
    private class ListTask extends AsyncTask<Void, Void, ArrayList<FileListItem>> {
        private final String path;
        private final OpenMode openMode;
        /**
         * These are read on the main thread when the task is made, so the worker uses these copies
         * even if the settings change while it runs.
         */
        private final Context context = mainActivity;
        private final boolean showHidden = mainActivity.showHidden;
        private final boolean folderSizes = AppUtils.showFolderSize();
        private final MediaQuery mediaQuery = mainActivity.createMediaQuery();
        /**
         * Set in the worker only when root is refused; onPostExecute posts it on the main thread.
         */
        private String error;

        ListTask(String path, OpenMode openMode) {
            this.path = path;
            this.openMode = openMode;
        }

        @Override
        protected ArrayList<FileListItem> doInBackground(Void... voids) {
            ArrayList<FileInfo> files = new ArrayList<>();
            Map<String, MediaInfo> covers = new LinkedHashMap<>();
            // The hidden cabinet lists each stored hidden path that still exists; missing ones are
            // skipped, and folders get size 0.
            if (path.equals(HIDDEN_CABINET)) {
                for (String hidden : BookmarkStore.hidden) {
                    File file = new File(hidden);
                    if (file.exists())
                        files.add(new FileInfo(hidden, "", file.lastModified(), file.isDirectory() ? 0 : file.length(), file.isDirectory()));
                }
            } else if (openMode == OpenMode.BUCKET_IMAGE || openMode == OpenMode.BUCKET_VIDEO) {
                // The MediaQuery group for the bucket mode.
                int group = openMode == OpenMode.BUCKET_IMAGE ? 5 : 1;
                if (path.contains("/")) {
                    // One folder of the collection: its pictures or videos.
                    for (FileInfo file : queryMedia(group, path + "/", "date_modified DESC"))
                        if (path.equals(new File(file.getPath()).getParent())) files.add(file);
                } else {
                    // The collection: the folders holding them, each shown by its newest one.
                    for (FileInfo file : queryMedia(group, null, "date_modified DESC")) {
                        // Rows arrive newest first, so the first file met in each folder becomes
                        // its cover. For /a/x.jpg (newest), /b/y.jpg and /a/z.jpg this gives
                        // folder /a with cover x.jpg, then /b with cover y.jpg.
                        String folder = new File(file.getPath()).getParent();
                        if (covers.containsKey(folder)) continue;
                        covers.put(folder, new MediaInfo(file.getPath()));
                        files.add(new FileInfo(folder, "", file.getLastModified(), 0, true));
                    }
                }
            } else if (!path.contains("/") && !path.isEmpty()) {
                // Any other non-empty path without a slash is a collection code; collectionGroup
                // picks its group and MediaQuery picks its order.
                files.addAll(queryMedia(collectionGroup(path), null, mediaQuery.sortOrder()));
            } else if (openMode == OpenMode.FILE) {
                // If root is refused, files stays the empty list and only error is set.
                try {
                    files = FileLister.listFiles(path, BrowserActivity.rootMode, showHidden, null);
                } catch (RootNotPermittedException e) {
                    error = context.getString(R.string.root_needed);
                }
            } else {
                // Other modes are listed through FileItem.
                files = new FileItem(openMode, path).listFiles(BrowserActivity.rootMode);
            }
            ArrayList<FileListItem> items = new ArrayList<>();
            for (FileInfo file : files) {
                // Hidden entries are dropped unless the setting shows them; the hidden cabinet
                // keeps all of its rows.
                if (!showHidden && file.isHidden() && !path.equals(HIDDEN_CABINET)) continue;
                // Folder sizes are read only for FILE listings, since folderSize walks
                // java.io.File.
                FileListItem item = toItem(file, context, folderSizes && openMode == OpenMode.FILE);
                // covers is filled only for a collection's folder list, so every other row gets
                // null.
                item.mediaInfo = covers.get(file.getPath());
                items.add(item);
            }
            // Sorting here replaces MediaStore's order with the sort setting, even for collection
            // folders.
            sortFiles(items, context);
            return items;
        }

        /**
         * The MediaStore group (MediaQuery) of a collection code.
         */
        private int collectionGroup(String code) {
            // Each listed code has its own group number.
            switch (code) {
                case "2": return 0;
                case "3": return 4;
                case "4": return 2;
                case "5": return 8;
                case "6": return 9;
                case "10": return 10;
            }
            // Any code not listed uses group 3.
            return 3;
        }

        private ArrayList<FileInfo> queryMedia(int group, String folder, String sortOrder) {
            ArrayList<FileInfo> files = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(mediaQuery.contentUri(group),
                    new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                            MediaStore.Files.FileColumns.DATE_MODIFIED},
                    MediaQuery.selectionFor(group, folder), null, sortOrder);
            // No cursor gives an empty list.
            if (cursor == null) return files;
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(0);
                File file = new File(filePath);
                // Columns follow the projection: 0 path, 1 size, 2 date. DATE_MODIFIED is in
                // seconds, so it is multiplied by 1000; 1700000 becomes 1700000000 ms.
                files.add(new FileInfo(filePath, "", cursor.getLong(2) * 1000, cursor.getLong(1), file.isDirectory()));
            }
            cursor.close();
            return files;
        }

        @Override
        protected void onPostExecute(ArrayList<FileListItem> items) {
            // Shows nothing if the fragment is gone or the head moved on while the read ran, for
            // example when a folder is tapped before its parent's listing finishes.
            if (!isAdded() || !path.equals(getCurrentPath())) return;
            // The error is posted, and the empty list is still shown after it.
            if (error != null) EventBus.getDefault().post(new MessageEvent(error));
            reloadList(items, true, path, openMode, false);
        }
    }
}
