package fileexplorer.filemanager.filebrowser.proad;

import android.content.Context;

/**
 * Stand-in for an interstitial ad: no ad ever loads, so isLoaded() is false and show() goes straight on to what
 * follows the ad.
 */
public class AdInterstitial {
    private boolean loaded;

    public void load(Context context) {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Runnable onClosed) {
        onClosed.run();
    }
}
