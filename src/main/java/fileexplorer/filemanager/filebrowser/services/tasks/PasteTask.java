/*
 * Pastes a list of items into a folder with an AsyncTask. The worker creates the folder, asks the
 * activity's fileOps whether it can write there, and only then calls FileCopyService.transfer with
 * the move and keepBoth flags. onPostExecute then either asks fileOps for access, passing the same
 * files back, or reloads the listing.
 */
package fileexplorer.filemanager.filebrowser.services.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import app.search.BrowserFragment;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.database.TinyDB;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;

/**
 * Pastes the copied or cut (move) files into target on a worker thread, then reloads the listing.
 */
public class PasteTask extends AsyncTask<ArrayList<FileInfo>, Void, Boolean> {

    private final BrowserFragment browser;
    private final String target;
    private final boolean move;
    private final MainActivity activity;
    private final boolean keepBoth;
    private final Context context;
    /**
     * Set in doInBackground so that onPostExecute can hand the same items to requestAccess.
     */
    private ArrayList<FileInfo> files;

    public PasteTask(BrowserFragment browser, String target, Boolean move, MainActivity activity,
                     boolean rootMode, boolean keepBoth) {
        this.browser = browser;
        this.target = target;
        this.move = move;
        this.activity = activity;
        this.keepBoth = keepBoth;
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(ArrayList<FileInfo>... lists) {
        files = lists[0];
        // The result of mkdirs is ignored; the write check below decides.
        new File(target).mkdirs();
        // The check asks about a child path named "x" inside the target.
        if (!activity.fileOps.canWrite(new File(target, "x").getPath())) return false;
        FileCopyService.transfer(context, files, target, move, keepBoth);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // Request code 1 for a copy, 8 for a move into TinyDB.path, 2 for any other move.
        if (!done)
            activity.fileOps.requestAccess(!move ? 1 : target.equals(TinyDB.path) ? 8 : 2, target, null, files);
        else if (browser != null) browser.refresh();
    }
}
