/*
 * A RecyclerView adapter that shows the browser fragment's FileListItem list as list rows, grid
 * cells or gallery tiles, depending on fragment.layoutMode. It also tracks selection and entry
 * animation per adapter position, and opens a bottom-sheet action menu for each item.
 * onCreateViewHolder picks a layout, and onBindViewHolder sends each row to bindGalleryItem,
 * bindGridItem or bindListItem. Those methods wire taps back to fragment.onItemClick and long
 * presses to toggleSelection, which starts or ends the fragment's action mode. When the layout
 * mode shows headers, one footer row follows the items, and getHeaderId groups the rows into
 * directory and file sections. A new list must come in through setItems so the position-keyed
 * flags are rebuilt for it.
 */
package app.ui.browser.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import app.search.BrowserFragment;
import app.ui.browser.fragments.dialogs.PropertiesDialog;
import fileexplorer.filemanager.filebrowser.filesystem.BaseFile;
import fileexplorer.filemanager.filebrowser.filesystem.FileInfo;
import fileexplorer.filemanager.filebrowser.filesystem.MediaInfo;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.BrowserActivity;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.helper.adapter.SelectionAdapter;
import fileexplorer.filemanager.filebrowser.services.FileCopyService;
import fileexplorer.filemanager.filebrowser.services.FileOperationTask;
import fileexplorer.filemanager.filebrowser.ui.FileListItem;
import fileexplorer.filemanager.filebrowser.ui.icons.FileIconUrls;
import fileexplorer.filemanager.filebrowser.ui.icons.ThumbnailSupport;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.BookmarkStore;
import fileexplorer.filemanager.filebrowser.utils.FileDialogs;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;
import fileexplorer.filemanager.filebrowser.utils.misc.IconBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * Selection and animation flags live in two SparseBooleanArrays keyed by adapter position, not by
 * item, so they only line up with items while the list keeps its order and length.
 */
public class FileListAdapter extends SelectionAdapter<String, RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, Filterable {
    /**
     * The fragment supplies the layout mode, the icon loaders, placeholders and action-mode state,
     * and receives item clicks and menu actions.
     */
    private BrowserFragment fragment;
    /**
     * Refreshed in onCreateViewHolder just before each item holder is built, because the
     * ItemViewHolder constructor reads it to tint the properties button.
     */
    private boolean darkTheme;
    /**
     * Minimum height, in pixels, of the footer row; it is 100 dp converted by the fragment at
     * construction.
     */
    private int footerHeight;
    /**
     * The list is held by reference as passed in, so setItems and the unhide action work on the
     * caller's list object.
     */
    private ArrayList<FileListItem> items;
    private Context context;
    /**
     * A true value at a position means that row is selected; every bind method and
     * getSelectedPositions read it.
     */
    private SparseBooleanArray selectedItems;
    /**
     * A true value means the entry animation has already played for that position, so scrolling
     * back to it does not play it again.
     */
    private SparseBooleanArray animatedItems;
    private LayoutInflater inflater;
    /**
     * Start delay in ms for the next entry animation; it grows by 30 per animated row and only
     * setItems resets it, so the first three rows of a new list start at 0, 30 and 60 ms.
     */
    private int animationOffset = 0;
    /**
     * Glide request manager used for picture thumbnails; icons of other types go through
     * fragment.iconLoader instead.
     */
    private final RequestManager imageLoader;

    /**
     * While true, maybeAnimate skips entry animations and toggleSelection does not call
     * fragment.beginSelection; outside code sets it.
     */
    public boolean animationsLocked = false;

    /**
     * Both flag arrays are pre-filled with false for positions 0 to items.size()-1; the footer
     * position is never given an entry. The fragment must already be able to convert dp, since
     * dpToPx is called here.
     */
    public FileListAdapter(BrowserFragment fragment, ArrayList<FileListItem> items, Context context,
                           RequestManager imageLoader) {
        this.selectedItems = new SparseBooleanArray();
        this.animatedItems = new SparseBooleanArray();
        this.fragment = fragment;
        this.items = items;
        this.context = context;

        for (int i = 0; i < items.size(); i++) {
            selectedItems.put(i, false);
            animatedItems.put(i, false);
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
		footerHeight = fragment.dpToPx(100);
    }

    /**
     * Plays the fade_in_top animation on one row, delayed by the current offset. The offset then
     * grows by 30 ms, so the tenth row animated since the last setItems waits 270 ms.
     */
    private void animateItem(ItemViewHolder holder) {
        // Clear any running animation
        holder.itemLayout.clearAnimation();
        // Any earlier animation was cleared first, so a reused view does not keep running the
        // animation it had for another row.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in_top);
        anim.setStartOffset(animationOffset);
        holder.itemLayout.startAnimation(anim);
        animationOffset+=30;
    }

    /**
     * Holder for the sticky section header, which only shows one text view.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.headertext);
        }
    }

    /**
     * One holder class serves the list, grid, gallery and footer layouts. Views a layout lacks
     * come back null from findViewById, which is why some fields are null-checked. Being an inner
     * class, it reads the adapter's darkTheme at construction.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureIcon;
        TextView firstLine;
        View itemLayout;
        TextView typeText;
        public TextView dateText;
        TextView secondLine;
        ImageView apkIcon;
        TextView genericText;
        ImageView genericIcon;
        ImageView thumbnail;
        ImageButton propertiesButton;
		ImageView listCheckIcon;
		ImageView gridCheckIcon;
        RelativeLayout gridSelectionLayout;
        RelativeLayout rowSelectionLayout;
		LinearLayout galleryDetails;

        public ItemViewHolder(View itemView) {
            super(itemView);
            firstLine = (TextView) itemView.findViewById(R.id.firstline);
            pictureIcon = (ImageView) itemView.findViewById(R.id.picture_icon);
            itemLayout = (View) itemView.findViewById(R.id.item_layout);
            typeText = itemView.findViewById(R.id.directory);
            dateText = itemView.findViewById(R.id.date);
            secondLine = (TextView) itemView.findViewById(R.id.secondLine);

            apkIcon = (ImageView) itemView.findViewById(R.id.apk_icon);

            genericText = (TextView) itemView.findViewById(R.id.generictext);
            thumbnail = (ImageView) itemView.findViewById(R.id.icon_thumb);

            gridSelectionLayout = (RelativeLayout) itemView.findViewById(R.id.multi_selection_grid_layout);
            rowSelectionLayout = (RelativeLayout) itemView.findViewById(R.id.multi_selection_row_layout);

            propertiesButton = (ImageButton) itemView.findViewById(R.id.properties);
            
            // The tint uses the theme value seen when the holder was built; holders already made
            // keep their tint when the theme changes.
            if(propertiesButton!=null)
            {
                if(!darkTheme)
                    propertiesButton.setColorFilter(Color.parseColor("#ff666666"));
                else
                    propertiesButton.setColorFilter(Color.parseColor("#ffffff"));
            }

            listCheckIcon = (ImageView) itemView.findViewById(R.id.check_icon_list);

            if(listCheckIcon!=null)
            {
                // Both check icons use the accent colour as it is when the holder is created.
                listCheckIcon.setImageDrawable(IconBuilder.createWithColor(
                        CommunityMaterial.Icon.cmd_check_circle_outline,
                        AppUtils.getAccentColor()));
            }

            genericIcon = (ImageView) itemView.findViewById(R.id.generic_icon);

            gridCheckIcon = (ImageView) itemView.findViewById(R.id.check_icon_grid);

            if(gridCheckIcon!=null)
            {
                gridCheckIcon.setImageDrawable(IconBuilder.createWithColor(
                        CommunityMaterial.Icon.cmd_check_circle_outline,
                        AppUtils.getAccentColor()));
            }

            // Present only in the gallery layout; bindGalleryItem null-checks it before use.
            galleryDetails = (LinearLayout) itemView.findViewById(R.id.gallery_details_layout);

        }
    }

    /**
     * Binds a gallery tile. The selection flag is read at the holder's current adapter position.
     * The image comes from the item's media info when it has one and from the item's own path
     * otherwise.
     */
    private void bindGalleryItem(final ItemViewHolder holder, final FileListItem item) {

        boolean isSelected = this.selectedItems.get(holder.getAdapterPosition());
        // Position is read again at click time because the holder may have moved since binding.
        // The bounds check drops clicks on NO_POSITION (-1) and on the footer index, which equals
        // items.size().
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < items.size())
                    fragment.onItemClick(items.get(holder.getAdapterPosition()), holder.gridCheckIcon, holder.getAdapterPosition());

            }
        });

        // A long press toggles selection using the grid check icon, so that icon gets the check-in
        // or check-out animation.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(holder.getAdapterPosition(), holder.gridCheckIcon);
                return true;
            }
        });

        if(item.isDirectory()) {
			if(holder.galleryDetails!=null)
			holder.galleryDetails.setVisibility(View.VISIBLE);
            holder.firstLine.setText(item.getName());
			if(holder.propertiesButton!=null) {
				setupItemMenu(holder.propertiesButton, item, holder);
			}
        }
        else {
            holder.firstLine.setText(item.getName());
			if(holder.galleryDetails!=null)
			holder.galleryDetails.setVisibility(View.VISIBLE);
			if(holder.propertiesButton!=null) {
				setupItemMenu(holder.propertiesButton, item, holder);
			}
        }

        // Holders are reused, so every view this method may change is reset to its unselected,
        // no-thumbnail state before the item's own state is applied.
        holder.thumbnail.setVisibility(View.INVISIBLE);
        holder.genericIcon.setVisibility(View.VISIBLE);
        holder.gridCheckIcon.setVisibility(View.INVISIBLE);
        holder.gridSelectionLayout.setVisibility(View.INVISIBLE);
        holder.propertiesButton.setEnabled(true);

        // Prefers mediaInfo.imagePath and falls back to the item's path when media info is missing
        // or the image path is null or empty.
        String img_path;
        MediaInfo mediaInfo = item.mediaInfo;

        if (mediaInfo != null) {
            img_path = mediaInfo.imagePath;
        } else img_path = null;

        if (TextUtils.isEmpty(img_path))
            img_path = item.getPath();

        // Types 0 and 2 go to Glide as a centre-cropped thumbnail. Every other type shows the
        // item's icon, cancels any load still pending on that view, and asks fragment.iconLoader
        // for an icon.
        int i = FileDialogs.getFileType(img_path);
        if (i == 0 || i== 2) {

            loadImageThumbnail(holder, img_path);
        } else {
            holder.genericIcon.setImageDrawable(item.getIcon());
            holder.genericIcon.setColorFilter(null);
            fragment.iconLoader.cancel(holder.genericIcon);
            fragment.iconLoader.load(holder.genericIcon, img_path, null);
        }

		// SparseBooleanArray.get returns false for a missing key, so a
		// position never flagged counts as unselected.
		if (isSelected) {
            // A selected tile gets the checked colour filter, the check icon and a dimming
            // overlay. Its properties button is disabled, so a disabled view ignores taps and the
            // menu cannot open for it. The overlay is grey_35 on the dark theme and black_35 on
            // the light one.
            holder.genericIcon.setColorFilter(fragment.checkedColorFilter);
            holder.gridCheckIcon.setVisibility(View.VISIBLE);
            holder.gridSelectionLayout.setVisibility(View.VISIBLE);
            holder.propertiesButton.setEnabled(false);
            if (darkTheme)
                holder.gridSelectionLayout.setBackgroundColor(ContextCompat.getColor(
						context, R.color.grey_35));
            else
                holder.gridSelectionLayout.setBackgroundColor(ContextCompat.getColor(
						context, R.color.black_35));
        } else {
            holder.gridCheckIcon.setVisibility(View.INVISIBLE);
            holder.gridSelectionLayout.setVisibility(View.INVISIBLE);
            holder.propertiesButton.setEnabled(true);
            // Unselected tiles reset both the item background and the icon_frame child to the
            // theme colour, undoing any colours a reused view still carries.
            if (!darkTheme) {
                holder.itemLayout.setBackgroundResource(R.color.check_background);
                holder.itemLayout.findViewById(R.id.icon_frame).setBackgroundColor(ContextCompat.getColor(
						context, R.color.check_background));
            } else {
                holder.itemLayout.setBackgroundResource(R.color.colorPrimaryDarkDefault);
                holder.itemLayout.findViewById(R.id.icon_frame).setBackgroundColor(ContextCompat.getColor(
						context, R.color.colorPrimaryDarkDefault));
            }
        }


    }
    /**
     * Binds a grid cell with the same click, long-press and selection handling as bindGalleryItem.
     * It uses the item's path directly, adds the date when enabled, and attaches the item menu
     * after the selection state is set.
     */
    private void bindGridItem(final ItemViewHolder holder, final FileListItem item) {

        boolean isSelected = this.selectedItems.get(holder.getAdapterPosition());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < items.size())
                    fragment.onItemClick(items.get(holder.getAdapterPosition()), holder.gridCheckIcon, holder.getAdapterPosition());
                
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(holder.getAdapterPosition(), holder.gridCheckIcon);
                return true;
            }
        });

        holder.firstLine.setText(item.getName());
        holder.thumbnail.setVisibility(View.INVISIBLE);
        holder.genericIcon.setVisibility(View.VISIBLE);
        holder.gridCheckIcon.setVisibility(View.INVISIBLE);
        holder.gridSelectionLayout.setVisibility(View.INVISIBLE);
        holder.propertiesButton.setEnabled(true);

        // The item's icon is set first, so it shows while a thumbnail loads and stays when neither
        // loader below applies.
        holder.genericIcon.setImageDrawable(item.getIcon());

        // Types 0 and 2 get a Glide thumbnail. Other paths go to fragment.iconLoader only when
        // ThumbnailSupport accepts them, and otherwise keep the generic icon set above.
        int i = FileDialogs.getFileType(item.getPath());
        if (i == 0 || i== 2) {

            loadThumbnail(holder, item);
        } else if (ThumbnailSupport.isSupported(item.getPath())) {
            holder.genericIcon.setColorFilter(null);
            fragment.iconLoader.cancel(holder.genericIcon);
            fragment.iconLoader.load(holder.genericIcon, item.getPath(), null);
        }

        if (isSelected) {
            holder.genericIcon.setColorFilter(fragment.checkedColorFilter);
            holder.gridCheckIcon.setVisibility(View.VISIBLE);
            holder.gridSelectionLayout.setVisibility(View.VISIBLE);
            holder.propertiesButton.setEnabled(false);
            if (darkTheme)
                holder.gridSelectionLayout.setBackgroundColor(ContextCompat.getColor(
						context, R.color.grey_35));
            else
                holder.gridSelectionLayout.setBackgroundColor(ContextCompat.getColor(
						context, R.color.black_35));
        } else {
            holder.gridCheckIcon.setVisibility(View.INVISIBLE);
            holder.gridSelectionLayout.setVisibility(View.INVISIBLE);
            holder.propertiesButton.setEnabled(true);
            if (!darkTheme) {
                holder.itemLayout.setBackgroundResource(R.color.check_background);
                holder.itemLayout.findViewById(R.id.icon_frame).setBackgroundColor(ContextCompat.getColor(
						context, R.color.check_background));
            } else {
                holder.itemLayout.setBackgroundResource(R.color.colorPrimaryDarkDefault);
                holder.itemLayout.findViewById(R.id.icon_frame).setBackgroundColor(ContextCompat.getColor(
						context, R.color.colorPrimaryDarkDefault));
            }
        }

		if(holder.propertiesButton!=null) {
			setupItemMenu(holder.propertiesButton, item, holder);
		}

        if (AppUtils.showDate()) {
            holder.dateText.setText(item.getDate());
        }

    }
    /**
     * Binds a list row. This is the only layout that fills type text, date and size, and the only
     * one whose long press depends on the fragment's listHelper path.
     */
    private void bindListItem(final ItemViewHolder holder, final FileListItem
            item) {

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < items.size())
                    fragment.onItemClick(items.get(holder.getAdapterPosition()), holder.listCheckIcon, holder.getAdapterPosition());
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // When listHelper's path equals "11", a long press does not select, yet still
                // returns true so the event counts as handled.
                if(!fragment.listHelper.getPath().equals("11")) {
                    toggleSelection(holder.getAdapterPosition(), holder.listCheckIcon);
                }
                return true;
            }
        });

        int i = FileDialogs.getFileType(item.getPath());

        holder.firstLine.setText(item.getName());
        holder.genericIcon.setImageDrawable(item.getIcon());
        // Cleared on every bind because the row may be reused from an item that had text here.
        holder.genericText.setText("");
        if(holder.propertiesButton!=null) {
            setupItemMenu(holder.propertiesButton, item, holder);
        }

        // Reset to the generic icon only, with check, overlay and other icons hidden, before the
        // type-specific branch below picks what to show.
        holder.genericIcon.setVisibility(View.VISIBLE);
        holder.pictureIcon.setVisibility(View.INVISIBLE);
        holder.apkIcon.setVisibility(View.INVISIBLE);
        holder.listCheckIcon.setVisibility(View.INVISIBLE);
        holder.rowSelectionLayout.setVisibility(View.INVISIBLE);
        holder.propertiesButton.setEnabled(true);

        // load image thumbnail
        if (i == 0 || i== 2) {
            // Types 0 and 2 are shown through bindApkIcon only while fragment.showThumbnails is
            // on; with it off, the generic icon set above stays visible.
            if (fragment.showThumbnails) {
                holder.genericIcon.setVisibility(View.GONE);
                bindApkIcon(holder, item, i);
            }
        } else if (i == 1) {
            // Type 1 with thumbnails on shows apkIcon with the fragment's placeholder, then
            // cancels any pending load on it and asks fragment.iconLoader for the real icon.
            if (fragment.showThumbnails) {
                holder.genericIcon.setVisibility(View.GONE);
                holder.pictureIcon.setVisibility(View.GONE);
                holder.apkIcon.setVisibility(View.VISIBLE);
                holder.apkIcon.setImageDrawable(fragment.apkPlaceholder);
                fragment.iconLoader.cancel(holder.apkIcon);
                fragment.iconLoader.load(holder.apkIcon, item.getPath(), null);
            }
        } else if (i == 3) {

            // Type 3 goes to showFileIcon; any other type keeps only the generic icon.
            showFileIcon(holder, item);
        } else {
            holder.pictureIcon.setVisibility(View.GONE);
            holder.apkIcon.setVisibility(View.GONE);
            holder.genericIcon.setVisibility(View.VISIBLE);
        }

        // The ripple background and the selected flag are reset for every bind, so a reused row
        // never keeps the selected look of the item it showed before.
        boolean isSelected = this.selectedItems.get(holder.getAdapterPosition());
        if (!darkTheme) {
            holder.itemLayout.setBackgroundResource(R.drawable.safr_ripple_white);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.safr_ripple_black);
        }
        holder.itemLayout.setSelected(false);

        // A selected row hides every icon except the check, shows the theme-coloured overlay,
        // disables the properties button and marks the layout selected.
        if (isSelected) {
            holder.listCheckIcon.setVisibility(View.VISIBLE);
            holder.apkIcon.setVisibility(View.GONE);
            holder.pictureIcon.setVisibility(View.GONE);
            holder.genericIcon.setVisibility(View.GONE);
            holder.propertiesButton.setEnabled(false);
            holder.rowSelectionLayout.setVisibility(View.VISIBLE);
            if (darkTheme)
                holder.rowSelectionLayout.setBackgroundColor(ContextCompat.getColor(
						context, R.color.grey_35));
            else
                holder.rowSelectionLayout.setBackgroundColor(ContextCompat.getColor(
						context, R.color.black_35));
            holder.itemLayout.setSelected(true);
        } else {
            holder.listCheckIcon.setVisibility(View.INVISIBLE);
            holder.rowSelectionLayout.setVisibility(View.INVISIBLE);
            holder.propertiesButton.setEnabled(true);
        }

        // Type text comes from a string resource: directory for folders, file for everything else.
        if (item.isDirectory()) {
            holder.typeText.setText(R.string.directory);
        } else {
            holder.typeText.setText(R.string.file);
        }

        if (AppUtils.showDate()) {
            holder.dateText.setText(item.getDate());
        }

        // With showSize on, secondLine gets item.getSize() whichever branch runs.
        if (AppUtils.showSize()) {
            if (item.isDirectory() && AppUtils.showFolderSize()) {
                holder.secondLine.setText(item.getSize());
            } else {
                holder.secondLine.setText(item.getSize());
            }

        }
    }

    /**
     * The footer exists only when headers are shown, and it sits one past the last item: with 5
     * items the footer is position 5 and getItemCount returns 6.
     */
    private boolean isFooterPosition(int position) {
        return AppUtils.showsHeaders(fragment.layoutMode) && position == items.size();
    }

    /**
     * For a path that is not a directory on disk, a non-empty icon URL from FileIconUrls puts the
     * item's icon on the generic view. Otherwise the generic view is just made visible. The URL
     * itself is only tested for emptiness, never loaded.
     */
    private void showFileIcon(ItemViewHolder holder, FileListItem item) {
        File file = new File(item.getPath());
        String img_url = null;
        if(!file.isDirectory())
            img_url = FileIconUrls.getIconUrl(item.getName());

        if(!TextUtils.isEmpty(img_url))
            holder.genericIcon.setImageDrawable(item.getIcon());
        else{
            holder.genericIcon.setVisibility(View.VISIBLE);
        }

        holder.pictureIcon.setVisibility(View.GONE);
        holder.apkIcon.setVisibility(View.GONE);
    }

    /**
     * Shows the path as a centre-cropped Glide thumbnail; on the dark theme the thumbnail view
     * gets a black background behind the image.
     */
    private void loadThumbnail(ItemViewHolder holder, FileListItem item) {
        holder.genericIcon.setColorFilter(null);
        holder.thumbnail.setVisibility(View.VISIBLE);
        if (darkTheme)
            holder.thumbnail.setBackgroundColor(Color.BLACK);
        imageLoader
                .load(item.getPath())
                .apply(RequestOptions.centerCropTransform())
                .into(holder.thumbnail);
    }

    /**
     * Like loadThumbnail but takes a path that may come from media info, shows image_icon while
     * loading, and sets no theme background.
     */
    private void loadImageThumbnail(ItemViewHolder holder, String img_path){
        holder.genericIcon.setColorFilter(null);
        holder.thumbnail.setVisibility(View.VISIBLE);
        imageLoader
                .load(img_path)
                .apply(RequestOptions.centerCropTransform().placeholder(R.drawable
                    .image_icon))
                .into(holder.thumbnail);
    }

    /**
     * Called from bindListItem for types 0 and 2. With usePictureIcon on, the image goes into
     * pictureIcon, circle-cropped; otherwise it goes into apkIcon, centre-cropped. Each view
     * starts with the fragment's picture placeholder.
     */
    private void bindApkIcon(ItemViewHolder holder, FileListItem item, int i) {

        if (AppUtils.usePictureIcon()) {
            holder.apkIcon.setVisibility(View.GONE);
            holder.pictureIcon.setVisibility(View.VISIBLE);
            holder.pictureIcon.setImageDrawable(fragment.picturePlaceholder);
            imageLoader.load(item.getPath()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable
                    .image_icon))
                    .into(holder.pictureIcon);
        } else {
            holder.apkIcon.setVisibility(View.VISIBLE);
            holder.apkIcon.setImageDrawable(fragment.picturePlaceholder);
            imageLoader.load(item.getPath()).apply(RequestOptions.centerCropTransform())
                    .into(holder.apkIcon);
        }
    }

    /**
     * Sets the tap handler of the properties button. Each tap builds a fresh menu from
     * cv_bottom_menu and adjusts which entries are visible for this item and mode. It then shows
     * the menu as a bottom sheet whose handler runs the chosen action on the item captured at bind
     * time.
     */
    private void setupItemMenu(final View view, final FileListItem item,
                               final ItemViewHolder holder) {

        view.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                final MenuBuilder menuBuilder = new MenuBuilder(context);
                new SupportMenuInflater(context).inflate(R.menu.cv_bottom_menu, menuBuilder);

                setMenuIcons(menuBuilder);

                // Lower-cased only for the extension checks below, so "A.ZIP" is treated like
                // "a.zip".
                String file_path = item.getPath().toLowerCase();

                // When listHelper's path equals "11", unhide is turned on and the listed actions
                // are turned off. Entries not named here, such as about, keep their visibility
                // from the menu resource.
                if (fragment.listHelper.getPath().equals("11")) {
                    menuBuilder.findItem(R.id.unhidefile).setVisible(true);
                    menuBuilder.findItem(R.id.open_with).setVisible(false);
                    menuBuilder.findItem(R.id.cut).setVisible(false);
                    menuBuilder.findItem(R.id.cpy).setVisible(false);
                    menuBuilder.findItem(R.id.rename).setVisible(false);
                    menuBuilder.findItem(R.id.share).setVisible(false);
                    menuBuilder.findItem(R.id.extr).setVisible(false);
                    menuBuilder.findItem(R.id.book).setVisible(false);
                    menuBuilder.findItem(R.id.compres).setVisible(false);
                    menuBuilder.findItem(R.id.delete).setVisible(false);
                    menuBuilder.findItem(R.id.hide).setVisible(false);
                } else {

                    // Directories lose open-with, share, extract and hide; files lose bookmark and
                    // extract.
                    if (item.isDirectory()) {
                        menuBuilder.findItem(R.id.open_with).setVisible(false);
                        menuBuilder.findItem(R.id.share).setVisible(false);
                        menuBuilder.findItem(R.id.extr).setVisible(false);
                        menuBuilder.findItem(R.id.hide).setVisible(false);
                    } else {
                        menuBuilder.findItem(R.id.book).setVisible(false);
                        menuBuilder.findItem(R.id.extr).setVisible(false);
                    }
                    // Archive extensions bring extract back. The compress setting made here is
                    // then overwritten by the open-mode check below, so "a.zip" in FILE mode ends
                    // with both extract and compress visible.
                    if (file_path.endsWith(".zip") || file_path.endsWith(".jar")
                            || file_path.endsWith(".apk") || file_path.endsWith(".rar")
                                || file_path.endsWith(".tar") || file_path.endsWith(".tar.gz")) {
                        menuBuilder.findItem(R.id.extr).setVisible(true);
                        menuBuilder.findItem(R.id.compres).setVisible(false);
                    }
                    if (fragment.getOpenMode().equals(OpenMode.FILE)) {
                        menuBuilder.findItem(R.id.compres).setVisible(true);
                    } else {
                        menuBuilder.findItem(R.id.compres).setVisible(false);
                    }
                }

                // The first_section entry acts as the sheet's title and shows the item name.
                MenuItem title = menuBuilder.findItem(R.id.first_section);
                title.setTitle(item.getName());

                // Dark theme gives white icons on the dark primary colour with white text; light
                // theme gives blue-grey icons and text on white.
                int iconColor;
                int backgroundColor;
                int textColorRes = R.color.whitePrimary;
                if (darkTheme) {
                    iconColor = ContextCompat.getColor(context,
                            R.color.whitePrimary);
                    backgroundColor = ContextCompat.getColor(context,
                            R.color.colorPrimaryDarkDefault);
                } else {
                    iconColor = ContextCompat.getColor(context,
                            R.color.md_blue_grey_600);
                    backgroundColor = ContextCompat.getColor(context,
                            R.color.whitePrimary);
                    textColorRes = R.color.md_blue_grey_600;
                }

                BottomSheetBuilder bottomSheet = new BottomSheetBuilder(context);
                bottomSheet.setMode(0);
                bottomSheet.setMenu(menuBuilder);
                bottomSheet.setIconTintColor(iconColor);
                bottomSheet.setBackgroundColor(backgroundColor);
                bottomSheet.setItemTextColorResource(textColorRes);
                bottomSheet.setItemClickListener(new BottomSheetItemClickListener() {

                    @Override
                    public void onBottomSheetItemClick(MenuItem item1) {
                        switch (item1.getItemId()) {
                            // Hands the file and the fragment's activity to the shared file
                            // utilities for an open-with choice.
                            case R.id.open_with:
                                AppConfig.getInstance().getFileUtils().openWith(new File(item.getPath()), fragment.getActivity());
                                break;
                            // Stores the name and path pair as a bookmark and confirms it with a
                            // long toast.
                            case R.id.book:
                                BookmarkStore.add(new String[]{item.getName(), item.getPath()}, true);

                                Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.book_marks_added), Toast.LENGTH_LONG).show();

                                break;
                            // Shares a one-element list holding just this file.
                            case R.id.share:
                                ArrayList<File> f = new ArrayList<>();
                                f.add(new File(item.getPath()));
                                AppConfig.getInstance().getFileUtils().shareFiles(
                                        f, fragment.mainActivity);
                                break;
                            // Clears movePaths so only a copy is pending, then fills copyPaths. In
                            // BUCKET_IMAGE or BUCKET_VIDEO mode a folder expands to its direct
                            // children whose MIME type starts with "image/" or "video/". Children
                            // with no known MIME type are skipped.
                            case R.id.cpy:
                                fragment.mainActivity.movePaths = null;
                                final ArrayList copies = new ArrayList<>();
                                //custom code for image files
                                if (fragment.listHelper.getOpenMode() == OpenMode.BUCKET_IMAGE) {
                                    if (new File(item.getPath()).isDirectory()) {

                                        for (final File file : new
                                            File(item.getPath()).listFiles()) {

                                            final String mime_type = FileCopyService.
                                                getMimeType(file.getPath());
                                            if (mime_type != null)
                                                if (mime_type.startsWith("image/"))
                                                    copies.add(new FileInfo(file.getPath()));
                                        }
                                    } else copies.add(item.getFile());
                                } else if (fragment.listHelper.getOpenMode() == OpenMode.BUCKET_VIDEO) {
                                    if (new File(item.getPath()).isDirectory()) {
                                        for (final File file : new
                                            File(item.getPath()).listFiles()) {

                                            final String mime_type = FileCopyService.
                                                getMimeType(file.getPath());
                                            if (mime_type != null)
                                                if (mime_type.startsWith("video/"))
                                                    copies.add(new FileInfo(file.getPath()));
                                        }
                                    } else copies.add(item.getFile());
                                } else
                                    copies.add(item.getFile());
                                // The options menu is invalidated so the activity rebuilds it
                                // against the new copyPaths.
                                fragment.mainActivity
                                        .copyPaths = copies;

                                fragment.mainActivity.supportInvalidateOptionsMenu();
                                break;
                            // Mirror of the copy case: copyPaths is cleared and the same
                            // bucket-aware list is stored in movePaths, so only a move is pending.
                            case R.id.cut:
                                final ArrayList cut = new ArrayList<>();
                                fragment.mainActivity.copyPaths = null;
                                if (fragment.listHelper.getOpenMode() == OpenMode.BUCKET_IMAGE) {
                                    if (new File(item.getPath()).isDirectory()) {
                                        File[] files = new File(item.getPath()).listFiles();
                                        for (final File file : files) {

                                            final String mime_type = FileCopyService.
                                                getMimeType(file.getPath());
                                            if (mime_type != null)
                                                if (mime_type.startsWith("image/"))
                                                    cut.add(new FileInfo(file.getPath()));
                                        }
                                    } else cut.add(item.getFile());
                                } else if (fragment.listHelper.getOpenMode() == OpenMode.BUCKET_VIDEO) {
                                    if (new File(item.getPath()).isDirectory()) {
                                        File[] files = new File(item.getPath()).listFiles();
                                        for (final File file : files) {

                                            final String mime_type = FileCopyService.
                                                getMimeType(file.getPath());
                                            if (mime_type != null)
                                                if (mime_type.startsWith("video/"))
                                                    cut.add(new FileInfo(file.getPath()));
                                        }
                                    } else cut.add(item.getFile());
                                } else
                                    cut.add(item.getFile());
                                fragment.mainActivity
                                        .movePaths = cut;
                                fragment.mainActivity.supportInvalidateOptionsMenu();
                                break;
                            // Rename, extract, compress and properties each hand this one file to
                            // the fragment or activity. Compress writes into the directory
                            // listHelper currently shows and needs the activity to be a
                            // MainActivity.
                            case R.id.rename:

                                fragment.showRenameDialog(item.getFile());
                                break;
                            case R.id.extr:
                                fragment.mainActivity.fileOps.extract(
                                        new File(item.getPath()));
                                break;
                            case R.id.compres:
                                ArrayList files = new ArrayList<>();
                                files.add(item.getFile());
                                fragment.compressor.compress(
                                        (MainActivity)
                                            fragment.getActivity(), files, fragment.listHelper.getPath());
                                break;
                            // Deletion targets the holder's position at tap time, not at bind
                            // time, and passes the fragment's listElements together with the
                            // current open mode.
                            case R.id.delete:

                                ArrayList<Integer> positions = new ArrayList<>();
                                positions.add(holder.getAdapterPosition());
                                OpenMode mode = fragment.getOpenMode();

                                AppConfig.getInstance().getFileUtils()
                                    .deleteFiles(fragment.listElements, fragment,
                                        positions, mode, true);

                                break;
                            case R.id.about:

                                PropertiesDialog.show(fragment.getContext(), item.getFile());

                                break;
                            case R.id.hide: {
                                // A hidden file gets a leading dot in its name
                                String fileName = new File(item.getPath()).getName();
                                // The new name keeps the parent folder, so /sdcard/a.txt becomes
                                // /sdcard/.a.txt.
                                final String newfn = new File(item.getPath())
                                    .getParent() + "/." + fileName;
                                // FIRST_TIME_HIDE defaults to true, so the first hide clears the
                                // flag, shows a hint and records the new path on both fragment and
                                // activity. Later hides instead register the path with
                                // addHiddenFile and refresh the list.
                                if (AppConfig.getInstance().tinyDB
                                    .getBoolean("FIRST_TIME_HIDE",
                                            true)) {
                                    AppConfig.getInstance().tinyDB.putBoolean(
                                            "FIRST_TIME_HIDE", false);

                                    fragment.mainActivity.fileOps.rename(fragment.getOpenMode(),
                                        item.getPath(), newfn, fragment.mainActivity,
                                        BrowserActivity.currentTab, true);

                                    fragment.showHideHint(newfn);
                                    fragment.hiddenPath = newfn;
                                    fragment.mainActivity.hiddenPath = newfn;
                                } else {
                                    fragment.mainActivity.fileOps.rename(fragment.getOpenMode(),
                                                item.getPath(), newfn, fragment.mainActivity,
                                            BrowserActivity.currentTab, true);
                                    fragment.addHiddenFile(newfn);
                                    fragment.refresh();
                                }

                                break;
                            }
                            case R.id.unhidefile: {
                                String fileName = new File(item.getPath()).getName();
                                final String newfn = new File(item.getPath())
                                    .getParent() + "/" + fileName.substring(1);

                                fragment.mainActivity.fileOps.rename(fragment.getOpenMode(),
                                        item.getPath(), newfn, fragment.mainActivity,
                                        BrowserActivity.currentTab, true);

                                // For a local directory, a FileInfo for the .nomedia path under
                                // the item's current path is wrapped in a list and passed to
                                // FileOperationTask.
                                if (!item.getFile().isRemote()) {
                                    if (item.getFile().isDirectory()) {

                                        ArrayList list_file = new
                                            ArrayList<>();

                                        BaseFile e = new
                                            FileInfo(item
                                            .getPath() + "/.nomedia");
                                        e.setMode(OpenMode.FILE);

                                        list_file.add(e);

                                        new FileOperationTask(
                                                fragment.getActivity().getContentResolver(),
                                                context, true).execute(new ArrayList[]{list_file});
                                    }
                                }

                                // The bookmark for the hidden path is dropped, and the item is
                                // removed from the adapter's list before the fragment refreshes.
                                BookmarkStore.remove(item.getPath());
                                items.remove(item);
                                fragment.refresh();
                                break;
                            }
                        }
                    }
                });

                // The dialog is built and shown on each tap, so every opening reflects the item's
                // state at that moment.
                bottomSheet.createDialog().show();
            }
        });
    }

    /**
     * Binds by the holder's adapter position rather than the position argument, checking for the
     * footer first. It does nothing only when the fragment is detached and its activity is
     * finishing at the same time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder holderController = (ItemViewHolder) holder;

        if (!fragment.isAdded() && fragment.mainActivity.isFinishing())
            return;

        // The footer only gets its minimum height and an empty first line; none of the item views
        // it lacks are touched.
        if(AppUtils.showsHeaders(fragment.layoutMode) && holderController.getAdapterPosition() == getItemCount() - 1){
            holderController.itemLayout.setMinimumHeight(footerHeight);
            holderController.firstLine.setText("");
        }
        else{
            maybeAnimate(holderController);
            FileListItem item = this.items.get(holderController.getAdapterPosition());


            // Gallery mode is checked before grid mode, so a layout mode both helpers accept is
            // bound as a gallery tile.
            if (AppUtils.isGalleryMode(fragment.layoutMode))
                bindGalleryItem(holderController, item);
            else if(AppUtils.isGridMode(fragment.layoutMode))
                bindGridItem(holderController, item);
            else
                bindListItem(holderController, item);
        }

    }

    /**
     * Animates a row only the first time its position is bound after setItems, and never while
     * animationsLocked is set.
     */
    private void maybeAnimate(ItemViewHolder holder) {
        if(!this.animationsLocked && !this.animatedItems.get(holder.getAdapterPosition())){
            animateItem(holder);
            this.animatedItems.put(holder.getAdapterPosition(), true);
        }
    }

    /**
     * RecyclerView calls this when a view cannot be recycled because it has transient state, such
     * as a running animation; clearing the animation first helps it be recycled.
     */
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // When a view is recycled we need to remove the current animation if it exists
        ((ItemViewHolder) holder).itemLayout.clearAnimation();
        return super.onFailedToRecycleView(holder);
    }

    /**
     * A row that scrolls off screen stops its entry animation instead of finishing it unseen.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((ItemViewHolder) holder).itemLayout.clearAnimation();
    }

    /**
     * One extra row is counted for the footer whenever headers are shown.
     */
    @Override
    public int getItemCount() {
        if (AppUtils.showsHeaders(fragment.layoutMode))
            return items.size() + 1;
        return items.size();
    }

    /**
     * View type 0 is the footer, which uses the same holder class on cv_list_footer; its missing
     * views stay null. Item rows choose the gallery, grid or row layout from the current layout
     * mode.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        if (viewType == 0) {
            view = inflater.inflate(R.layout.cv_list_footer, parent, false);

            return new FileListAdapter.ItemViewHolder(view);
        } else {

            if (AppUtils.isGalleryMode(fragment.layoutMode))
                view = inflater.inflate(R.layout.cv_list_item_gallery, parent, false);
            else if(AppUtils.isGridMode(fragment.layoutMode))
                view = inflater.inflate(R.layout.cv_griditem, parent, false);
            else view = inflater.inflate(R.layout.cv_rowlayout, parent, false);

            // Read before the holder constructor runs, because the constructor tints the
            // properties button from this value.
            this.darkTheme = AppUtils.isDarkTheme(this.context);

            return new ItemViewHolder(view);
        }
    }

    /**
     * notifyDataSetChanged runs before the list is swapped, but RecyclerView rebinds on its next
     * layout pass after this method returns, so rows are bound against the new list.
     */
    public void setItems(ArrayList<FileListItem> l) {
        // The offset and lock are reset so the new list animates in again from a 0 ms start. The
        // selection and animation flags of the old list are dropped, and positions 0..l.size()-1
        // start cleared.
        this.animationOffset = 0;
        this.animationsLocked = false;
        notifyDataSetChanged();

        this.items = l;
        selectedItems.clear();
        animatedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            selectedItems.put(i, false);
            animatedItems.put(i, false);
        }
    }

    public void notifyFooterAdded() {
        // getItemCount() already includes the footer at this point, so the footer is the last index.
        notifyItemInserted(getItemCount() - 1);
    }
    /**
     * Scans keys 0 to size()-1, which match the positions filled by the constructor or setItems.
     * An empty list therefore counts as all selected.
     */
    public boolean isAllSelected() {
        boolean allSelected = true;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (!selectedItems.get(i)) {
                allSelected = false;
            }
        }
        return  allSelected;
    }

    /**
     * Sets every item position to the given value and notifies each row. If nothing ends up
     * selected, because select is false or the list is empty, selection mode ends and the action
     * mode is finished and cleared.
     */
    public void selectAll(boolean select) {
        for (int i = 0; i < items.size(); i++) {
            selectedItems.put(i, select);
            notifyItemChanged(i);
        }
        if (fragment.actionMode != null) {
            fragment.actionMode.invalidate();
        }

        if (getSelectedPositions().size() == 0) {
            fragment.selectionActive = false;
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
            fragment.actionMode = null;
        }
    }

    /**
     * Every sticky header uses cv_list_header; its text is chosen in onBindHeaderViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.cv_list_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The last position is skipped because with headers shown it is the footer, which has no
        // item to read.
        if (position != getItemCount() - 1) {
            HeaderViewHolder holder1 = (HeaderViewHolder) holder;
            if (items.get(position).isDirectory()) {
                holder1.headerText.setText(R.string.directories);
                holder1.headerText.setTextColor(AppUtils.getAccentColor());
            } else {
                holder1.headerText.setText(R.string.files);
                holder1.headerText.setTextColor(AppUtils.getAccentColor());
            }
        }
    }

    // Header id: 68 for directories, 70 for files, -1 for no header
    @Override
    public long getHeaderId(int position) {
        // The id changes where rows switch between directory and file, which is how the
        // sticky-header library groups them. It returns -1 for an empty list, for any position
        // outside the items (the footer included) and whenever headers are off.
        if (items.size() == 0) return -1;
        return position >= 0 && position < items.size()
                && AppUtils.showsHeaders(fragment.layoutMode)
                && position != items.size()
                ? (
                        items.get(position).isDirectory() ?
                            69 : 71)
                - 1
                : -1;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks the footer and 1 an item row, matching the branches in onCreateViewHolder.
        return isFooterPosition(position) ? 0 : 1;
    }


    @Override
    public Filter getFilter() {
        return null;
    }


    /**
     * Positions come back in ascending order, because keys are scanned from 0 upwards.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> posList = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i)) {
                posList.add(i);
            }
        }
        return posList;
    }

    /**
     * Each findItem must find its entry, so cv_bottom_menu has to contain every id used here.
     * Extract and compress get the same icon.
     */
    @SuppressLint("RestrictedApi")
    public void setMenuIcons(MenuBuilder menu) {
        MenuItem open = menu.findItem(R.id.open_with);
        open.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_open_in_new));

        MenuItem cpy = menu.findItem(R.id.cpy);
        cpy.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_content_copy));

        MenuItem cut = menu.findItem(R.id.cut);
        cut.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_content_cut));

        MenuItem rename = menu.findItem(R.id.rename);
        rename.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_rename_box));

        MenuItem share = menu.findItem(R.id.share);
        share.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_share));

        MenuItem extract = menu.findItem(R.id.extr);
        extract.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_package_down));

        MenuItem mark = menu.findItem(R.id.book);
        mark.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_bookmark));

        MenuItem compres = menu.findItem(R.id.compres);
        compres.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_package_down));

        MenuItem delete = menu.findItem(R.id.delete);
        delete.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_delete));

        MenuItem about = menu.findItem(R.id.about);
        about.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_information));

        MenuItem hide = menu.findItem(R.id.hide);
        hide.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_eye_off_outline));

        MenuItem unhidefile = menu.findItem(R.id.unhidefile);
        unhidefile.setIcon(IconBuilder.createDefault(CommunityMaterial.Icon.cmd_eye));
    }

    // Toggles the selection of an item and starts or ends the action mode as needed
    public void toggleSelection(int pos, ImageView check_icon) {
        // Runs on every toggle, deselecting included, unless animations are locked.
        if (!animationsLocked) {
            fragment.beginSelection();
        }
        // The check icon is given check_out when deselecting and check_in when selecting;
        // setAnimation starts it when the icon is next drawn.
        if(selectedItems.get(pos)) {
            selectedItems.put(pos, false);
            Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.check_out);
            if (check_icon != null) check_icon.setAnimation(anim1);
        } else {
            selectedItems.put(pos, true);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.check_in);
            if (check_icon != null) check_icon.setAnimation(anim);
            // Selecting an item starts an action mode when none exists or selection is flagged
            // inactive.
            if (fragment.actionMode == null || !fragment.selectionActive) {
                fragment.selectionActive = true;
                fragment.actionMode = fragment.mainActivity.startSupportActionMode(fragment.actionModeCallback);
            }
        }
        // Rebinds every row so selection visuals match the flags, then invalidates a running
        // action mode so it refreshes its menu.
        notifyDataSetChanged();
        if (fragment.actionMode != null && fragment.selectionActive) {
            fragment.actionMode.invalidate();
        }

        // Deselecting the last item ends selection and finishes and clears the action mode.
        if(getSelectedPositions().size()==0) {
            fragment.selectionActive = false;
            fragment.actionMode.finish();
            fragment.actionMode = null;
        }
    }
}
