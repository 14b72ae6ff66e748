package fileexplorer.filemanager.filebrowser.utils;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import fileexplorer.filemanager.filebrowser.database.TinyDB;

import java.io.File;

/**
 * The Application. getInstance() and getContext() return the same object, set in onCreate.
 */
public class AppConfig extends Application {

    private static AppConfig instance;

    /**
     * Flags kept across starts (first run, first hide, drawer sections expanded).
     */
    public TinyDB tinyDB;
    private FileDialogs fileDialogs;
    private FileUtils fileUtils;

    public static AppConfig getInstance() {
        return instance;
    }

    public static AppConfig getContext() {
        return instance;
    }

    public FileDialogs getFileDialogs() {
        if (fileDialogs == null)
            fileDialogs = new FileDialogs();
        return fileDialogs;
    }

    public FileUtils getFileUtils() {
        if (fileUtils == null)
            fileUtils = new FileUtils();
        return fileUtils;
    }

    /**
     * onPreExecute runs at once on the calling (main) thread, doInBackground on a worker thread,
     * and onPostExecute with its result on the main thread.
     */
    public static <R> void runTask(final Task<?, R> task) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        task.onPreExecute();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final R result = task.doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        tinyDB = new TinyDB(this);
        TinyDB.path = new File(Environment.getExternalStorageDirectory(), ".recyclebin").getPath();
    }

    /**
     * A job for runTask. A is the kind of its input (Void when it needs none), R its result.
     */
    public static abstract class Task<A, R> {

        private final Context context;

        /**
         * context may be null; getAppContext then gives the application.
         */
        public Task(Context context) {
            this.context = context;
        }

        public Context getAppContext() {
            return context != null ? context.getApplicationContext() : instance;
        }

        public void onPreExecute() {
        }

        public abstract R doInBackground();

        public void onPostExecute(R result) {
        }
    }
}
