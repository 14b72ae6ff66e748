/*
 * Scans an IPv4 address range on its own thread for hosts that accept a TCP connection on port 445
 * or 139, and passes each one to the listener as an SMBConnection. The range is read once at
 * construction from the RANGE_KEY preference, or else built from the Wi-Fi address. setListener
 * must come before start(), because run calls the listener without a null check.
 */
package fileexplorer.filemanager.filebrowser.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import fileexplorer.filemanager.filebrowser.database.SMBConnection;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Looks for SMB servers on the ports 445 and 139 over the range RANGE_KEY (default: the Wi-Fi network).
 */
public class ScanTask extends Thread {

    public static final String RANGE_KEY = "smb_scan_range";
    private static final int[] PORTS = {445, 139};
    private static final int TIMEOUT = 300;

    public interface ScanListener {
        void onScanFinished();

        void onConnectionFound(SMBConnection conn);

        void onScanProgress(int nScans);
    }

    private final String range;
    private ScanListener listener;
    // an interrupt before start() sets no flag, so the stop is also kept here
    private volatile boolean stopped;

    public ScanTask(Context context) {
        range = PreferenceManager.getDefaultSharedPreferences(context).getString(RANGE_KEY, ownNetwork(context));
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    private static String ownNetwork(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) return "";
        String net = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".";
        return net + "1-" + net + "254";
    }

    private static long toNumber(String address) throws Exception {
        long n = 0;
        for (byte b : InetAddress.getByName(address.trim()).getAddress()) n = n << 8 | (b & 0xff);
        return n;
    }

    private static boolean answers(InetAddress address) {
        for (int port : PORTS) {
            // Tries the ports in order, each with a 300 ms connect timeout; the first port that
            // connects returns true.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), TIMEOUT);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    @Override
    public void interrupt() {
        stopped = true;
        super.interrupt();
    }

    @Override
    public void run() {
        try {
            if (!TextUtils.isEmpty(range)) {
                // A range without "-" scans only that one address.
                String[] ends = range.split("-");
                long first = toNumber(ends[0]);
                long last = ends.length > 1 ? toNumber(ends[1]) : first;
                int nScans = 0;
                for (long a = first; a <= last && !stopped && !isInterrupted(); a++) {
                    InetAddress address = InetAddress.getByAddress(new byte[]{
                            (byte) (a >> 24), (byte) (a >> 16), (byte) (a >> 8), (byte) a});
                    if (answers(address) && !stopped)
                        listener.onConnectionFound(new SMBConnection(address.getHostName(),
                                address.getHostAddress(), "", "", "", false));
                    listener.onScanProgress(++nScans);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the loop ends, after a stop and after an exception alike, so the
        // listener always hears the end.
        listener.onScanFinished();
    }
}
