package fileexplorer.filemanager.filebrowser.proad;

import fileexplorer.filemanager.filebrowser.activities.MainActivity;

/**
 * Stand-in for the interstitial shown on exit: no ad ever loads, so the exit press goes straight on.
 */
public class InterstitialExitAd {
    public static void show(final MainActivity activity, AdInterstitial ad) {
        ad.show(new Runnable() {
            @Override
            public void run() {
                activity.fileNav.handleExitPress();
            }
        });
    }
}
