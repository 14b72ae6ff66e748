package fileexplorer.filemanager.filebrowser.proad;

import android.content.Context;

/**
 * Stand-in for the native (exit) ad loader: no ad ever loads, so getAd() stays null and the exit path goes straight on.
 */
public class AdLoader {
    public void load(Context context) {
    }

    public Object getAd() {
        return null;
    }

    public void destroy() {
    }
}
