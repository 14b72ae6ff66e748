package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

/**
 * Stand-in for the BottomSheetBuilder library's click listener (the library is not served for
 * androidx). Written from the app's calls: told which menu item of the sheet was tapped.
 */
public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
