/*
 * Passes the intent straight to Context.startService, so callers share one place that starts
 * services.
 */
package fileexplorer.filemanager.filebrowser.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's background services.
 */
public class ServiceUtils {

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }
}
