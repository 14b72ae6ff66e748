package fileexplorer.filemanager.filebrowser.helper;

/**
 * Escapes a path for a SQL LIKE pattern whose escape character is '/'.
 */
class PathEscape {

    /**
     * Puts '/' before each LIKE wildcard ('%', '_') and before '/' itself.
     */
    static String escape(String path) {
        StringBuilder sb = new StringBuilder(path.length());
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '%' || c == '_' || c == '/') sb.append('/');
            sb.append(c);
        }
        return sb.toString();
    }
}
