package fileexplorer.filemanager.filebrowser.helper;

import fileexplorer.filemanager.filebrowser.proad.PrimaryAdManager;

/**
 * PrimaryAdCloseListener - AdClosedListener implementation.
 */
public final class PrimaryAdCloseListener implements PrimaryAdManager.AdClosedListener {
    /**
     * Passes a primary ad close on to the handler, together with the item captured when the
     * listener was built.
     */
    public final AdHelper.AdHandler handler;

    public final e.g.c.r.m.a item;

    public PrimaryAdCloseListener(AdHelper.AdHandler handler, e.g.c.r.m.a item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void onAdClosed() {
        handler.onPrimaryAdClosed(item);
    }
}
