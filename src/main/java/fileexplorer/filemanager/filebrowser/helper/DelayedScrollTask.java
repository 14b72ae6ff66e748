/*
 * Waits 100 ms on a background thread, then posts a ScrollRightTask to the handler so the scroll
 * itself runs on the handler's thread; an interrupted sleep just posts early.
 */
package fileexplorer.filemanager.filebrowser.helper;

import android.os.Handler;
import android.widget.HorizontalScrollView;

class DelayedScrollTask implements Runnable {

    final Handler handler;

    final HorizontalScrollView scrollView;

    DelayedScrollTask(FileNavigationHelper fileNavigationHelper, Handler handler, HorizontalScrollView horizontalScrollView) {
        this.handler = handler;
        this.scrollView = horizontalScrollView;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException unused) {
        }
        this.handler.post(new ScrollRightTask(this));
    }
}
