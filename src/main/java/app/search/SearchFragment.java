/*
 * Searches for files on a background AsyncTask and streams matches to the host activity through
 * SearchListener. Parameters come either from fragment arguments in onCreate or from
 * setSearchParams, and both end in startSearch, which runs a new SearchTask with the stored path.
 * In doInBackground, searchBean's isMain flag and open mode decide between walking the file tree
 * (filtered by name extension or not) and querying MediaStore. Each match or result list goes
 * through publishProgress to onProgressUpdate, which forwards it to the listener. The activity and
 * listener fields that these paths read are set in onAttach and cleared in onDetach.
 */
package app.search;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.helper.MediaQuery;
import fileexplorer.filemanager.filebrowser.helper.BrowseRoot;
import fileexplorer.filemanager.filebrowser.helper.ListingHelper.PathItem;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.FileItem;

import java.io.File;
import java.util.ArrayList;

public class SearchFragment extends Fragment {

    /**
     * Sole argument handed to the task: used as the base folder path, and in some bucket modes
     * parsed as a numeric file type code.
     */
    private String path;

    /**
     * Supplies the search text (its path field), the isMain flag that selects a tree walk, and the
     * openMode that selects a filter or query.
     */
    private BrowseRoot searchBean;

    private OpenMode openMode;

    /**
     * Passed to every listFiles call during the tree walk.
     */
    private boolean rootMode;

    /**
     * Set from the context in onAttach and null after onDetach; every task callback checks it
     * before use.
     */
    private SearchListener listener;

    /**
     * Replaced on each startSearch; kept public so callers can reach the running task.
     */
    public SearchTask searchTask;

    /**
     * Null while detached; in that state the MediaStore queries return empty lists and the
     * filtered storage walk cancels the task.
     */
    MainActivity activity ;

    /**
     * AsyncTask delivers all four calls on the main thread; onSearchProgress receives a single
     * FileInfo from a tree walk or an ArrayList of FileInfo from a MediaStore query.
     */
    public interface SearchListener {

        void onSearchStarted();

        void onSearchCancelled();

        void onSearchProgress(Object progress);

        void onSearchFinished();

    }

    public interface NameFilter {
        boolean accept(String filename);
    }

    public class AcceptAllFilter implements NameFilter {
        @Override
        public boolean accept(String filename) {
            return true;
        }
    }

    /**
     * A name matches when its uppercased form ends with an uppercased entry, so "Photo.Jpeg"
     * matches "JPEG"; no dot is checked.
     */
    public class ImageFilter implements NameFilter {
        private final String[] imageExtensions =
                {"ANI", "BMP", "CAL", "FAX", "GIF", "IMG", "JBG", "JPE", "JPEG", "JPG",
                        "MAC", "PBM", "PCD", "PCX", "PCT", "PGM", "PNG", "PPM", "PSD", "RAS",
                        "TGA", "TIFF", "WMF"};
        @Override
        public boolean accept(String filename) {
            // Empty or null names are rejected before toUpperCase is called on them.
            if (TextUtils.isEmpty(filename))
                return false;

            for (String extension : imageExtensions)
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                    return true;

            return false;
        }
    }

    /**
     * The entries are lower case, but both sides are uppercased, so "clip.MP4" still matches
     * "mp4".
     */
    public class VideoFilter implements NameFilter {
        private final String[] videoExtensions =
                {"3g2","3gp","asf","asx","avi","flv","mov", "mp4", "mpg", "rm", "swf",
                        "vob", "wmv"};
        @Override
        public boolean accept(String filename) {
            if (TextUtils.isEmpty(filename))
                return false;

            for (String extension : videoExtensions)
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                    return true;

            return false;
        }
    }
    public class AudioFilter implements NameFilter {
        /**
         * Mixed-case entries work the same way because the comparison uppercases both sides.
         */
        String[] audioExtensions =
                {"AIF", "IFF", "M3U", "M4A", "MID", "MP3", "MPA",  "WAV", "WMA","OGG",
                        "gsm","dct","vox","raw","aac", "ra","ram","MIDI","PCM","AIFF","FLAC","ALAC"};

        @Override
        public boolean accept(String filename) {
            if (TextUtils.isEmpty(filename))
                return false;

            for (String extension : audioExtensions)
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                    return true;

            return false;
        }
    }

    public class ArchiveFilter implements NameFilter {
        /**
         * Read once per filter instance from MediaQuery.
         */
        String[] archiveExtensions = MediaQuery.archiveExtensions();
        @Override
        public boolean accept(String filename) {
            if (TextUtils.isEmpty(filename))
                return false;

            for (String extension : archiveExtensions)
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                    return true;

            return false;
        }
    }
    public class DocumentFilter implements NameFilter {
        String[] documentExtensions = MediaQuery.documentExtensions();
        @Override
        public boolean accept(String filename) {
            if (TextUtils.isEmpty(filename))
                return false;

            for (String extension : documentExtensions)
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                    return true;

            return false;
        }
    }

    public class ApkFilter implements NameFilter {
        /**
         * Unlike the other lists, this entry includes the dot, so a name must end in ".apk" in any
         * case.
         */
        String[] appExtension = {".apk"};
        @Override
        public boolean accept(String filename) {
            if (TextUtils.isEmpty(filename))
                return false;

            for (String extension : appExtension)
                if (filename.toUpperCase().endsWith(extension.toUpperCase()))
                    return true;

            return false;
        }
    }

    public NameFilter createFilter(String fileTypeString) {
        // Integer.parseInt throws NumberFormatException for non-numeric input; codes 0–4 and 10
        // pick a filter, any other number accepts every name.
        int fileType = Integer.parseInt(fileTypeString);
        switch (fileType) {
            case 0:
                return new ImageFilter();
            case 1:
                return new VideoFilter();
            case 2:
                return new AudioFilter();
            case 3:
                return new DocumentFilter();
            case 4:
                return new ApkFilter();
            case 10:
                return new ArchiveFilter();
            default:
                return new AcceptAllFilter();
        }
    }

    // Maps a file type code to the media type code used for MediaStore queries
    public int toFileTypeCode(String fileType) {
        // Same input codes as createFilter plus 5 and 6; for example "3" yields 4 and an unlisted
        // "7" falls to 3.
        int code = Integer.parseInt(fileType);
        int HEADER_CODE;
        switch (code) {
            case 0:
                HEADER_CODE = 5;
                break;
            case 1:
                HEADER_CODE = 1;
                break;
            case 2:
                HEADER_CODE = 0;
                break;
            case 3:
                HEADER_CODE = 4;
                break;
            case 4:
                HEADER_CODE = 2;
                break;
            case 5:
                HEADER_CODE = 8;
                break;
            case 6:
                HEADER_CODE = 9;
                break;
            case 10:
                HEADER_CODE = 10;
                break;
            default:
                HEADER_CODE = 3;
        }
        return HEADER_CODE;
    }

    /**
     * The selection has three shapes: title matching when no folder is given, every entry under
     * the folder when there is no search text, or entries under the folder whose last path segment
     * matches the text; results come newest first.
     */
    private ArrayList<FileInfo> queryMediaStore(String folderPath, String searchText) {
        // SQL expression yielding the last path segment of _data
        String bucketName = "replace(_data, rtrim(_data, replace(_data, '" + File.separator + "', '' ) ), '')";
        ArrayList<FileInfo> results = null;
        if (activity == null)
            return new ArrayList<>();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        String selection;
        String[] selectionArgs = null;
        if (TextUtils.isEmpty(folderPath))
            selection = "title LIKE  '" + MediaQuery.escapeLike(searchText);
        else if (TextUtils.isEmpty(searchText)) {
            selection = "_data LIKE ?";
            // In LIKE, % matches any run and _ exactly one character, so "/sdcard/Music" matches
            // "/sdcard/Music/a.mp3" but not the folder's own row.
            selectionArgs = new String[]{"%" + folderPath + "_%"};
        } else {
            selection = "_data LIKE ? AND " + bucketName +
                    " LIKE   '" + MediaQuery.escapeLike(searchText);
            // No leading %, so here _data must start with the folder path.
            selectionArgs = new String[]{folderPath + "_%"};
        }

        String[] projection = new String[]{
                bucketName + " AS NAME", MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED
        };

        Cursor cursor = activity.getContentResolver().query(
                filesUri, projection, selection, selectionArgs, "date_modified desc"
        );
        results = readCursor(cursor, -1, true);
        return results;
    }

    /**
     * Returns MediaStore entries of the given type whose name starts with the search text
     */
    private ArrayList<FileInfo> queryBucket(int fileType, String searchPath) {
        ArrayList<FileInfo> results = new ArrayList<>();
        if (activity == null)
            return results;
        // The content URI and selection for the given type code both come from MediaQuery.
        MediaQuery  mediaQuery  = activity.createMediaQuery();
        String bucketName = "replace(_data, rtrim(_data, replace(_data, '" + File.separator + "', '' ) ), '')";
        Cursor cursor = activity.getContentResolver().query(
                mediaQuery.contentUri(fileType),
                new String[]{
                        bucketName + " AS NAME",
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED},
                mediaQuery.pathSelection(fileType, searchPath),
                null,
                "date_modified desc");
        // A null cursor leaves the empty list, so the filter below simply yields nothing.
        if (cursor != null) {
            results = readCursor(cursor, fileType, true);
        }
        // Case-sensitive prefix test on the display name: searching "IMG" keeps "IMG_01.jpg" but
        // drops "img_01.jpg" and "Holiday IMG.jpg".
        ArrayList<FileInfo> temp = new ArrayList<>();
        for (int i = 0; i < results.size(); i++)
            if (results.get(i).getName().startsWith(searchPath))
                temp.add(results.get(i));
        results = temp;
        return results;
    }

    /**
     * The cursor must carry a NAME alias plus the data, size and date-modified columns, or
     * getColumnIndexOrThrow throws IllegalArgumentException. Each row becomes a FileInfo in FILE
     * mode, named from NAME rather than parsed from the path. The cursor is closed here, so
     * callers must not reuse it.
     */
    public ArrayList<FileInfo> readCursor(Cursor cursor, int type, boolean isExternal) {
        ArrayList<FileInfo> files = new ArrayList<>();
        if (cursor.getCount() > 0)
            if (cursor.moveToFirst()) {
                do {
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));

                    // The directory flag is read from the filesystem now, not from the MediaStore
                    // row.
                    File file = new File(filePath);
                    FileInfo hFile = new FileInfo(filePath, "", date, size, file.isDirectory());
                    hFile.setName(name);
                    hFile.setMode(OpenMode.FILE);
                    files.add(hFile);
                } while (cursor.moveToNext());
            }
        cursor.close();
        return files;
    }

    /**
     * Takes the path string as its only parameter; progress values are typed Object because they
     * may be single files or whole lists.
     */
    public class SearchTask extends AsyncTask<String, Object, Void> {

        /**
         * Depth-first walk that matches folders and files by case-insensitive substring. A
         * matching folder is published before its contents are searched. Cancellation is checked
         * before each entry and each descent, and a break abandons only the current level while
         * outer levels check again.
         */
        private void searchRecursive(FileItem baseFolder, String query) {
            if (baseFolder.isDirectory()) {
                ArrayList<FileInfo> files = baseFolder.listFiles(rootMode);
                if (!isCancelled()) {
                    for (FileInfo file : files) {
                        if (!isCancelled()) {
                            if (file.isDirectory()) {
                                if (file.getName().toLowerCase().contains(query.toLowerCase())) {
                                    publishProgress(file);
                                }
                                if (!isCancelled())
                                    searchRecursive(file, query);
                            } else {
                                if (file.getName().toLowerCase().contains(query.toLowerCase())) {
                                    publishProgress(file);
                                }
                            }
                        } else break;
                    }
                } else return;
            } else {
                // A base that is not a directory only logs its path and stops that branch.
                System.out.println(baseFolder.getPath() + "Permission Denied");
            }
        }

        /**
         * Unlike searchRecursive, directories are never published, only descended; a file needs
         * both the substring match and the filter's acceptance.
         */
        private void searchRecursiveFiltered(FileItem baseFolder, String query, NameFilter filter) {
            if (baseFolder.isDirectory()) {
                ArrayList<FileInfo> files = baseFolder.listFiles(rootMode);
                if (!isCancelled()) {
                    for (FileInfo file : files) {
                        if (!isCancelled()) {
                            if (file.isDirectory()) {
                                if (!isCancelled())
                                    searchRecursiveFiltered(file, query, filter);
                            } else {
                                if (file.getName().toLowerCase().contains(query.toLowerCase())
                                        && filter.accept(file.getName())) {
                                    publishProgress(file);
                                }
                            }
                        } else break;
                    }
                } else return;
            } else {
                System.out.println(baseFolder.getPath() + "Permission Denied");
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            String path = strings[0];
            FileItem baseFolder = new FileItem(openMode, path);
            baseFolder.setContext(getActivity());
            // isMain selects a live tree walk; otherwise results come from MediaStore in
            // publishResults.
            if (searchBean.isMain) {
                OpenMode mode = searchBean.openMode;
                // Any mode except FILE, UNKNOWN and SMB walks every storage root with a filter;
                // those three walk just the base folder without one.
                if (mode != OpenMode.FILE && mode != OpenMode.UNKNOWN && mode != OpenMode.SMB) {
                    NameFilter filter;

                    // Image and video buckets use fixed filters; any other mode expects path to be
                    // a numeric code for createFilter.
                    if (mode == OpenMode.BUCKET_IMAGE)
                        filter = new ImageFilter();
                    else if (mode == OpenMode.BUCKET_VIDEO)
                        filter = new VideoFilter();
                    else
                        filter = createFilter(strings[0]);
                    // Cancelling from inside doInBackground makes AsyncTask call onCancelled
                    // instead of onPostExecute.
                    if (activity == null) {
                        cancel(true);
                        return null;
                    }
                    // Each root is opened with the fragment's openMode, not searchBean's, and
                    // searched for searchBean's text.
                    for (PathItem item : activity.storageItems) {
                        searchRecursiveFiltered(new FileItem(openMode, item.getPath()), searchBean.path, filter);
                    }
                } else {
                    searchRecursive(baseFolder, searchBean.path);
                }
            } else
                publishResults(baseFolder, searchBean);

            return null;
        }

        /**
         * Publishes exactly one list per call. Image and video buckets use codes 5 and 1, which
         * are what toFileTypeCode returns for "0" and "1"; other non-file modes parse the base
         * path as a code, and FILE or UNKNOWN query MediaStore under that path.
         */
        public void publishResults(FileItem baseFolder, BrowseRoot searchBean) {
            String searchText = searchBean.path;
            String path = baseFolder.getPath();
            OpenMode mode = searchBean.openMode;
            if (mode != OpenMode.FILE && mode != OpenMode.UNKNOWN) {
                if (mode == OpenMode.BUCKET_IMAGE) {
                    publishProgress(queryBucket(5, searchText));
                } else if (mode == OpenMode.BUCKET_VIDEO) {
                    publishProgress(queryBucket(1, searchText));
                } else {
                    int code = toFileTypeCode(path);
                    publishProgress(queryBucket(code, searchText));
                }
            } else {
                publishProgress(queryMediaStore(path, searchText));
            }
        }

        @Override
        protected void onCancelled() {
            if (listener != null)
                listener.onSearchCancelled();
        }

        @Override
        protected void onPreExecute() {
            if (listener != null)
                listener.onSearchStarted();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (listener != null)
                listener.onSearchFinished();
        }

        /**
         * Results arriving after cancellation are dropped; only the first argument is forwarded,
         * matching the single object passed to each publishProgress call.
         */
        @Override
        public void onProgressUpdate(Object... objects) {
            if (!isCancelled())
                if (listener != null)
                    listener.onSearchProgress(objects[0]);
        }

    }

    public void startSearch() {
        // An AsyncTask instance can execute only once, so each search needs a fresh task.
        searchTask = new SearchTask();
        searchTask.execute(path);
    }

    /**
     * Overwrites the stored parameters and immediately starts a search with them.
     */
    public void setSearchParams(
            String query, BrowseRoot searchBean, OpenMode openMode,
            boolean isRootMode, boolean isRegEx, boolean matchCase) {
        this.path = query;
        this.searchBean = searchBean;
        this.openMode = openMode;
        this.rootMode = isRootMode;
        startSearch();
    }

    @Override
    public void onAttach(Context context) {
        // The context must implement SearchListener and the activity must be a MainActivity, or
        // the casts throw ClassCastException.
        super.onAttach(context);
        activity = (MainActivity) getActivity();
        this.listener = (SearchListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment, and so its running task, across configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            path = getArguments().getString("path");
            searchBean = (BrowseRoot) getArguments().getSerializable("search_bean");
            openMode = OpenMode.getOpenMode(getArguments().getInt("open_mode"));
            rootMode = getArguments().getBoolean("root_mode");
            getArguments().getBoolean("regex");
            getArguments().getBoolean("matches");
        }
        // Runs whether or not arguments were supplied, using whatever the fields hold at that
        // point.
        startSearch();
    }

    @Override
    public void onDetach() {
        // After this, a running task's callbacks reach no listener, and bucket and MediaStore
        // queries return empty lists until the fragment is attached again.
        super.onDetach();
        this.listener = null;
        activity = null;
    }
}
