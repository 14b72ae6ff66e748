/*
 * Bridges the secondary ad manager's close callback to an AdHandler: when the ad closes,
 * onSecondaryAdClosed receives the drawer item captured at construction, so one handler can serve
 * many items.
 */
package fileexplorer.filemanager.filebrowser.helper;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import fileexplorer.filemanager.filebrowser.proad.SecondaryAdManager;

/**
 * SecondaryAdCloseListener - AdClosedCallback implementation.
 */
public final class SecondaryAdCloseListener implements SecondaryAdManager.AdClosedCallback {
    public final AdHelper.AdHandler handler;

    public final IDrawerItem item;

    public SecondaryAdCloseListener(AdHelper.AdHandler handler, IDrawerItem item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void onAdClosed() {
        handler.onSecondaryAdClosed(item);
    }
}
