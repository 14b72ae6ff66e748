package fileexplorer.filemanager.filebrowser.helper;

import fileexplorer.filemanager.filebrowser.proad.SecondaryAdManager;

/**
 * SecondaryAdCloseListener - AdClosedCallback implementation.
 */
public final class SecondaryAdCloseListener implements SecondaryAdManager.AdClosedCallback {
    /**
     * Passes a secondary ad close on to the handler, together with the item captured at
     * construction.
     */
    public final AdHelper.AdHandler handler;

    public final e.g.c.r.m.a item;

    public SecondaryAdCloseListener(AdHelper.AdHandler handler, e.g.c.r.m.a item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void onAdClosed() {
        handler.onSecondaryAdClosed(item);
    }
}
