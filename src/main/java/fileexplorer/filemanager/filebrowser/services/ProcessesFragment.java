/*
 * Keeps a process-wide list of running file operations and shows it as text in a scroll view,
 * rewritten every second while the fragment is resumed. Workers call start to register an
 * Operation, raise its done count from their own thread and call finish to drop it. The list is
 * guarded by its own lock, and the fragment reads only a copy. onResume starts the refresh loop
 * and onPause removes it, so no refresh runs while the fragment is paused.
 */
package fileexplorer.filemanager.filebrowser.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import fileexplorer.filemanager.filebrowser.R;

/**
 * The running file operations (copy, move, compress, extract) with their progress, one line each,
 * refreshed every second while shown. The operations register themselves through start/finish.
 */
public class ProcessesFragment extends Fragment {

    /**
     * A running operation: its title and how many of its items are done.
     */
    public static class Operation {
        public final String title;
        public final int total;
        /**
         * volatile because a worker thread writes it while the main thread reads it for display.
         */
        public volatile int done;

        Operation(String title, int total) {
            this.title = title;
            this.total = total;
        }
    }

    /**
     * Static, so operations outlive any fragment instance; every access goes through
     * synchronized(running).
     */
    private static final List<Operation> running = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView text;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            text.setText(describe());
            // Reposts itself, giving a one-second loop that only removeCallbacks in onPause ends.
            handler.postDelayed(this, 1000);
        }
    };

    public static Operation start(String title, int total) {
        Operation operation = new Operation(title, total);
        synchronized (running) {
            running.add(operation);
        }
        return operation;
    }

    public static void finish(Operation operation) {
        synchronized (running) {
            running.remove(operation);
        }
    }

    private String describe() {
        List<Operation> operations;
        synchronized (running) {
            // The copy is taken under the lock so that formatting runs without blocking workers
            // calling start or finish.
            operations = new ArrayList<>(running);
        }
        if (operations.isEmpty()) return getString(R.string.no_running_operations);
        StringBuilder sb = new StringBuilder();
        for (Operation operation : operations) {
            // An operation with no items shows 100; otherwise the percent is truncated, e.g. 3 of
            // 8 gives 300 / 8 = 37.
            int percent = operation.total == 0 ? 100 : operation.done * 100 / operation.total;
            sb.append(getString(R.string.operation_progress, operation.title, operation.done, operation.total, percent))
                    .append('\n');
        }
        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        text = new TextView(getContext());
        // 16dp converted to pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        scroll.addView(text);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the first refresh at once, so the text is filled without waiting a second; text
        // already exists because onCreateView ran first.
        refresh.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }
}
