package fileexplorer.filemanager.filebrowser.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.search.BrowserFragment;
import app.search.SearchFragment;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.BrowserActivity;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.FileItem;
import fileexplorer.filemanager.filebrowser.filesystem.FileOperations;
import fileexplorer.filemanager.filebrowser.helper.BrowseRoot;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;
import fileexplorer.filemanager.filebrowser.services.FileOperationTask;
import fileexplorer.filemanager.filebrowser.services.ProcessesFragment;

/**
 * The file operations started from MainActivity's menus, and those it runs again once a storage grant (request 42) arrives.
 */
public class FileOperationsHelper {

    private final MainActivity activity;

    /**
     * A storage was mounted or unmounted: the storage list and the drawer are read again.
     */
    public BroadcastReceiver mountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.refreshStorageList();
        }
    };

    public FileOperationsHelper(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Searches the folder shown for names containing query, replacing a running search; the
     * listing is emptied for the results, which reach MainActivity's SearchListener. An empty
     * query only ends a running search.
     */
    public void search(String query) {
        FragmentManager manager = activity.getSupportFragmentManager();
        SearchFragment running = (SearchFragment) manager.findFragmentByTag("async_helper");
        if (running != null) {
            if (running.searchTask != null) running.searchTask.cancel(true);
            manager.beginTransaction().remove(running).commitAllowingStateLoss();
        }
        if (TextUtils.isEmpty(query)) return;
        BrowserFragment browser = activity.getBrowserFragmentOrCreate();
        String path = browser.getCurrentPath();
        BrowseRoot searchBean = new BrowseRoot(query);
        searchBean.openMode = browser.getOpenMode();
        searchBean.isMain = true;
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putSerializable("search_bean", searchBean);
        args.putInt("open_mode", browser.getOpenMode().ordinal());
        args.putBoolean("root_mode", BrowserActivity.rootMode);
        browser.listHelper.searching = true;
        browser.listHelper.searchResult = new BrowseRoot(path);
        browser.updateSearchState(true);
        BookmarkStore.addRecent(query);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        // added at once, so that a search started in the same turn finds it and replaces it
        manager.beginTransaction().add(fragment, "async_helper").commitNowAllowingStateLoss();
    }

    /**
     * Asks for a name and creates a folder (type 0) or a file (type 1) in the folder shown.
     */
    public void createNew(final int type) {
        final BrowserFragment browser = activity.getBrowserFragment();
        if (browser == null) return;
        final EditText input = new EditText(activity);
        input.setHint(R.string.enter_name);
        new AlertDialog.Builder(activity)
                .setTitle(type == 0 ? R.string.menu_new_folder : R.string.menu_new_file)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString();
                        if (!FileOperations.isValidName(name)) {
                            toast(R.string.invalid_name);
                            return;
                        }
                        String dir = browser.getCurrentPath();
                        String path = (dir.endsWith("/") ? dir : dir + "/") + name + (type == 0 ? "/" : "");
                        processFileItem(new FileItem(browser.getOpenMode(), path), browser);
                    }
                })
                .show();
    }

    /**
     * Creates an empty file (MainActivity's ".nomedia").
     */
    public void createFile(FileItem file, MainActivity activity) {
        FileOperations.createFile(file, activity, BrowserActivity.rootMode, new Callback(null, false));
    }

    /**
     * Creates the item of a new-entry operation (5): a folder when its path ends with "/".
     */
    public void processFileItem(FileItem item, BrowserFragment browser) {
        boolean folder = item.getPath().endsWith("/");
        FileItem entry = new FileItem(item.getMode(), folder ? item.getPath().substring(0, item.getPath().length() - 1) : item.getPath());
        if (folder) FileOperations.createFolder(entry, activity, BrowserActivity.rootMode, new Callback(browser, true));
        else FileOperations.createFile(entry, activity, BrowserActivity.rootMode, new Callback(browser, false));
    }

    /**
     * Renames oldPath to newPath. With rescanMedia the media store learns of both names (hiding a
     * file renames it to a dot name).
     */
    public void rename(OpenMode mode, final String oldPath, final String newPath, MainActivity activity,
                       boolean rootMode, final boolean rescanMedia) {
        FileOperations.rename(new FileItem(mode, oldPath), new FileItem(mode, newPath), activity, rootMode,
                new Callback(null, false) {
                    @Override
                    public void onDone(FileItem file, boolean success) {
                        if (!success) toast(R.string.rename_failed);
                        else if (rescanMedia) {
                            FileDialogs.scanPath(oldPath, FileOperationsHelper.this.activity);
                            FileDialogs.scanPath(newPath, FileOperationsHelper.this.activity);
                        }
                    }
                });
    }

    /**
     * Extracts a zip archive into a folder beside it named after it.
     */
    public void extract(File archive) {
        File destination = extractFolder(archive);
        if (!canWrite(destination.getPath())) {
            requestAccess(6, archive.getPath(), null, null);
            return;
        }
        extract(archive, destination, null);
    }

    /**
     * Asks for the folder to extract the whole archive into, the archive's folder at first; a
     * folder that cannot be written gives the error toast.
     */
    public void extractTo(final File archive) {
        final EditText input = new EditText(activity);
        input.setText(archive.getParent());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_extract_to)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> extract(archive, new File(input.getText().toString()), null))
                .show();
    }

    /**
     * The folder beside the archive, named after it, that extracting fills.
     */
    public static File extractFolder(File archive) {
        String name = archive.getName();
        int dot = name.lastIndexOf('.');
        return new File(archive.getParentFile(), dot > 0 ? name.substring(0, dot) : name);
    }

    /**
     * Extracts the chosen entries (their paths inside the archive, or the archive path followed by
     * them; all when entries is null) of the archive into the folder destination.
     */
    public void processEntries(OpenMode mode, String archive, String destination, MainActivity activity,
                               ArrayList<FileInfo> entries) {
        ArrayList<String> names = null;
        if (entries != null) {
            names = new ArrayList<>();
            for (FileInfo entry : entries) {
                String path = entry.getPath();
                names.add(path.startsWith(archive + "/") ? path.substring(archive.length() + 1) : path);
            }
        }
        if (!canWrite(destination)) {
            requestAccess(9, archive, destination, entries);
            return;
        }
        extract(new File(archive), new File(destination), names);
    }

    private void extract(final File archive, final File destination, final ArrayList<String> names) {
        runArchive(R.string.operation_extract, 3, destination, context -> FileOperations.unzip(archive, destination, names, context));
    }

    private interface ArchiveWork {
        void run(Context context) throws IOException;
    }

    /**
     * Runs work on a worker thread, reporting as FileCopyService does (operation code), then reloads the listing.
     */
    private void runArchive(final int title, final int code, final File target, final ArchiveWork work) {
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ProcessesFragment.Operation progress = ProcessesFragment.start(
                        context.getString(title, target.getPath()), 1);
                FileCopyService.report(context, 9, code, target.getPath(), null);
                try {
                    work.run(context);
                    FileCopyService.report(context, 100, code, target.getPath(), null);
                } catch (IOException e) {
                    FileCopyService.report(context, -1, code, target.getPath(), e.toString());
                }
                progress.done = 1;
                ProcessesFragment.finish(progress);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                refreshBrowser();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Compresses the files into the zip archive target (operation 7).
     */
    public void processTarget(final File target, ArrayList<FileInfo> files) {
        final ArrayList<File> sources = new ArrayList<>();
        for (FileInfo item : files) sources.add(new File(item.getPath()));
        runArchive(R.string.operation_compress, 4, target, context -> FileOperations.zip(sources, target, context));
    }

    /**
     * Deletes the files for good and reloads the listing (operation 3).
     */
    public void processFiles(ArrayList<FileInfo> files, final BrowserFragment browser) {
        new FileOperationTask(activity.getContentResolver(), activity, false) {
            @Override
            protected void onPostExecute(ArrayList<FileInfo> failed) {
                super.onPostExecute(failed);
                if (browser != null) browser.refresh();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files);
    }

    /**
     * Lists the items a copy or move could not do.
     */
    public void showFailedOperations(ArrayList failedOps, boolean move, MainActivity activity) {
        StringBuilder message = new StringBuilder();
        for (Object item : failedOps) message.append(((FileItem) item).getPath()).append('\n');
        new AlertDialog.Builder(activity)
                .setTitle(move ? R.string.failed_move : R.string.failed_copy)
                .setMessage(message.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * An SMB address as shown: without the user name and password.
     */
    public String parseSmbPath(String path) {
        int at = path.indexOf('@');
        if (!path.startsWith("smb://") || at < 0) return path;
        return "smb://" + path.substring(at + 1);
    }

    /**
     * The name of a collection listing (its path is a code), or the path itself.
     */
    public String getCustomPathName(String path) {
        switch (path) {
            case "0":
            case "101":
                return activity.getString(R.string.images);
            case "1":
            case "102":
                return activity.getString(R.string.videos);
            case "2":
                return activity.getString(R.string.audio);
            case "3":
                return activity.getString(R.string.documents);
            case "4":
                return activity.getString(R.string.apks);
            case "5":
                return activity.getString(R.string.quick);
            case "6":
                return activity.getString(R.string.recent);
            case "10":
                return activity.getString(R.string.compressed);
            case "11":
                return activity.getString(R.string.hidden_cabinet);
            default:
                return path;
        }
    }

    /**
     * Whether path can be written, with java.io or through a storage-access grant.
     */
    public boolean canWrite(String path) {
        return FileOperations.isWritable(new File(path)) || FileOperations.hasGrant(path, activity);
    }

    /**
     * Stores the operation on the activity and asks the user for the storage tree (request 42);
     * MainActivity runs the operation again when the grant arrives.
     */
    public void requestAccess(int operation, String primaryPath, String secondaryPath, ArrayList<FileInfo> files) {
        activity.operation = operation;
        activity.primaryPath = primaryPath;
        activity.secondaryPath = secondaryPath;
        activity.operationFiles = files;
        activity.setOperationList(files);
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
    }

    private void refreshBrowser() {
        BrowserFragment browser = activity.getBrowserFragment();
        if (browser != null) browser.refresh();
    }

    private void toast(int message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Messages for a refused name or a taken one, the grant request, and a reload when done.
     */
    private class Callback implements FileOperations.Callback {
        private final BrowserFragment browser;
        private final boolean folder;

        Callback(BrowserFragment browser, boolean folder) {
            this.browser = browser;
            this.folder = folder;
        }

        @Override
        public void onExists(FileItem file) {
            toast(R.string.already_exists);
        }

        @Override
        public void onAccessRequired(FileItem file, FileItem target) {
            requestAccess(4, file.getPath(), target.getPath(), null);
        }

        @Override
        public void onAccessRequired(FileItem file) {
            requestAccess(5, folder ? file.getPath() + "/" : file.getPath(), null, null);
        }

        @Override
        public void onDone(FileItem file, boolean success) {
            if (!success) toast(R.string.create_failed);
            else if (browser != null) browser.refresh();
        }

        @Override
        public void onInvalidName(FileItem file) {
            toast(R.string.invalid_name);
        }
    }
}
