/*
 * Builds the dialog that adds, edits or deletes an SMB server. It fills the fields by parsing the
 * "path" URL and, where the activity's tab handler already stores a server at that address, from
 * that stored entry. Save and delete hand their results to a listener: the one set through
 * setConnectionListener, or else the hosting activity. Save checks the address before it calls
 * addConnection and dismisses; an empty address keeps the dialog open with an error.
 */
package fileexplorer.filemanager.filebrowser.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.database.SMBConnection;

import java.net.URLDecoder;

/**
 * Adds, edits or deletes an SMB server (arguments "name", "path", "edit", "pos").
 */
public class ConnectionDialog extends DialogFragment {

    public interface ConnectionListener {
        void addConnection(boolean edit, String name, String path, String oldName, String oldPath, String encryptPath,
                           SMBConnection connection);

        void deleteConnection(String name, String path, SMBConnection connection, int pos);
    }

    private ConnectionListener connectionListener;
    private EditText nameText, addressText, domainText, userText, passwordText;
    private CheckBox anonymousBox;

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    private ConnectionListener getListener() {
        // Falls back to the activity; the cast throws ClassCastException if the activity does not
        // implement ConnectionListener.
        return connectionListener != null ? connectionListener : (ConnectionListener) getActivity();
    }

    private static String decode(String s) {
        try {
            // Credentials in the URL may be percent-encoded, and URLDecoder also turns '+' into a
            // space; a failed decode keeps the text as it stands.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String oldName = getArguments().getString("name", "");
        String path = getArguments().getString("path", "");
        final boolean edit = getArguments().getBoolean("edit", false);
        // -1 when absent; it is passed unchanged to deleteConnection.
        final int pos = getArguments().getInt("pos", -1);

        // smb://[domain;][user:password@]address/ or a bare address
        String address = path, domain = "", user = "", password = "";
        if (path.startsWith("smb://")) {
            String authority = path.substring(6);
            if (authority.indexOf('/') != -1) authority = authority.substring(0, authority.indexOf('/'));
            int at = authority.lastIndexOf('@');
            address = authority.substring(at + 1);
            if (at != -1) {
                String credentials = decode(authority.substring(0, at));
                if (credentials.indexOf(';') != -1) {
                    domain = credentials.substring(0, credentials.indexOf(';'));
                    credentials = credentials.substring(credentials.indexOf(';') + 1);
                }
                // Only the first ':' splits, so the password may itself contain ':'.
                int colon = credentials.indexOf(':');
                user = colon == -1 ? credentials : credentials.substring(0, colon);
                password = colon == -1 ? "" : credentials.substring(colon + 1);
            }
        }
        // a server already stored under this address gives its saved settings and its stored path
        SMBConnection stored = null;
        // The lookup needs a MainActivity with a tab handler and a non-empty address; otherwise
        // the values parsed from the URL stand.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).tabHandler != null
                && !TextUtils.isEmpty(address))
            stored = ((MainActivity) getActivity()).tabHandler.getSMBConnectionByIp(address);
        // Stored values replace the parsed domain, user and password.
        if (stored != null) {
            domain = stored.getDomain();
            user = stored.getUsername();
            password = stored.getPwd();
        }
        final SMBConnection old = stored;
        // Passed as oldPath to both listener calls; the stored entry's path takes precedence over
        // the argument.
        final String oldPath = stored != null ? stored.getSmbPath() : path;

        View view = getActivity().getLayoutInflater().inflate(R.layout.smb_dialog, null);
        nameText = view.findViewById(R.id.smb_name);
        addressText = view.findViewById(R.id.smb_address);
        domainText = view.findViewById(R.id.smb_domain);
        userText = view.findViewById(R.id.smb_user);
        passwordText = view.findViewById(R.id.smb_password);
        anonymousBox = view.findViewById(R.id.smb_anonymous);
        nameText.setText(oldName);
        addressText.setText(address);
        domainText.setText(domain);
        userText.setText(user);
        passwordText.setText(password);
        // Anonymous is ticked only when editing with both user and password empty; a new
        // connection starts unticked.
        anonymousBox.setChecked(edit && TextUtils.isEmpty(user) && TextUtils.isEmpty(password));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(edit ? R.string.smb_edit_connection : R.string.smb_add_connection)
                .setView(view)
                .setPositiveButton(R.string.smb_save, null)
                .setNegativeButton(R.string.smb_cancel, null);
        if (edit) {
            builder.setNeutralButton(R.string.smb_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no stored entry, delete builds one from the current field text, not
                    // marked as a favourite.
                    SMBConnection conn = old != null ? old : new SMBConnection(oldName, addressText.getText().toString().trim(),
                            domainText.getText().toString(), userText.getText().toString(),
                            passwordText.getText().toString(), false);
                    getListener().deleteConnection(oldName, oldPath, conn, pos);
                }
            });
        }
        final AlertDialog dialog = builder.create();
        // save is wired after show, so that a refused entry keeps the dialog open
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns the button only once the dialog has been shown, which is why
                // this wiring sits in onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save(edit, oldName, oldPath, old);
                    }
                });
            }
        });
        return dialog;
    }

    private void save(boolean edit, String oldName, String oldPath, SMBConnection old) {
        String address = addressText.getText().toString().trim();
        if (address.isEmpty()) {
            addressText.setError(getString(R.string.smb_address_required));
            return;
        }
        String name = nameText.getText().toString().trim();
        // An empty name falls back to the address.
        if (name.isEmpty()) name = address;
        boolean anonymous = anonymousBox.isChecked();
        // Anonymous clears user and password even when the fields hold text, and the favourite
        // flag carries over from the stored entry (false for a new one).
        SMBConnection conn = new SMBConnection(name, address, domainText.getText().toString().trim(),
                anonymous ? "" : userText.getText().toString(), anonymous ? "" : passwordText.getText().toString(),
                old != null && old.isFav());
        String path = conn.getSmbPath();
        // The built path is passed both as the new path and as encryptPath.
        getListener().addConnection(edit, name, path, oldName, oldPath, path, conn);
        dismiss();
    }
}
