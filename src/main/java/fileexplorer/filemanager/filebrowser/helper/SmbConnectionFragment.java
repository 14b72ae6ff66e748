package fileexplorer.filemanager.filebrowser.helper;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import bolts.Continuation;
import bolts.Task;
import fileexplorer.filemanager.filebrowser.filesystem.FileItem;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.database.SMBConnection;
import fileexplorer.filemanager.filebrowser.ui.dialogs.ConnectionDialog;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.misc.IconBuilder;
import fileexplorer.filemanager.filebrowser.utils.OpenMode;
import fileexplorer.filemanager.filebrowser.utils.ScanTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SmbConnectionFragment extends Fragment implements ConnectionDialog.ConnectionListener {
    /**
     * Backing list handed to the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    public ArrayList<SMBConnection> connections = new ArrayList<>();

    public SmbConnectionAdapter adapter;

    MainActivity mainActivity;

    RecyclerView recyclerView;

    ConnectionDialog connectionDialog;

    /**
     * To display textual information (or errors)
     */
    private LinearLayout emptyView;
    public ImageView emptyImage;
    public TextView emptyText;
    private LinearLayout waitView;
    boolean darkTheme;
    /**
     * Null until the first startScan; it is interrupted in onDestroy and before the add dialog
     * opens.
     */
    ScanTask scanTask;
    private ProgressDialog progressDialog;

    /**
     * Creates a new scan thread each time; its callbacks arrive off the UI thread, so each one
     * posts its view and list work through runOnUiThread.
     */
    public void startScan() {
        scanTask = new ScanTask(getActivity());
        scanTask.setListener(new ScanTask.ScanListener() {
            @Override
            public void onScanFinished() {
                // getActivity can be null once the fragment is detached, and then the result is
                // dropped.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitView.getVisibility() == View.VISIBLE)
                                waitView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    });
            }

            @Override
            public void onConnectionFound(SMBConnection conn) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A discovered server already in the list, for example a saved one,
                            // only gets its searchName updated, so no duplicate row appears; a new
                            // server is appended and the wait indicator is shown.
                            if (connections.contains(conn)) {
                                connections.get(connections.indexOf(conn)).searchName = conn.getConName();
                            } else {
                                waitView.setVisibility(View.VISIBLE);
                                connections.add(conn);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
            }

            @Override
            public void onScanProgress(int nScans) {
                // Count 0 is skipped because 0 % 10 is also 0. On every tenth count (10, 20, ...)
                // the scan thread sleeps one second, which throttles the scan.
                if (nScans == 0)
                    return;
                if (nScans % 10 == 0) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag so the scan thread can still see that it was
                        // asked to stop.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        scanTask.start();
    }

    /**
     * Flips the flag on the shared object and persists it through the tab handler.
     */
    public void toggleFavorite(SMBConnection conn) {
        conn.setFav(!conn.isFav());
        mainActivity.tabHandler.addEditSMBConnection(conn);
    }

    /**
     * Failure with a null message marks an authentication failure, which connect handles apart
     * from other errors.
     */
    class ConnectResult {
        ConnectResult(boolean b, String s) {
            success = b;
            message = s;
        }

        boolean success;
        String message;
    }

    /**
     * The connection counts as anonymous only when both username and password are empty, and then
     * the URL carries no user info.
     */
    public void connect(final SMBConnection conn, final int adapterPosition) {
        boolean anonymous = TextUtils.isEmpty(conn.getUsername()) && TextUtils.isEmpty(conn.getPwd());
        String path = createSmbFile(conn.getIpAddr(), conn.getUsername(), conn.getPwd(), conn.getDomain(), anonymous).getPath();
        FileItem smbFile = new FileItem(OpenMode.SMB, path);
        // The dialog is shown before the background test and hidden in the continuation, which
        // runs on the UI thread.
        showProgress();
        testConnection(smbFile).continueWith(new Continuation<ConnectResult, Object>() {
            @Override
            public Object then(Task<ConnectResult> connectResultTask) {
                ConnectResult result = connectResultTask.getResult();
                hideProgress();
                if (result.success) {
                    mainActivity.fileNav.openFileBrowser(path);
                    // Runs the pending fragment transaction now, so the options menu is rebuilt
                    // for the newly opened browser.
                    mainActivity.getSupportFragmentManager().executePendingTransactions();
                    mainActivity.supportInvalidateOptionsMenu();
                } else {
                    // A null message comes only from SmbAuthException, so the dialog is reopened
                    // with the server's name and address for new credentials.
                    if (result.message == null) {
                        if (connectionDialog == null) {
                            connectionDialog = new ConnectionDialog();
                            connectionDialog.setConnectionListener(SmbConnectionFragment.this);
                        }
                        ((MainActivity) getActivity()).showSmbDialog(conn.conName, conn.ipAddr, false);
                    } else {
                        Snackbar.make(recyclerView, result.message, Snackbar.LENGTH_SHORT).show();
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Creates the dialog once and reuses it on later calls.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mainActivity);
            progressDialog.setTitle(R.string.loading);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Removes the entry from the displayed list and from storage through the tab handler; both
     * match by equality.
     */
    @Override
    public void deleteConnection(String name, String path, SMBConnection connection, int pos) {
        connections.remove(connection);
        adapter.notifyDataSetChanged();
        mainActivity.tabHandler.deleteSMBConnection(connection);
    }

    @Override
    public void addConnection(boolean edit, String name, String path, String oldName, String oldPath,
                                  String encryptPath, SMBConnection connection) {

    }

    /**
     * Success means the server root could be listed within the 3000 timeout passed to getSmbFile.
     * Only SmbAuthException gives a null message; other SmbException and NullPointerException
     * failures carry their localized message.
     */
    public Task<ConnectResult> testConnection(final FileItem smbFile) {
        return Task.callInBackground(new Callable<ConnectResult>() {
            @Override
            public ConnectResult call() {
                try {
                    smbFile.getSmbFile(3000).listFiles();
                    // connect to the server
                    return new ConnectResult(true, "");
                } catch (SmbAuthException e) {
                    return new ConnectResult(false, null);
                } catch (SmbException sa) {
                    sa.printStackTrace();
                    return new ConnectResult(false, sa.getLocalizedMessage());
                } catch (NullPointerException np) {
                    np.printStackTrace();
                    return new ConnectResult(false, np.getLocalizedMessage());
                }
            }
        });
    }

    // Builds the smb:// URL of the server root
    public SmbFile createSmbFile(String ip, String nam, String pass, String domain, boolean anon) {
        try {
            String url = "smb://";
            if (!TextUtils.isEmpty(domain)) {
                url += URLEncoder.encode(domain + ";", "UTF-8");
            }
            url += anon ? "" : (URLEncoder.encode(nam == null ? "" : nam, "UTF-8") + ":"
                    + URLEncoder.encode(pass == null ? "" : pass, "UTF-8") + "@");
            // The trailing slash makes the URL a directory root, which SmbFile needs before it can
            // list it.
            url += ip + "/";
            return new SmbFile(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setTitleText(getResources().getString(R.string.lan_title));
        mainActivity.setAppBarScrollable(false);
        mainActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        startScan();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.smb_menu, menu);
        menu.findItem(R.id.fabAdd).setIcon(
                IconBuilder.createWithSize(CommunityMaterial.Icon.cmd_plus, 24));
        menu.findItem(R.id.fabScan).setIcon(
                IconBuilder.createWithSize(CommunityMaterial.Icon.cmd_refresh, 24));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.activity_scrolling, container, false);
        emptyView = (LinearLayout) v.findViewById(R.id.empty_view);
        emptyImage = (ImageView) v.findViewById(R.id.empty_image_view);
        emptyText = (TextView) v.findViewById(R.id.empty_text);
        waitView = (LinearLayout) v.findViewById(R.id.wait);
        darkTheme = AppUtils.isDarkTheme(getContext());
        // Tints the empty-state image to suit the current theme.
        if (darkTheme)
            emptyImage.setColorFilter(getResources().getColor(R.color.md_white_1000));
        else
            emptyImage.setColorFilter(getResources().getColor(R.color.md_blue_grey_600));
        // This is the RecyclerView
        recyclerView = (RecyclerView) v.findViewById(R.id.smb_recycle_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        adapter = new SmbConnectionAdapter(this, connections, scanTask, emptyView);
        recyclerView.setAdapter(adapter);
        refreshConnections();
        return v;
    }

    @Override
    public void onDestroy() {
        if (scanTask != null) {
            scanTask.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.fabScan) {
            if (scanTask != null) {
                if (!scanTask.isInterrupted() && scanTask.isAlive()) {
                    Toast.makeText(mainActivity, R.string.search_in_progress, Toast.LENGTH_SHORT).show();
                } else {
                    startScan();
                }
            } else {
                startScan();
                Toast.makeText(mainActivity, R.string.scanning, Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if (id == R.id.fabAdd) {
            if (scanTask != null) {
                scanTask.interrupt();
            }
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showSmbDialog("", "", false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the dialog in edit mode for the connection at the given adapter position, lazily
     * creating the dialog and registering this fragment as its listener.
     */
    public void openConnection(SMBConnection smbConnection, int adapterPosition) {
        if (connectionDialog == null) {
            connectionDialog = new ConnectionDialog();
            connectionDialog.setConnectionListener(SmbConnectionFragment.this);

        }
        ((MainActivity) getActivity()).showSmbDialogAt(smbConnection.conName, smbConnection.ipAddr, true,
                adapterPosition);
    }

    /**
     * Saved connections replace equal entries in place, keeping their position, or are appended;
     * entries found only by the scan are kept.
     */
    public void refreshConnections() {
        for (SMBConnection smbConnection : mainActivity.tabHandler.getSMBConnections()) {
            if (connections.contains(smbConnection)) {
                connections.set(connections.indexOf(smbConnection), smbConnection);
            } else {
                connections.add(smbConnection);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
