package fileexplorer.filemanager.filebrowser.proad;

import android.content.Context;

/**
 * Stand-in for an interstitial ad: no ad ever loads, so isLoaded() is false and show() goes straight on to what
 * follows the ad.
 */
public class AdInterstitial {
    public void load(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Runnable onClosed) {
        onClosed.run();
    }
}
