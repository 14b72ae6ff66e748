/*
 * Stores SMB connections in one SQLite table in "explorer.db", keyed by server address, and maps
 * rows back to SMBConnection objects. Writes and deletes match rows on the address, the same way
 * SMBConnection.equals compares connections. Every read goes through query, which returns rows in
 * rowid order.
 */
package fileexplorer.filemanager.filebrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved SMB connections, one row per server address.
 */
public class TabHandler extends SQLiteOpenHelper {

    private static final String TABLE = "smb_connections";

    public TabHandler(Context context) {
        super(context, "explorer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ip is the primary key, so at most one row exists per address.
        db.execSQL("CREATE TABLE " + TABLE + " (ip TEXT PRIMARY KEY, name TEXT, username TEXT,"
                + " pwd TEXT, domain TEXT, fav INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the connection, or replaces the saved one with the same address.
     */
    public void addEditSMBConnection(SMBConnection connection) {
        ContentValues values = new ContentValues();
        values.put("ip", connection.getIpAddr());
        values.put("name", connection.getConName());
        values.put("username", connection.getUsername());
        values.put("pwd", connection.getPwd());
        values.put("domain", connection.getDomain());
        values.put("fav", connection.isFav() ? 1 : 0);
        // CONFLICT_REPLACE deletes the row with the same ip and inserts a new one, so an edited
        // connection gets a new rowid and usually moves to the end of the list.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteSMBConnection(SMBConnection connection) {
        getWritableDatabase().delete(TABLE, "ip = ?", new String[]{connection.getIpAddr()});
    }

    public List<SMBConnection> getSMBConnections() {
        return query(null, null);
    }

    /**
     * null when no connection to this address is saved.
     */
    public SMBConnection getSMBConnectionByIp(String ip) {
        List<SMBConnection> found = query("ip = ?", new String[]{ip});
        return found.isEmpty() ? null : found.get(0);
    }

    private List<SMBConnection> query(String selection, String[] args) {
        List<SMBConnection> connections = new ArrayList<>();
        // The projection order must match the indices read below, which follow the SMBConnection
        // constructor: name, ip, domain, username, pwd, fav.
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"name", "ip", "domain", "username", "pwd", "fav"}, selection, args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                connections.add(new SMBConnection(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getInt(5) == 1));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return connections;
    }
}
