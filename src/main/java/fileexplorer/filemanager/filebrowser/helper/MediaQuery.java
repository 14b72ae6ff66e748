/*
 * Builds MediaStore selection strings, content URIs and a sort order for numbered media groups,
 * and totals installed app sizes. selectionFor and pathSelection choose a filter by group code,
 * and contentUri chooses the table that filter runs against. Extension and mime-type lists become
 * OR chains of LIKE clauses on _data, optionally narrowed to a directory prefix. The task
 * continuation sums APK sizes into the static appStats, replacing the previous totals each time it
 * runs.
 */
package fileexplorer.filemanager.filebrowser.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

/**
 * Constructs queries to get various interesting subsets of media data.
 */
public class MediaQuery {

  /**
   * Shared by all instances and overwritten with a fresh AppSizeStats on every run of task.
   */
  static AppSizeStats appStats;
    private Context context;

    public MediaQuery(Context context) {
        this.context = context;
    }

    /**
     * Returns text that continues a SQL string literal the caller has already opened: "%", the
     * path, "%", the closing quote, and an ESCAPE '/' clause when PathEscape lengthened the path.
     * An empty path yields "%%'", matching anything.
     */
    static public String escapeLike(String path) {
        String esc = "";
        if (!TextUtils.isEmpty(path)) {
            String result = PathEscape.escape(path);
            if (result.length() > path.length()) {
                esc = "  escape '/' ";
            }
            path = result;
        }
        return "%" + path + "%'" + esc;
    }


    public static String[] archiveExtensions(){
    return new String[]{
        ".7z",
            ".arj",
            ".deb",
            ".pkg",
            ".rar",
            ".rpm",
            ".tar.gz",
            ".z",
            ".zip"};
    }

    /**
     * The list already ends with .zip, yet the fixed final zip term is still needed because every
     * loop pass appends a trailing " OR ". The result has the shape ((_data LIKE '%.7z') OR ... OR
     * (_data LIKE '%.zip')). A non-null dir adds a prefix match on _data, inserted as given.
     */
    static private String archiveWhere(String dir) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (String ext : archiveExtensions()) {
            sb.append("(_data LIKE '%" + ext + "') OR ");
        }
                sb.append("(_data LIKE '%.zip')")
                .append(")");
        if (dir != null) {
        sb.append(" AND (_data LIKE '" + dir + "%')");
        }
        return sb.toString();
    }

    public static String[] documentExtensions(){
    return new String[]{
        ".pdf",
            // text
            ".xml", ".html",
            ".asm", ".cv_doc_menu/x-asm",
            ".def",
            ".in",
            ".rc",
            ".list",
            ".log",
            ".pl",
            ".prop",
            ".properties",
            ".rc",
            // word
            ".doc",
            ".docx",
            ".msg",
            ".odt",
            ".pages",
            ".rtf",
            ".txt",
            ".wpd",
            ".wps",
            ".ppt",
            ".pptx",
            ".xlsx",
            ".CSV", "oxps", "epub", "pages", "xps", "TEX", "cv_doc_menu", ".xlsx" };
    }
    /**
     * Same shape as archiveWhere, but the OR chain first tests mime_type against StorageUtils'
     * document types and then tests the extensions, closed by a fixed xlsx term.
     */
    static private String documentWhere( String dir) {
        StringBuilder sb = new StringBuilder();
        List<String> mimeTypes = StorageUtils.getDocumentMimeTypes();
      sb.append("(");
      for (String mime : mimeTypes) {
      sb.append("(mime_type=='" + mime + "') OR ");
      }
          for (String ext : documentExtensions()) {
        sb.append("(_data LIKE '%" + ext + "') OR ");
      }
                      sb.append("(_data LIKE '%.xlsx')")
                      .append(")");
        if (dir != null) {
        sb.append(" AND (_data LIKE '" + dir + "%')");
        }
        return sb.toString();
    }

    /**
     * Joins the external storage root and the standard Downloads directory name with "/".
     */
    static public String downloadsPath() {
       String base = Environment.getExternalStorageDirectory() + "/";
       return base + Environment.DIRECTORY_DOWNLOADS;
    }

    /**
     * A null con gives an empty string for the plain media groups, meaning no directory filter.
     * Group 9 returns null, and any unlisted group returns an empty string.
     */
    static public String selectionFor(int group, String con) {
        switch (group) {
        case 7: {
            // downloads
            return "_data LIKE '" + downloadsPath() + "%'";
        }
        case 5: {
            // images
            return con != null? "_data LIKE '" + con + "%'" : "";
        }
        case 1: {
            // video
            return con != null? "_data LIKE '" + con + "%'" : "";
        }
        case 2: {
            return con == null? "_data LIKE '%.apk'" : "_data LIKE '" + con + "%.apk'";
        }
        case 4: {
            return documentWhere(con);
        }
        case 9: {
            return null;
        }
        case 10: {
            return archiveWhere(con);
        }
        case 0: {
            // audio
            return con != null? "_data LIKE '" + con + "%'" : "";
        }
        }
        return "";
    }

    /**
     * Groups filtered by extension or mime type query the generic Files table, as does any
     * unlisted group; groups 5, 1 and 0 use their own media tables.
     */
    public Uri contentUri(int group) {
        switch (group) {
        case 2:
        case 3:
        case 4:
        case 10: return MediaStore.Files.getContentUri("external");
        case 5: return MediaStore.Images.Media.getContentUri("external");
        case 1: return MediaStore.Video.Media.getContentUri("external");
        case 0: return MediaStore.Audio.Media.getContentUri("external");
        }
        return MediaStore.Files.getContentUri("external");
    }

    public String pathSelection (int group, String currentPath) {
        // Yields only the file name. rtrim strips from the right every character that is not the
        // separator, leaving the directory part, and replace then deletes that part. Example:
        // "/sdcard/Music/song.mp3" becomes "song.mp3", so currentPath is matched as a substring of
        // the name.
        String conditionColumn =
            "replace(_data, rtrim(_data, replace(_data, '" + File.separator + "', '' ) ), '')";
        String conditionBegin = conditionColumn + " LIKE   '" + escapeLike(currentPath);
        switch (group) {
        case 10:
            return "(" + archiveWhere(null) + ")"  +  " AND (" + conditionBegin + ")";
        case 4:
            return "(" + documentWhere(null) + ")"  +  " AND (" + conditionBegin + ")";
        case 2:
            return "("  + "_data LIKE '%.apk'" + ")"  +  " AND (" + conditionBegin + ")";
        }
        return conditionBegin;
    }
    
    /**
     * The limit is appended inside the order clause, so a query returns at most the 100 most
     * recently modified rows.
     */
    public String sortOrder() {
        return "date_modified DESC limit 100";
    }
    
    /**
     * Adds the size of each app's sourceDir file to the total and to either the system or the user
     * bucket, depending on FLAG_SYSTEM; counts are kept per bucket.
     */
    Continuation<List<ApplicationInfo>, AppSizeStats> task =
        new Continuation<List<ApplicationInfo>, AppSizeStats>() {
      @Override
      public AppSizeStats then(Task<List<ApplicationInfo>> x) {
          List<ApplicationInfo> pkgs = x.getResult();
          appStats = new AppSizeStats();
          for (ApplicationInfo pk : pkgs) {
              File source = new File(pk.sourceDir);
              appStats.total += source.length();
            if ((pk.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
              appStats.systemSize += source.length();
            appStats.systemCount += 1;
            } else {
              appStats.userSize += source.length();
            appStats.userCount += 1;
            }
        }
          return appStats;
      }
    };

    /**
     * Sizes are byte sums of the APK files; counts are numbers of packages.
     */
    static class AppSizeStats {
        long total;
        long userSize;
        long systemSize;
        int userCount;
        int systemCount;
        AppSizeStats() {
            total = 0;
            userSize = 0;
            systemSize = 0;
            userCount = 0;
            systemCount = 0;
        }
    }    
}
