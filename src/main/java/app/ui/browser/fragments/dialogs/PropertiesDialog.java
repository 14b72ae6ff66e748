/*
 * Shows an alert with a file's name, path, size and last change, taking a local file's size and
 * date from disk rather than from the entry.
 */
package app.ui.browser.fragments.dialogs;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Date;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.filesystem.BaseFile;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;

/**
 * Shows a file's properties: its name, path, size and last change.
 */
public class PropertiesDialog {

    public static void show(Context context, BaseFile file) {
        long size = file.getSize();
        long modified = file.getLastModified();
        if (file.getMode() == OpenMode.FILE) {
            // A local file is read again: the entry may have been made from its path alone.
            File local = new File(file.getPath());
            // A folder gets size 0, as File.length has no defined value for directories.
            size = local.isDirectory() ? 0 : local.length();
            modified = local.lastModified();
        }
        // The dash is chosen from the entry's own folder flag, not from the local re-read.
        String sizeText = file.isDirectory() ? "-" : Formatter.formatFileSize(context, size);
        // Date and time use the device's own formats, joined by a space.
        String dateText = DateFormat.getDateFormat(context).format(new Date(modified)) + " "
                + DateFormat.getTimeFormat(context).format(new Date(modified));
        new AlertDialog.Builder(context)
                .setTitle(file.getName())
                .setMessage(context.getString(R.string.properties_text, file.getPath(), sizeText, dateText))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
