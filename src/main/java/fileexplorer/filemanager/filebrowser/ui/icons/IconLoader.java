/*
 * Loads an APK's app icon on a worker of AsyncTask's shared pool and sets it on the view from the
 * main thread. A file that ThumbnailSupport rejects gets the fallback at once. The pending map
 * holds the last path asked for each view, and a finished load is shown only while that entry
 * still names its own path, so a recycled view keeps its newer request.
 */
package fileexplorer.filemanager.filebrowser.ui.icons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads APK icons off the main thread into image views; call it on the main thread.
 */
public class IconLoader {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keys are held weakly, so an entry goes once its view is otherwise unreachable.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    public IconLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void cancel(ImageView view) {
        pending.remove(view);
    }

    /**
     * Shows the file's picture in view when it is made; fallback (may be null: the view keeps what
     * it shows) when the file has none.
     */
    public void load(final ImageView view, final String path, final Drawable fallback) {
        if (!ThumbnailSupport.isSupported(path)) {
            if (fallback != null) view.setImageDrawable(fallback);
            return;
        }
        // Replaces any earlier path for this view; that earlier load still finishes but fails the
        // check below.
        pending.put(view, path);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable icon = loadApkIcon(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // E.g. a view asked for a.apk, then b.apk: a.apk's icon arrives while the
                        // entry holds b.apk, so it is dropped. After cancel the entry is gone and
                        // any result is dropped.
                        if (!path.equals(pending.get(view))) return;
                        pending.remove(view);
                        Drawable shown = icon != null ? icon : fallback;
                        if (shown != null) view.setImageDrawable(shown);
                    }
                });
            }
        });
    }

    private Drawable loadApkIcon(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) return null;
        // The archive info carries no source paths; setting both to the file lets loadIcon read
        // the icon from the APK itself.
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return info.applicationInfo.loadIcon(pm);
    }
}
