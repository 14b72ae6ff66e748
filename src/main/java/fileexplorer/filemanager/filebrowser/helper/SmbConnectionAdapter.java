/*
 * RecyclerView adapter that lists SMB connections and routes row actions back to the owning
 * fragment. Each row shows a display name built from the connection and search names, the IP
 * address, and the favorite state. Tapping the card interrupts any running scan and connects, the
 * edit icon opens the connection, and the star toggles the favorite state and rebinds the row.
 * getItemCount also toggles the fragment's empty-state view, so the placeholder follows the list
 * size whenever RecyclerView asks for it. The connections list is the caller's own object, so
 * changes made there need a notify call to show up.
 */
package fileexplorer.filemanager.filebrowser.helper;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.database.SMBConnection;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.misc.IconBuilder;
import fileexplorer.filemanager.filebrowser.utils.ScanTask;

import java.util.ArrayList;

public class SmbConnectionAdapter extends RecyclerView.Adapter<SmbConnectionAdapter.SmbConnectionViewHolder> {

    /**
     * Owning fragment; supplies mainActivity, the dark theme flag, the empty-state widgets and the
     * connect, open and favorite actions.
     */
    SmbConnectionFragment listener;
    ArrayList<SMBConnection> connections;
    /**
     * May be null; when set, it is interrupted before a row tap starts a connection.
     */
    ScanTask scanner;
    LinearLayout emptyView;

    SmbConnectionAdapter(SmbConnectionFragment listener, ArrayList<SMBConnection> connections, ScanTask scanner, LinearLayout emptyView) {
        this.listener = listener;
        this.connections = connections;
        this.scanner = scanner;
        this.emptyView = emptyView;
    }

    /**
     * Prefers conName and appends searchName in parentheses when both are set and differ ignoring
     * case. For example, "nas" with "NAS" gives "nas", and "nas" with "box" gives "nas(box)". An
     * empty conName returns searchName as is, even if that is empty or null.
     */
    private String getDisplayName(SMBConnection con) {
        String name;
        if (TextUtils.isEmpty(con.conName)) {
            name = con.searchName;
            return name;
        } else {
            if (TextUtils.isEmpty(con.searchName)) {
                name = con.conName;
                return name;
            }

            if (con.conName.equalsIgnoreCase(con.searchName)) {
                name = con.conName;
                return name;
            } else {
                name = con.conName + "(" + con.searchName + ")";
                return name;
            }
        }
    }

    @Override
    public void onBindViewHolder(final SmbConnectionViewHolder holder, final int position) {
        // Uses the holder's current adapter position rather than the bound one; the click handlers
        // do the same when picking the item, though they still pass the bound position to the
        // fragment.
        SMBConnection con = connections.get(holder.getAdapterPosition());
        holder.hostCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (scanner != null) {
                    scanner.interrupt();
                }

                // Reuses the tab handler's connection for the same IP when one exists; otherwise
                // it connects with this row's own entry.
                SMBConnection smbCon = listener.mainActivity.tabHandler.getSMBConnectionByIp(connections.get(holder.getAdapterPosition()).ipAddr);
                if (smbCon != null)
                    listener.connect(smbCon, position);
                else {
                    listener.connect(connections.get(holder.getAdapterPosition()), position);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openConnection(connections.get(holder.getAdapterPosition()), position);
            }
        });

        holder.firstLine.setText(getDisplayName(con));
        holder.icon.setImageDrawable(IconBuilder.createWithColorAndSize(CommunityMaterial.Icon.cmd_laptop_chromebook,
                AppConfig.getInstance().getResources().getColor(R.color.md_blue_900),
                60));
        holder.secondLine.setText(con.ipAddr);

        // Edit icon and title colors follow the fragment's dark theme flag; the star below is
        // filled for favorites and outlined otherwise, in the same theme colors.
        if (listener.darkTheme) {

            holder.editButton.setImageDrawable(IconBuilder.createColored(CommunityMaterial.Icon.cmd_account, R.color.white));
            holder.firstLine.setTextColor(AppConfig.getInstance().getResources().getColor(R.color.grey_200));
        } else {

            holder.editButton.setImageDrawable(IconBuilder.createColored(CommunityMaterial.Icon.cmd_account, R.color.grey600));
            holder.firstLine.setTextColor(AppConfig.getInstance().getResources().getColor(R.color.black));
        }


        if (con.isFav()) {
            if (listener.darkTheme) {

                holder.favButton.setImageDrawable(IconBuilder.createColored(CommunityMaterial.Icon.cmd_star,
                        R.color.white));
            } else {

                holder.favButton.setImageDrawable(IconBuilder.createColored(CommunityMaterial.Icon.cmd_star,
                        R.color.grey600));
            }
        } else {
            if (listener.darkTheme) {

                holder.favButton.setImageDrawable(IconBuilder.createColored(CommunityMaterial.Icon.cmd_star_outline,
                        R.color.white));
            } else {

                holder.favButton.setImageDrawable(IconBuilder.createColored(CommunityMaterial.Icon.cmd_star_outline,
                        R.color.grey600));
            }
        }
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleFavorite(connections.get(holder.getAdapterPosition()));
                // Rebinds this row so the star icon reflects the new favorite state.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public SmbConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smb_list_row, parent, false);
        return new SmbConnectionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {

        // Shows the empty view with the no-LAN placeholder image and text when the list is empty,
        // and hides it otherwise; this runs as a side effect each time RecyclerView queries the
        // count.
        if (connections.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listener.emptyImage.setImageDrawable(AppConfig.getInstance().getResources().getDrawable(R.drawable.process));
            listener.emptyText.setText(AppConfig.getInstance().getResources().getString(R.string.no_lan_process));
        } else {
            emptyView.setVisibility(View.GONE);
        }
        return connections.size();
    }

    /**
     * Caches the row's child views, looked up once from smb_list_row when the row is inflated.
     */
    static class SmbConnectionViewHolder extends RecyclerView.ViewHolder {


        View hostCard;
        private TextView firstLine;
        private ImageView icon;
        private TextView secondLine;
        private ImageView editButton;
        private ImageView favButton;

        SmbConnectionViewHolder(View itemView) {
            super(itemView);
            hostCard = itemView.findViewById(R.id.host_card);
            firstLine = (TextView) itemView.findViewById(R.id.firstline);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            secondLine = (TextView) itemView.findViewById(R.id.secondLine);
            editButton = (ImageView) itemView.findViewById(R.id.edit_smb_connection);
            favButton = (ImageView) itemView.findViewById(R.id.fav);
        }
    }

}
