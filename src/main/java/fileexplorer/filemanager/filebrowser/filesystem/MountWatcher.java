package fileexplorer.filemanager.filebrowser.filesystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;

import fileexplorer.filemanager.filebrowser.activities.MainActivity;

/**
 * Watches storage being mounted and unmounted for MainActivity. A change seen while the activity
 * is in front refreshes its storage list and drawer at once; a change seen while it is in the
 * background is applied when it resumes.
 */
public class MountWatcher {

    private final MainActivity activity;
    private boolean watching;
    private boolean changed;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changed = true;
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                resume();
        }
    };

    public MountWatcher(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts listening; later calls do nothing. The receiver lives as long as the activity.
     */
    public void start() {
        if (watching) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addDataScheme("file");
        activity.registerReceiver(receiver, filter);
        watching = true;
    }

    /**
     * Applies a mount change seen since the last refresh.
     */
    public void resume() {
        if (!changed) return;
        changed = false;
        activity.refreshStorageList();
    }
}
