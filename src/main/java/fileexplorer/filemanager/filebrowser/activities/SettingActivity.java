/*
 * Binds each display switch to its boolean preference through three parallel arrays; every change
 * is saved and posts a sticky refresh event. The lock switch works differently: a click runs
 * toggleLock, which puts the switch back to the stored state and opens a PIN screen in the
 * prefsfragment frame. Only a PIN callback, or turning off with no stored PIN, writes the new
 * state through setLock, which also closes that screen. Back presses close an open PIN screen
 * before leaving the activity.
 */
package fileexplorer.filemanager.filebrowser.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.helper.PinDialogHelper;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.PinStore;
import fileexplorer.filemanager.filebrowser.utils.events.AppRefreshEvent;
import lockscreen.pin.core.ui.PinFragment;

/**
 * The settings: one switch per preference the app reads, in the frame prefsfragment, where PinDialogHelper also
 * shows its PIN screens. A display setting posts AppRefreshEvent, so the main screen is rebuilt with it. The lock
 * ("enabledisable") goes on only after a PIN is set up (or the stored one entered), and off after the stored one.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * KEYS, DEFAULTS and SWITCHES are read by the same index, so an entry added to one must be
     * added to all three at the same position.
     */
    private static final String[] KEYS = {"showHidden", "view", "colorednavigation", "darkTheme", "showDate",
            "showSize", "showFolderSize", "usePictureIcon", "showHeaders"};
    private static final boolean[] DEFAULTS = {false, true, false, false, true, true, false, true, true};
    private static final int[] SWITCHES = {R.id.pref_show_hidden, R.id.pref_grid_view, R.id.pref_colored_navigation,
            R.id.pref_dark_theme, R.id.pref_show_date, R.id.pref_show_size, R.id.pref_show_folder_size,
            R.id.pref_picture_icon, R.id.pref_show_headers};

    public FragmentTransaction pinTransaction;
    private SharedPreferences prefs;
    private SwitchCompat lockSwitch;
    private PinDialogHelper pinDialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppUtils.isDarkTheme(this)) setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        pinDialogHelper = new PinDialogHelper(this);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            SwitchCompat preference = findViewById(SWITCHES[i]);
            // The stored value, or its default, sets the switch before the listener is attached,
            // so loading the screen writes nothing and posts no event.
            preference.setChecked(prefs.getBoolean(key, DEFAULTS[i]));
            preference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.edit().putBoolean(key, isChecked).apply();
                    // Sticky, so a subscriber that registers later, such as the main screen on
                    // return, still gets the refresh.
                    EventBus.getDefault().postSticky(new AppRefreshEvent());
                }
            });
        }
        lockSwitch = findViewById(R.id.pref_lock);
        // The switch is driven by clicks rather than check changes, so the setChecked calls in
        // toggleLock and setLock trigger nothing.
        lockSwitch.setChecked(prefs.getBoolean("enabledisable", false));
        lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLock();
            }
        });
    }

    private void toggleLock() {
        final boolean locked = prefs.getBoolean("enabledisable", false);
        // the switch keeps the stored state until the PIN step is done
        lockSwitch.setChecked(locked);
        // A PIN counts as present when the stored one is non-empty; this picks between creating a
        // PIN and asking for the stored one.
        boolean isPinPresent = !TextUtils.isEmpty(PinStore.getPin(AppConfig.getContext()));
        PinFragment.OnPinCreatedListener created = new PinFragment.OnPinCreatedListener() {
            @Override
            public void onPinCreated(String pin) {
                PinStore.setPin(AppConfig.getContext(), pin);
                Toast.makeText(SettingActivity.this, R.string.pin_created, Toast.LENGTH_SHORT).show();
                // Creating a PIN always turns the lock on, as creation is only offered while the
                // lock is off.
                setLock(true);
            }
        };
        PinFragment.OnPinLoginListener login = new PinFragment.OnPinLoginListener() {
            @Override
            public void onLoginSuccess() {
                // A correct PIN flips the stored state: on when turning on with an existing PIN,
                // off when turning off.
                setLock(!locked);
            }

            @Override
            public void onLoginFailed() {
                Toast.makeText(SettingActivity.this, R.string.pin_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // Three cases: the lock is off, so a PIN is set up or entered to turn it on; it is on with
        // a PIN, so the PIN must be entered to turn it off; it is on without a PIN, so it goes off
        // at once.
        if (!locked)
            pinDialogHelper.showPinPrompt(isPinPresent, created, login);
        else if (isPinPresent)
            pinDialogHelper.showVerifyPinPrompt(created, login);
        else
            setLock(false);
    }

    private void setLock(boolean locked) {
        prefs.edit().putBoolean("enabledisable", locked).apply();
        lockSwitch.setChecked(locked);
        closePin();
    }

    /**
     * Returns whether a fragment was shown in the frame, which onBackPressed uses to decide
     * whether the press was consumed.
     */
    private boolean closePin() {
        Fragment pinFragment = getSupportFragmentManager().findFragmentById(R.id.prefsfragment);
        if (pinFragment == null) return false;
        // commitAllowingStateLoss lets a PIN callback that arrives after the activity saved its
        // state close the screen without throwing.
        getSupportFragmentManager().beginTransaction().remove(pinFragment).commitAllowingStateLoss();
        return true;
    }

    @Override
    public void onBackPressed() {
        // With a PIN screen open, back only closes it; otherwise the activity handles back as
        // usual.
        if (!closePin()) super.onBackPressed();
    }
}
