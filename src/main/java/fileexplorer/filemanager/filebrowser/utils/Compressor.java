/*
 * Turns the chosen items into FileInfo objects and asks for an archive name, prefilled from the
 * first item. On OK it checks the name and refuses an existing target. It then hands the target
 * and items to the activity's fileOps: processTarget when the target is writable, or requestAccess
 * when it is not.
 */
package fileexplorer.filemanager.filebrowser.utils;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.FileItem;
import fileexplorer.filemanager.filebrowser.filesystem.FileOperations;

/**
 * Compresses files and folders into a zip archive of the folder shown (the item menu's compress).
 */
public class Compressor {

    /**
     * Asks for the archive name (".zip" is added when missing) and compresses files, the file
     * model items of the list, into destFolder.
     */
    public void compress(final MainActivity activity, final ArrayList files, final String destFolder) {
        // Each element must be a FileInfo, which is kept, or a FileItem, which is rebuilt from its
        // path.
        final ArrayList<FileInfo> items = new ArrayList<>();
        for (Object file : files)
            items.add(file instanceof FileInfo ? (FileInfo) file : new FileInfo(((FileItem) file).getPath()));
        final EditText input = new EditText(activity);
        // E.g. a first item named "photos" prefills "photos.zip".
        input.setText(items.get(0).getName() + ".zip");
        new AlertDialog.Builder(activity)
                .setTitle(R.string.archive_name)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString();
                        if (!FileOperations.isValidName(name)) {
                            Toast.makeText(activity, R.string.invalid_name, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The suffix test ignores case: "Backup.ZIP" stays as typed, while
                        // "backup" becomes "backup.zip".
                        File target = new File(destFolder, name.toLowerCase().endsWith(".zip") ? name : name + ".zip");
                        // An existing file is never overwritten; the dialog has already closed, so
                        // the user must start again.
                        if (target.exists()) {
                            Toast.makeText(activity, R.string.already_exists, Toast.LENGTH_SHORT).show();
                        } else if (!activity.fileOps.canWrite(target.getPath())) {
                            // Instead of compressing now, this passes requestAccess the target
                            // path and the same items.
                            activity.fileOps.requestAccess(7, target.getPath(), null, items);
                        } else {
                            activity.fileOps.processTarget(target, items);
                        }
                    }
                })
                .show();
    }
}
