/*
 * Runs file copies as a started service and offers the shared transfer routine that copies or
 * moves a list of items, which other tasks call directly as well. onStartCommand posts an ongoing
 * notification per start id and hands the work to the AsyncTask thread pool. When transfer
 * returns, it cancels that notification and stops for that start id. transfer registers a
 * ProcessesFragment operation, raises its done count per item, reports the start and the end
 * through report, and reports failures through reportFailed, so listeners see status 9 first and
 * then 100 or -1.
 */
package fileexplorer.filemanager.filebrowser.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.FileOperations;

/**
 * Copies FILE_PATHS into COPY_DIRECTORY on a worker thread, reporting through the "MSG_RECEIVER" broadcast.
 */
public class FileCopyService extends Service {

    private static final String CHANNEL = "file_operations";

    /**
     * The MIME type for the file's extension, null when unknown.
     */
    public static String getMimeType(String path) {
        // A dot counts only when it lies after the last '/', so "dir.v2/readme" yields null rather
        // than the extension "v2/readme"; a name with no dot yields null too.
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return null;
        // Lowercased so that "PHOTO.JPG" is looked up as "jpg".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service; it is only ever started with an intent.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ArrayList<FileInfo> files = intent.getParcelableArrayListExtra("FILE_PATHS");
        final String destination = intent.getStringExtra("COPY_DIRECTORY");
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.running_operations), NotificationManager.IMPORTANCE_LOW));
        // Tapping the notification opens MainActivity with the "openprocesses" action; SINGLE_TOP
        // reuses an instance already on top.
        Intent open = new Intent("openprocesses").setClassName(this,
                "fileexplorer.filemanager.filebrowser.activities.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.operation_copy, destination))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The start id doubles as the notification id, so overlapping copies each get their own
        // notification and each worker cancels only its own.
        manager.notify(startId, notification.build());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                transfer(FileCopyService.this, files, destination, false, false);
                manager.cancel(startId);
                // stopSelf(startId) stops the service only if no later start has arrived, so an
                // earlier copy that finishes does not end a later one.
                stopSelf(startId);
            }
        });
        // A copy killed with the process is not restarted.
        return START_NOT_STICKY;
    }

    /**
     * Copies or moves each file into destination and reports it as the service does. An item whose
     * name is taken there fails, unless keepBoth gives it a free name ("name (1).ext"); so does a
     * folder put into itself. Returns the items that failed.
     */
    public static ArrayList<FileInfo> transfer(Context context, List<FileInfo> files, String destination,
                                               boolean move, boolean keepBoth) {
        // Operation codes follow report: 1 copy, 2 move.
        int operation = move ? 2 : 1;
        ProcessesFragment.Operation progress = ProcessesFragment.start(context.getString(
                move ? R.string.operation_move : R.string.operation_copy, destination), files.size());
        report(context, 9, operation, destination, null);
        ArrayList<FileInfo> failed = new ArrayList<>();
        for (FileInfo file : files) {
            File source = new File(file.getPath());
            String target = destination + "/" + source.getName();
            // For "otg:/" destinations the free-name search is skipped, so a taken name there is
            // left to the exists check below.
            if (keepBoth && !target.startsWith("otg:/"))
                target = FileOperations.uniqueFile(new File(target)).getPath();
            // The target must not exist, must not be the source or lie inside it, and only then is
            // the copy or move tried. Appending "/" to both sides keeps siblings apart: /a/b moved
            // into /a/bc gives /a/bc/b, which does not start with "/a/b/", but moved into /a/b it
            // gives /a/b/b, which does.
            boolean done = !new File(target).exists() && !(target + "/").startsWith(source.getPath() + "/")
                    && (move ? FileOperations.move(source, target, context) : FileOperations.copy(source, target, context));
            if (!done) failed.add(file);
            // Every item counts, failed or not, so done reaches total when the loop ends.
            progress.done++;
        }
        ProcessesFragment.finish(progress);
        if (!failed.isEmpty()) reportFailed(context, failed, move);
        // -1 only when every item failed, so a partial failure still reports 100 and its items go
        // out separately; an empty list gives 0 == 0 and so reports -1.
        report(context, failed.size() == files.size() ? -1 : 100, operation, destination, null);
        return failed;
    }

    /**
     * Sends the items that failed as the "general_communications" broadcast.
     */
    static void reportFailed(Context context, ArrayList<FileInfo> failed, boolean move) {
        // setPackage limits the broadcast to this app's own receivers.
        Intent intent = new Intent("general_communications").setPackage(context.getPackageName());
        intent.putParcelableArrayListExtra("failedOps", failed);
        intent.putExtra("move", move);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the "MSG_RECEIVER" broadcast: status (9 running, -1 failed with the error text, else
     * done), operation (1 copy, 2 move, 3 extract, 4 compress) and its destination.
     */
    public static void report(Context context, int status, int operation, String destination, String error) {
        Intent intent = new Intent("MSG_RECEIVER").setPackage(context.getPackageName());
        intent.putExtra("OPERATION_PROGRESS", status);
        intent.putExtra("FILE_OPERATION", operation);
        intent.putExtra("COPY_DIRECTORY", destination);
        intent.putExtra("OPERATION_FAILED", error);
        context.sendBroadcast(intent);
    }
}
