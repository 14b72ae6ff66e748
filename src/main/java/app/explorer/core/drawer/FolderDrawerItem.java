/*
 * Builds a drawer row that carries a path as well as its name and icon. The constructors set the
 * name and icon, and a bookmark row also gets its path as the second line. bindView fills the
 * library's primary-item layout from those values and then runs the post-bind hook. getPath hands
 * the stored path to whoever handles the row.
 */
package app.explorer.core.drawer;

import android.view.View;

import androidx.annotation.NonNull;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem;
import com.mikepenz.materialdrawer.model.BaseViewHolder;

import java.util.List;

import fileexplorer.filemanager.filebrowser.R;

/**
 * A drawer row that opens a path: a folder, a storage root, a server or a collection code such
 * as "6". Bookmark rows show their path under the name.
 */
public class FolderDrawerItem extends BaseDescribeableDrawerItem<FolderDrawerItem, FolderDrawerItem.ViewHolder> {
    /**
     * Kept apart from the name, which is only what the row shows, so two rows can share a name yet
     * open different paths.
     */
    private final String path;

    public FolderDrawerItem(String name, String path, IconicsDrawable icon) {
        this.path = path;
        withName(name);
        withIcon(icon);
    }

    public FolderDrawerItem(String name, String path, IconicsDrawable icon, boolean bookmark) {
        this(name, path, icon);
        // With bookmark false this matches the three-argument constructor, and the row has no
        // second line.
        if (bookmark) {
            withDescription(path);
        }
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getType() {
        // The view type the drawer's adapter uses to keep these rows apart from other kinds, such
        // as StorageDrawerItem with its own layout.
        return R.id.folder_drawer_item;
    }

    @Override
    public int getLayoutRes() {
        return com.mikepenz.materialdrawer.R.layout.material_drawer_item_primary;
    }

    @Override
    public void bindView(ViewHolder holder, List payloads) {
        super.bindView(holder, payloads);
        // Fills name, icon and description from what the constructors set; onPostBindView runs
        // last so it sees the filled row.
        bindViewHelper(holder);
        onPostBindView(this, holder.itemView);
    }

    @Override
    public ViewHolder getViewHolder(@NonNull View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
