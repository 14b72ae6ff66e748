package fileexplorer.filemanager.filebrowser.ui.icons;

import java.util.Locale;

/**
 * Which files IconLoader can make a picture of: an APK shows its app's icon.
 */
public class ThumbnailSupport {

    public static boolean isSupported(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".apk");
    }
}
