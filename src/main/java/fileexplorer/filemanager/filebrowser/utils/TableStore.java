package fileexplorer.filemanager.filebrowser.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * A small SQLite database of named tables. A table of kind 0 holds paths, one of kind 1 holds
 * name/path pairs. Table names are the app's own constants; values always go in as parameters.
 */
public class TableStore extends SQLiteOpenHelper {

    public TableStore(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addTable(String table, int kind) {
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table
                + (kind == 1 ? " (name TEXT, path TEXT)" : " (path TEXT)"));
    }

    /**
     * The "books" defaults are the standard folders of the primary storage.
     */
    public void addDefaults(String table) {
        String root = Environment.getExternalStorageDirectory().getPath();
        String[] folders = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS,
                Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PICTURES};
        for (String folder : folders)
            addEntry(folder, new File(root, folder).getPath(), table, 1);
    }

    /**
     * name is ignored for a table of kind 0.
     */
    public void addEntry(String name, String path, String table, int kind) {
        ContentValues values = new ContentValues();
        if (kind == 1)
            values.put("name", name);
        values.put("path", path);
        getWritableDatabase().insert(table, null, values);
    }

    public void removeEntry(String name, String path, String table) {
        getWritableDatabase().delete(table, "name = ? AND path = ?", new String[]{name, path});
    }

    public void removePath(String path, String table) {
        getWritableDatabase().delete(table, "path = ?", new String[]{path});
    }

    /**
     * Renames the row (name, path) of a kind 1 table to (newName, newPath).
     */
    public void update(String path, String name, String newName, String newPath, String table) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        values.put("path", newPath);
        getWritableDatabase().update(table, values, "name = ? AND path = ?", new String[]{name, path});
    }

    /**
     * Rows in insertion order: {path} for kind 0, {name, path} for kind 1.
     */
    public ArrayList<String[]> getList(String table) {
        ArrayList<String[]> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = cursor.getString(i);
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public void clearTable(String table) {
        getWritableDatabase().delete(table, null, null);
    }
}
