/*
 * Lists each entry of the recycle bin folder as a row with its name and a folder or file icon
 * tinted in the theme color.
 */
package app.search;

import android.content.Context;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import app.explorer.core.ui.PageFragment;
import fileexplorer.filemanager.filebrowser.database.TinyDB;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.misc.IconBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files and folders that delete moved into the recycle bin folder (TinyDB.path).
 */
public class RecycleBinFragment extends PageFragment {

    @Override
    protected List<Row> loadRows(Context context) {
        List<Row> rows = new ArrayList<>();
        // listFiles gives null when the folder is missing or cannot be read, and the null check
        // then returns an empty list.
        File[] files = new File(TinyDB.path).listFiles();
        if (files != null) {
            // File sorts by path, and all entries share one folder, so rows come in name order.
            Arrays.sort(files);
            for (File file : files)
                rows.add(new Row(file, file.getName(), IconBuilder.createTinted(file.isDirectory()
                        ? CommunityMaterial.Icon.cmd_folder : CommunityMaterial.Icon.cmd_file, AppUtils.getThemeColor())));
        }
        return rows;
    }
}
