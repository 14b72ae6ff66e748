package fileexplorer.filemanager.filebrowser.services.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.search.BrowserFragment;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * Moves the files into the folder given to execute (a local path or "otg:/...") on a worker
 * thread, reporting as FileCopyService does, then reloads the listing.
 */
public class MoveFilesTask extends AsyncTask<String, Void, Void> {

    private final ArrayList<FileInfo> files;
    private final BrowserFragment browser;
    private final Context context;

    public MoveFilesTask(ArrayList<FileInfo> files, BrowserFragment browser, Context context, OpenMode openMode) {
        this.files = files;
        this.browser = browser;
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(String... targets) {
        FileCopyService.transfer(context, files, targets[0], true, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (browser != null) browser.refresh();
    }
}
