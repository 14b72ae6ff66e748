/*
 * Bridges the primary ad manager's close notification to an AdHandler: when the ad closes,
 * onPrimaryAdClosed receives the drawer item captured at construction, so one handler can serve
 * many items.
 */
package fileexplorer.filemanager.filebrowser.helper;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import fileexplorer.filemanager.filebrowser.proad.PrimaryAdManager;

/**
 * PrimaryAdCloseListener - AdClosedListener implementation.
 */
public final class PrimaryAdCloseListener implements PrimaryAdManager.AdClosedListener {
    public final AdHelper.AdHandler handler;

    public final IDrawerItem item;

    public PrimaryAdCloseListener(AdHelper.AdHandler handler, IDrawerItem item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void onAdClosed() {
        handler.onPrimaryAdClosed(item);
    }
}
