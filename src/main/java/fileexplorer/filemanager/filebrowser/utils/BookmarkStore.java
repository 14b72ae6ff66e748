package fileexplorer.filemanager.filebrowser.utils;

import android.text.TextUtils;

import fileexplorer.filemanager.filebrowser.database.SMBConnection;
import fileexplorer.filemanager.filebrowser.database.TabHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The lists the screens look things up in: servers and books ({name, path} rows), and the paths
 * of hidden files and of folders shown as grid or list. Edits that must be stored go to the
 * listener (MainActivity), which writes them to its TableStores.
 */
public class BookmarkStore {

    public static ArrayList<String[]> servers = new ArrayList<>();
    public static ArrayList<String[]> books = new ArrayList<>();
    public static ArrayList<String> hidden = new ArrayList<>();
    public static ArrayList<String> grid = new ArrayList<>();
    public static ArrayList<String> list = new ArrayList<>();
    /**
     * The storage roots the drawer lists.
     */
    public static ArrayList<String> storages = new ArrayList<>();

    private static DataChangeListener listener;

    public interface DataChangeListener {
        void onRecentCleared();

        void onRecentAdded(String query);

        void onHiddenAdded(String path);

        void onHiddenRemoved(String path);

        void onBookAdded(String[] book, boolean refreshDrawer);
    }

    public static void setListener(DataChangeListener dataChangeListener) {
        listener = dataChangeListener;
    }

    public static void clearListener() {
        listener = null;
    }

    /**
     * Empties every list (a new main screen fills them again).
     */
    public static void reset() {
        servers.clear();
        books.clear();
        hidden.clear();
        grid.clear();
        list.clear();
        storages.clear();
    }

    /**
     * Fills the servers from the saved SMB connections.
     */
    public static void load() {
        servers.clear();
        for (SMBConnection connection : new TabHandler(AppConfig.getInstance()).getSMBConnections())
            servers.add(new String[]{connection.getConName(), connection.getSmbPath()});
    }

    public static ArrayList<String[]> getServers() {
        return servers;
    }

    /**
     * Index of the server with this name and path; an empty name matches any name.
     */
    public static int indexOfServer(String[] server) {
        for (int i = 0; i < servers.size(); i++) {
            String[] row = servers.get(i);
            if ((TextUtils.isEmpty(server[0]) || row[0].equals(server[0])) && row[1].equals(server[1]))
                return i;
        }
        return -1;
    }

    public static int indexOfServerPath(String path) {
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i)[1].equals(path))
                return i;
        }
        return -1;
    }

    public static void addServer(String[] server) {
        servers.add(server);
    }

    public static void removeServer(int index) {
        servers.remove(index);
    }

    /**
     * Adds a book; the listener stores it and, when refreshDrawer is set, rebuilds the drawer.
     */
    public static void add(String[] book, boolean refreshDrawer) {
        books.add(book);
        if (listener != null)
            listener.onBookAdded(book, refreshDrawer);
    }

    /**
     * Takes the stored books as the list to look bookmarks up in, ordered by name.
     */
    public static void sortBookmarks(ArrayList<String[]> storedBooks) {
        Collections.sort(storedBooks, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        books = storedBooks;
    }

    public static int indexOfBookmark(String[] book) {
        for (int i = 0; i < books.size(); i++) {
            String[] row = books.get(i);
            if (row[0].equals(book[0]) && row[1].equals(book[1]))
                return i;
        }
        return -1;
    }

    /**
     * Index of the book whose name is book[1] and path book[0].
     */
    public static int indexOfBookmarkSwapped(String[] book) {
        return indexOfBookmark(new String[]{book[1], book[0]});
    }

    public static void saveBookmarks(ArrayList<String> storagePaths) {
        storages = storagePaths;
    }

    /**
     * The drawer has no section beyond the ones FileNavigationHelper builds, so nothing is added.
     */
    public static void addSection(List<?> drawerItems) {
    }

    /**
     * Records a hidden file.
     */
    public static void addPath(String path) {
        hidden.add(path);
        if (listener != null)
            listener.onHiddenAdded(path);
    }

    /**
     * Forgets a hidden file (it was unhidden).
     */
    public static void remove(String path) {
        hidden.remove(path);
        if (listener != null)
            listener.onHiddenRemoved(path);
    }

    public static void addRecent(String query) {
        if (listener != null)
            listener.onRecentAdded(query);
    }

    public static void clearRecent() {
        if (listener != null)
            listener.onRecentCleared();
    }

    public static void setHiddenFiles(ArrayList<String[]> rows) {
        hidden = paths(rows);
    }

    public static void setGridFiles(ArrayList<String[]> rows) {
        grid = paths(rows);
    }

    public static void setListFiles(ArrayList<String[]> rows) {
        list = paths(rows);
    }

    private static ArrayList<String> paths(ArrayList<String[]> rows) {
        ArrayList<String> paths = new ArrayList<>();
        for (String[] row : rows)
            paths.add(row[row.length - 1]);
        return paths;
    }
}
