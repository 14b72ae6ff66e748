package app.explorer.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import fileexplorer.filemanager.filebrowser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the page screens: a list whose rows, an icon and a name each, are read off the main
 * thread whenever the page is shown or refreshed. Back and the options menu treat every page alike.
 */
public abstract class PageFragment extends ListFragment {

    /**
     * One row: what it stands for, with its name and icon.
     */
    public static class Row {
        public final Object item;
        public final String name;
        public final Drawable icon;

        public Row(Object item, String name, Drawable icon) {
            this.item = item;
            this.name = name;
            this.icon = icon;
        }
    }

    /**
     * Reads the rows of the page; runs on a worker thread.
     */
    protected abstract List<Row> loadRows(Context context) throws Exception;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView();
    }

    /**
     * Reads the rows again and shows them; a failure shows its message in place of the list.
     */
    public void refreshView() {
        final Context context = requireContext().getApplicationContext();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return loadRows(context);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (!isAdded()) return;
                if (result instanceof Exception) {
                    setEmptyText(((Exception) result).getLocalizedMessage());
                    setListAdapter(new RowAdapter(requireContext(), new ArrayList<Row>()));
                } else {
                    setListAdapter(new RowAdapter(requireContext(), (List<Row>) result));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class RowAdapter extends ArrayAdapter<Row> {
        RowAdapter(Context context, List<Row> rows) {
            super(context, R.layout.item_page_row, rows);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_page_row, parent, false);
            Row row = getItem(position);
            ((ImageView) view.findViewById(R.id.image)).setImageDrawable(row.icon);
            ((TextView) view.findViewById(R.id.text)).setText(row.name);
            return view;
        }
    }
}
