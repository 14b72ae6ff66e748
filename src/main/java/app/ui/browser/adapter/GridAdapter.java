/*
 * Backs a RecyclerView grid in which each tile shows a label and an icon taken from two parallel
 * lists, plus a count worked out off the UI thread. Binding a holder starts a CountTask on the
 * thread-pool executor. The task shows a loading string at a small size, picks a counting routine
 * from the bound position, and then writes the number into that holder's subtitle. Taps on a
 * tile's container go to the listener along with the holder's current adapter position.
 */
package app.ui.browser.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fileexplorer.filemanager.filebrowser.filesystem.FileLister;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.BrowserActivity;
import fileexplorer.filemanager.filebrowser.exceptions.RootNotPermittedException;
import fileexplorer.filemanager.filebrowser.services.counters.ItemCounter;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ItemViewHolder> {

    public CountTask task;
    /**
     * Both lists are indexed by adapter position. Each icons entry must be an Integer drawable
     * resource ID, because binding casts it.
     */
    private ArrayList labels, icons;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * List order decides which count each tile gets, because CountTask switches on position: the
     * entry at index 0 gets the image count, the entry at index 7 gets the installed-app count.
     */
    public GridAdapter(ArrayList categories, ArrayList icons, ArrayList<Integer> counts, OnItemClickListener listener) {
        this.labels = categories;
        this.icons = icons;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.title.setText(labels.get(position).toString());
        holder.icon.setImageResource((Integer) icons.get(position));
        // A new task starts on every bind, including rebinds while scrolling; the task field keeps
        // only the latest one, and the holder's earlier task is cancelled.
        if (holder.task != null) holder.task.cancel(true);
        task = holder.task = new CountTask(position,holder);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        // The icons list alone sets the item count, so labels needs at least as many entries or
        // binding throws IndexOutOfBoundsException.
        return icons.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.item_grid, parent, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title,subtitle;
        ImageView icon;
        RelativeLayout container;
        CountTask task;
        ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
            subtitle=(TextView)itemView.findViewById(R.id.subText);
            icon = (ImageView) itemView.findViewById(R.id.image);
            container = (RelativeLayout) itemView.findViewById(R.id.view);
            // Only the container gets the click listener, not the whole itemView.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is being
            // removed or a layout is pending, and that value is passed on unchanged.
            if(listener!=null) listener.onItemClick(v, getAdapterPosition());
        }
    }



    /**
     * Counts activities that match MAIN plus LAUNCHER, so a package with two launcher activities
     * adds 2.
     */
    private static int countInstalledApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Counts the apps that the launcher lists; flag 0 requests no extra details.
        return AppConfig.getContext().getPackageManager().queryIntentActivities(mainIntent, 0).size();
    }

    /**
     * Stores the position from bind time together with the holder. Because the holder is cancelled
     * with cancel(true) on rebind, AsyncTask calls onCancelled instead of onPostExecute, which
     * stops a stale count from overwriting a recycled tile.
     */
    public static class CountTask extends AsyncTask<String,String,Integer>{
        int position;
        ItemViewHolder holder;

        CountTask(int position,ItemViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        // Item count shown under the grid tile at this position
        @Override
        protected Integer doInBackground(String... args) {
            int count=0;
            // Positions 0 to 7 each map to one counter. Any other position keeps count at 0, so a
            // ninth tile would show "0".
            switch (position){
                case 0:
                    count=ItemCounter.countImages();
                    break;
                case 1:
                    count=ItemCounter.countVideos();
                    break;
                case 2:
                    count=ItemCounter.countAudio();
                    break;
                case 3:
                    count=ItemCounter.countDocuments();
                    break;
                case 4:
                    count=ItemCounter.countApks();
                    break;
                case 7:
                    count=GridAdapter.countInstalledApps();
                    break;
                case 6:
                    count= ItemCounter.countArchives();
                    break;
                case 5:
                    try {
                        final String rootDir= "/storage/emulated/0/Download";
                        // The count is the size of the list returned for the Download directory on
                        // primary storage, listed with the current root mode.
                        count=FileLister.listFiles(rootDir,BrowserActivity.rootMode,true,null).size();
                    } catch (RootNotPermittedException e) {
                        // count stays 0
                    }
                    break;

            }

            return count;
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
            // Runs on the UI thread and puts the count where the loading text was, raising the
            // text size from 10 back to 15.
            holder.subtitle.setText(String.valueOf(i));
            holder.subtitle.setTextSize(15);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the placeholder appears before any
            // counting starts.
            holder.subtitle.setText(AppConfig.getContext().getResources().getString(R.string.loading));
            holder.subtitle.setTextSize(10);

        }
    }

}
