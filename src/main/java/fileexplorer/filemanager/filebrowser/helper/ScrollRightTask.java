/*
 * Scrolls the parent task's view fully to its right edge; 66 is View.FOCUS_RIGHT, run on the
 * handler's thread.
 */
package fileexplorer.filemanager.filebrowser.helper;

class ScrollRightTask implements Runnable {
    final DelayedScrollTask parentTask;

    ScrollRightTask(DelayedScrollTask delayedScrollTask) {
        this.parentTask = delayedScrollTask;
    }

    @Override
    public void run() {
        this.parentTask.scrollView.fullScroll(66);
    }
}
