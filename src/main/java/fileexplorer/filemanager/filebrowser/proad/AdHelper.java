package fileexplorer.filemanager.filebrowser.proad;

import android.content.Context;

/**
 * Stand-in for the ad network's helper: there is no ad network in this build, so it holds nothing and no ad loads.
 */
public class AdHelper {
    public AdHelper(Context context) {
    }
}
