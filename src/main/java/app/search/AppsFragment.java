/*
 * Lists every installed application as a page row whose item is the package name. loadRows runs on
 * PageFragment's worker thread and sorts the rows by label, ignoring case. A tap reads the package
 * name back from the row and asks for that package's launch intent.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import app.explorer.core.ui.PageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The installed apps, by name, each with its icon; a tap opens the app.
 */
public class AppsFragment extends PageFragment {

    @Override
    protected List<Row> loadRows(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<Row> rows = new ArrayList<>();
        // Flags 0 asks for no extra data; each label and icon is loaded here, off the main thread.
        for (ApplicationInfo app : packageManager.getInstalledApplications(0))
            rows.add(new Row(app.packageName, app.loadLabel(packageManager).toString(), app.loadIcon(packageManager)));
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                // Case is ignored, so "camera" and "Calendar" sort as Calendar then camera, since
                // l comes before m.
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return rows;
    }

    /**
     * An app without a launcher entry has nothing to open.
     */
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The row's item is the package name stored in loadRows.
        String packageName = (String) ((Row) list.getItemAtPosition(position)).item;
        Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) startActivity(intent);
    }
}
