/*
 * Runs one FTP server for the whole app and lets the user start it, stop it and share links into
 * it. The static server field is the only record of whether it runs: the toggle button starts or
 * stops it, then showState redraws the address, button text and share button from it. The port and
 * listen address come from the default shared preferences, and getAddress reads the same two
 * values, so the shown link matches what the listener was given. shareFile turns a file under the
 * storage root into a link on that address and hands it to a share chooser.
 */
package app.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.folderselector.FileChooserDialog;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import fileexplorer.filemanager.filebrowser.R;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Runs an anonymous, read-only FTP server over the storage root (settings "ftp_port", "ftp_address").
 */
public class FtpFragment extends Fragment {

    /**
     * Static, so a running server outlives any one fragment instance and a new view shows it as
     * running; null means stopped.
     */
    static FtpServer server;
    TextView addressView;
    Button toggleButton, shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ftp, container, false);
        addressView = view.findViewById(R.id.ftp_address);
        toggleButton = view.findViewById(R.id.ftp_toggle);
        shareButton = view.findViewById(R.id.ftp_share);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check alone picks the action, so stopServer is only reached with a
                // non-null server.
                if (server == null) startServer();
                else stopServer();
                showState();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens at the storage root; shareFile expects a file under that root,
                // since it cuts the root prefix off the path.
                FileChooserDialog.show(requireActivity(), getRoot().getPath(), "FTP_SHARE_FILE_TAG");
            }
        });
        showState();
        return view;
    }

    static File getRoot() {
        return Environment.getExternalStorageDirectory();
    }

    private SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(requireContext());
    }

    void startServer() {
        try {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            // The default 2121 must match the one in getAddress, or the shared link points at the
            // wrong port.
            listener.setPort(getSettings().getInt("ftp_port", 2121));
            // A null address leaves the listener on every address, which is why getAddress has to
            // look up a device address instead.
            listener.setServerAddress(getSettings().getString("ftp_address", null));
            factory.addListener("default", listener.createListener());
            BaseUser user = new BaseUser();
            user.setName("anonymous");
            user.setHomeDirectory(getRoot().getPath());
            // The user is saved to the factory's user manager before createServer, so the new
            // server knows the anonymous login.
            factory.getUserManager().save(user);
            // Assigned before start so the catch can clear it; if start throws, server is null
            // again and showState shows the stopped state.
            server = factory.createServer();
            server.start();
        } catch (FtpException | RuntimeException e) {
            server = null;
            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    void stopServer() {
        // Precondition: server is non-null, which the toggle's null check guarantees.
        server.stop();
        server = null;
    }

    void showState() {
        boolean running = server != null;
        addressView.setText(running ? getAddress() : getString(R.string.ftp_stopped));
        toggleButton.setText(running ? R.string.ftp_stop : R.string.ftp_start);
        // Sharing is enabled only while running, as a link is only reachable then.
        shareButton.setEnabled(running);
    }

    /**
     * ftp://host:port/, where host is the address listened on, or when that is every address, the
     * device's first IPv4 address on a network (the loopback address when it has none).
     */
    String getAddress() {
        String host = getSettings().getString("ftp_address", null);
        if (host == null) {
            try {
                for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces()))
                    for (InetAddress address : Collections.list(network.getInetAddresses()))
                        if (host == null && address instanceof Inet4Address && !address.isLoopbackAddress())
                            host = address.getHostAddress();
            } catch (SocketException e) {
                // no network address: only the device itself reaches the server
            }
            // With no usable network address, or when listing the interfaces failed, the loopback
            // address is used.
            if (host == null) host = InetAddress.getLoopbackAddress().getHostAddress();
        }
        return "ftp://" + host + ":" + getSettings().getInt("ftp_port", 2121) + "/";
    }

    /**
     * Shares (through the apps that take text) the ftp:// address of a file under the storage root.
     */
    public void shareFile(File file) {
        // The root and its separator are cut off, then each segment is encoded with "/" kept: root
        // /storage/emulated/0 and file /storage/emulated/0/My Docs/a b.txt give
        // "My%20Docs/a%20b.txt".
        String link = getAddress() + Uri.encode(file.getPath().substring(getRoot().getPath().length() + 1), "/");
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        // The chooser is titled with the file's name; the link is sent as plain text.
        startActivity(Intent.createChooser(intent, file.getName()));
    }
}
