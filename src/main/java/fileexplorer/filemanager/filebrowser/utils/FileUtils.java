package fileexplorer.filemanager.filebrowser.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import app.search.BrowserFragment;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.BrowserActivity;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.database.TinyDB;
import fileexplorer.filemanager.filebrowser.filesystem.BaseFile;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;
import fileexplorer.filemanager.filebrowser.services.tasks.PasteTask;
import fileexplorer.filemanager.filebrowser.ui.FileListItem;

/**
 * Hands files to other apps (open with, share) and deletes listed items, into the recycle bin
 * folder (TinyDB.path) or for good. Files go out through the app's FileProvider.
 */
public class FileUtils {

    public static final String AUTHORITY = "fileexplorer.filemanager.filebrowser.fileprovider";

    /**
     * A VIEW intent for the file with its MIME type (any type when unknown), readable by the app
     * that takes it.
     */
    static Intent viewIntent(File file, Context context) {
        String mime = FileCopyService.getMimeType(file.getPath());
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, file), mime == null ? "*/*" : mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Lets the user choose the app that opens the file.
     */
    public void openWith(File file, Context context) {
        launch(context, Intent.createChooser(viewIntent(file, context), context.getString(R.string.open_with))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Starts the intent; without an app for it the user is told so.
     */
    public static void launch(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares one file (SEND) or several (SEND_MULTIPLE) with an app the user chooses.
     */
    public void shareFiles(ArrayList<File> files, Activity activity) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) uris.add(FileProvider.getUriForFile(activity, AUTHORITY, file));
        Intent intent = new Intent(files.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        String mime = files.size() == 1 ? FileCopyService.getMimeType(files.get(0).getPath()) : null;
        intent.setType(mime == null ? "*/*" : mime);
        if (files.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launch(activity, Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    /**
     * Deletes the items at positions of the listing: with toRecycleBin they are moved into the
     * recycle bin folder (keeping both where a name is taken there), else, or when they already
     * lie in it, deleted for good. Then the listing is reloaded.
     */
    public void deleteFiles(ArrayList<FileListItem> items, BrowserFragment browser, ArrayList<Integer> positions,
                            OpenMode openMode, boolean toRecycleBin) {
        MainActivity activity = browser.mainActivity;
        ArrayList<FileInfo> files = new ArrayList<>();
        boolean inRecycleBin = false;
        for (int position : positions) {
            BaseFile file = items.get(position).getFile();
            files.add(file instanceof FileInfo ? (FileInfo) file : new FileInfo(file.getPath()));
            inRecycleBin |= (file.getPath() + "/").startsWith(TinyDB.path + "/");
        }
        if (toRecycleBin && !inRecycleBin) {
            new PasteTask(browser, TinyDB.path, Boolean.TRUE, activity, BrowserActivity.rootMode, true)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files);
        } else if (!activity.fileOps.canWrite(files.get(0).getPath())) {
            activity.fileOps.requestAccess(0, new File(files.get(0).getPath()).getParent(), null, files);
        } else {
            activity.fileOps.processFiles(files, browser);
        }
    }
}
