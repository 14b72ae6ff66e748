/*
 * A PIN keypad whose state lives in the entry buffer and the pin field. onCreateView wires every
 * key to one listener that hands onKey a digit or null. onKey edits the buffer and, once it is
 * full, empties it and either compares it with pin or stores it as the new pin, then calls the
 * listeners that are set. showState redraws the title and dots after each key. setConfig has to
 * come before the view is created, since both showState and onKey read the config without a null
 * check.
 */
package lockscreen.pin.core.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fileexplorer.filemanager.filebrowser.R;
import lockscreen.pin.core.config.Config;

/**
 * A PIN pad. With mode 1 and a PIN set, an entry of the configured length is checked against it (login listener);
 * in mode 0, or when there is no PIN yet, the entry becomes the new PIN (created and setup listeners) and later
 * entries are checked against it.
 */
public class PinFragment extends Fragment {

    public interface OnPinCreatedListener {
        void onPinCreated(String pin);
    }

    public interface OnPinLoginListener {
        void onLoginSuccess();

        void onLoginFailed();
    }

    public interface OnPinSetupListener {
        void onPinSetup();
    }

    /**
     * Ten digit keys and then delete; a digit key's button label is the text appended to the
     * entry.
     */
    private static final int[] KEYS = {R.id.pin_key_0, R.id.pin_key_1, R.id.pin_key_2, R.id.pin_key_3, R.id.pin_key_4,
            R.id.pin_key_5, R.id.pin_key_6, R.id.pin_key_7, R.id.pin_key_8, R.id.pin_key_9, R.id.pin_key_delete};

    /**
     * Replaced by the entry whenever a PIN is created, so in mode 1 with no PIN the second full
     * entry is checked against the first.
     */
    private String pin;
    private Config config;
    private OnPinLoginListener loginListener;
    private OnPinCreatedListener createdListener;
    private OnPinSetupListener setupListener;
    /**
     * Never longer than the configured length, and emptied as soon as it reaches it.
     */
    private final StringBuilder entry = new StringBuilder();
    private TextView titleView, dotsView, messageView;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setLoginListener(OnPinLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setCreatedListener(OnPinCreatedListener createdListener) {
        this.createdListener = createdListener;
    }

    public void setSetupListener(OnPinSetupListener setupListener) {
        this.setupListener = setupListener;
    }

    private boolean checking() {
        return config.getMode() == 1 && !TextUtils.isEmpty(pin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        titleView = view.findViewById(R.id.pin_title);
        dotsView = view.findViewById(R.id.pin_dots);
        messageView = view.findViewById(R.id.pin_message);
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete becomes null; any other key is cast to Button and its label is passed as
                // the digit.
                onKey(v.getId() == R.id.pin_key_delete ? null : ((Button) v).getText().toString());
            }
        };
        for (int key : KEYS) view.findViewById(key).setOnClickListener(keyListener);
        showState();
        return view;
    }

    private void showState() {
        // Mode 1 with no PIN yet shows the set-up title in place of the configured one.
        titleView.setText(config.getMode() == 1 && !checking() ? getString(R.string.set_up_pin) : config.getTitle());
        StringBuilder dots = new StringBuilder();
        // Length 4 with 2 digits typed gives ●●○○.
        for (int i = 0; i < config.getPinLength(); i++) dots.append(i < entry.length() ? '\u25CF' : '\u25CB');
        dotsView.setText(dots);
    }

    /**
     * A digit, or null for delete.
     */
    private void onKey(String digit) {
        // Any key press clears the failure message from the previous attempt.
        messageView.setText("");
        if (digit == null) {
            if (entry.length() > 0) entry.deleteCharAt(entry.length() - 1);
        } else if (entry.length() < config.getPinLength()) {
            entry.append(digit);
        }
        if (entry.length() == config.getPinLength()) {
            String entered = entry.toString();
            // Emptied before the listeners run, so the next attempt starts from no digits whether
            // or not the check passed.
            entry.setLength(0);
            if (checking()) {
                if (entered.equals(pin)) {
                    if (loginListener != null) loginListener.onLoginSuccess();
                } else {
                    messageView.setText(R.string.pin_failed);
                    if (loginListener != null) loginListener.onLoginFailed();
                }
            } else {
                pin = entered;
                // The created listener gets the digits first, then the setup listener is told.
                if (createdListener != null) createdListener.onPinCreated(entered);
                if (setupListener != null) setupListener.onPinSetup();
            }
        }
        // A listener may have removed the fragment, and showState reads resources through it,
        // which needs it attached.
        if (isAdded()) showState();
    }
}
