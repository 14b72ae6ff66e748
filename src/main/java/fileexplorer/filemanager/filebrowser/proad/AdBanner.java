package fileexplorer.filemanager.filebrowser.proad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the banner ad: no ad ever loads, so load() keeps the banner area hidden.
 */
public class AdBanner {
    private LinearLayout adView;
    private RelativeLayout adHeader;

    public AdBanner(Activity activity, LinearLayout adView, RelativeLayout adHeader) {
        this.adView = adView;
        this.adHeader = adHeader;
    }

    public void load() {
        if (adView != null) adView.setVisibility(View.GONE);
        if (adHeader != null) adHeader.setVisibility(View.GONE);
    }

    public void destroy() {
        adView = null;
        adHeader = null;
    }
}
