package fileexplorer.filemanager.filebrowser.services;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.FileOperations;
import fileexplorer.filemanager.filebrowser.utils.FileDialogs;

/**
 * Deletes files and folders for good on a worker thread. With a content resolver their rows leave
 * the media store; with rescanMedia their folders are scanned again (a deleted ".nomedia" lets the
 * gallery show the folder). Items that could not be deleted go out as "general_communications".
 */
public class FileOperationTask extends AsyncTask<ArrayList<FileInfo>, Void, ArrayList<FileInfo>> {

    private final ContentResolver resolver;
    private final Context context;
    private final boolean rescanMedia;

    public FileOperationTask(ContentResolver resolver, Context context, boolean rescanMedia) {
        this.resolver = resolver;
        this.context = context.getApplicationContext();
        this.rescanMedia = rescanMedia;
    }

    @Override
    protected ArrayList<FileInfo> doInBackground(ArrayList<FileInfo>... lists) {
        ArrayList<FileInfo> failed = new ArrayList<>();
        for (FileInfo file : lists[0]) {
            if (!FileOperations.delete(new File(file.getPath()), context)) {
                failed.add(file);
                continue;
            }
            if (resolver != null) {
                try {
                    resolver.delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{file.getPath()});
                } catch (SecurityException notListed) {
                    // a media store may refuse a delete that matches none of its rows
                }
            }
            if (rescanMedia)
                FileDialogs.scanPath(new File(file.getPath()).getParent(), context);
        }
        return failed;
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> failed) {
        if (!failed.isEmpty()) FileCopyService.reportFailed(context, failed, false);
    }
}
