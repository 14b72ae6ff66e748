package fileexplorer.filemanager.filebrowser.proad;

import android.content.Context;

/**
 * Stand-in for the ad network's tracker: there is no ad network in this build, so nothing is tracked.
 */
public class AdTracker {
    public AdTracker(Context context) {
    }
}
