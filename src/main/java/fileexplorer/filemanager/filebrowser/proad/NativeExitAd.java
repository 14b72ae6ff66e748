package fileexplorer.filemanager.filebrowser.proad;

import fileexplorer.filemanager.filebrowser.activities.MainActivity;

/**
 * Stand-in for the native ad shown on exit: its loader never has an ad, so the exit press goes straight on.
 */
public class NativeExitAd {
    public static void show(MainActivity activity, AdLoader ad) {
        activity.fileNav.handleExitPress();
    }
}
