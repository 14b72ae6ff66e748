package fileexplorer.filemanager.filebrowser.helper.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the listing adapters that let the user select items. K is the kind of key an item is
 * known by.
 */
public abstract class SelectionAdapter<K, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
