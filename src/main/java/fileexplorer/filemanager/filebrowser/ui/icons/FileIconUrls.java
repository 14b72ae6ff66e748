package fileexplorer.filemanager.filebrowser.ui.icons;

import java.util.HashMap;
import java.util.Locale;

/**
 * Where the icon of a kind of file is found: the name of its icon in the app's icon font
 * (CommunityMaterial), by the file name's extension.
 */
public class FileIconUrls {

    private static final HashMap<String, String> ICONS = new HashMap<>();

    static {
        put("cmd_file_pdf", "pdf");
        put("cmd_file_word", "doc", "docx", "odt", "rtf");
        put("cmd_file_excel", "xls", "xlsx", "ods", "csv");
        put("cmd_file_powerpoint", "ppt", "pptx", "odp");
        put("cmd_file_document", "txt", "log", "md");
        put("cmd_file_xml", "xml", "html", "htm");
        put("cmd_file_music", "mp3", "wav", "ogg", "flac", "m4a", "aac");
        put("cmd_zip_box", "zip", "rar", "7z", "tar", "gz", "jar");
        put("cmd_android", "apk");
    }

    private static void put(String icon, String... extensions) {
        for (String extension : extensions) ICONS.put(extension, icon);
    }

    /**
     * The icon's name for the file's kind, "" when the extension is not known.
     */
    public static String getIconUrl(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) return "";
        String icon = ICONS.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
        return icon == null ? "" : icon;
    }
}
