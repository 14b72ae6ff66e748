package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.browser.adapter.GridAdapter;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The category grid: one tile per count position of GridAdapter, each opening its listing.
 */
public class HomeFragment extends Fragment implements GridAdapter.OnItemClickListener {

    /**
     * What each tile opens, in GridAdapter's count order: the drawer's collection codes, the folder
     * the Download tile counts, and none for the apps tile, which opens the apps screen.
     */
    static final String[] PATHS = {"101", "102", "2", "3", "4", "/storage/emulated/0/Download", "10", null};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.fragment_home, container, false);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        ArrayList<String> labels = new ArrayList<>(Arrays.asList(getString(R.string.images), getString(R.string.videos),
                getString(R.string.audio), getString(R.string.documents), getString(R.string.apks),
                getString(R.string.download), getString(R.string.compressed), getString(R.string.apps)));
        ArrayList<Integer> icons = new ArrayList<>(Arrays.asList(R.drawable.ic_home_images, R.drawable.ic_home_videos,
                R.drawable.ic_home_audio, R.drawable.ic_home_documents, R.drawable.ic_home_apks,
                R.drawable.ic_home_download, R.drawable.ic_home_compressed, R.drawable.ic_home_apps));
        grid.setAdapter(new GridAdapter(labels, icons, null, this));
        return grid;
    }

    @Override
    public void onItemClick(View view, int position) {
        MainActivity activity = (MainActivity) requireActivity();
        if (PATHS[position] == null) activity.fileNav.openAppsFragment();
        else activity.fileNav.openStoragePath(PATHS[position]);
    }
}
