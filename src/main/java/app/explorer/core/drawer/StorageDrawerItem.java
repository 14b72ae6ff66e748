/*
 * Builds a drawer row for a storage volume that adds a usage bar to the usual name, icon and
 * summary line. The constructor stores the path, the two usage numbers and the bar colour.
 * bindView fills the shared fields through bindViewHelper, then sets the bar's maximum, its
 * progress and its tint. The ViewHolder finds the bar once in the custom layout.
 */
package app.explorer.core.drawer;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem;
import com.mikepenz.materialdrawer.model.BaseViewHolder;

import java.util.List;

import fileexplorer.filemanager.filebrowser.R;

/**
 * A storage volume in the drawer: its name, a bar of used against total space in the given
 * colour, and the "X free of Y" summary under it. used and total only need the same scale.
 */
public class StorageDrawerItem extends BaseDescribeableDrawerItem<StorageDrawerItem, StorageDrawerItem.ViewHolder> {
    private final String path;
    /**
     * Any unit works as long as total uses the same one: used 30 of total 120 fills a quarter of
     * the bar.
     */
    private final int used;
    private final int total;
    private final int barColor;

    public StorageDrawerItem(String name, String path, IconicsDrawable icon, int used, int total, String summary, int barColor) {
        this.path = path;
        this.used = used;
        this.total = total;
        this.barColor = barColor;
        withName(name);
        withIcon(icon);
        withDescription(summary);
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getType() {
        return R.id.storage_drawer_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.cv_drawer_storage_item;
    }

    @Override
    public void bindView(ViewHolder holder, List payloads) {
        super.bindView(holder, payloads);
        bindViewHelper(holder);
        // The maximum is set before the progress because ProgressBar clamps progress to the
        // current maximum; a used value of 500 set against the default maximum of 100 would be cut
        // to 100.
        holder.usageBar.setMax(total);
        holder.usageBar.setProgress(used);
        // Set on every bind, so a reused holder takes this volume's colour and not the one it last
        // showed.
        holder.usageBar.setProgressTintList(ColorStateList.valueOf(barColor));
        onPostBindView(this, holder.itemView);
    }

    @Override
    public ViewHolder getViewHolder(@NonNull View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends BaseViewHolder {
        final ProgressBar usageBar;

        public ViewHolder(View view) {
            super(view);
            // Looked up once per holder, so bindView does not search the view tree each time a row
            // is bound.
            this.usageBar = view.findViewById(R.id.storage_usage_bar);
        }
    }
}
