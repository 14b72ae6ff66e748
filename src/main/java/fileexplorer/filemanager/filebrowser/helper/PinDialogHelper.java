package fileexplorer.filemanager.filebrowser.helper;

import androidx.fragment.app.FragmentTransaction;

import lockscreen.pin.core.config.ConfigBuilder;
import lockscreen.pin.core.ui.PinFragment;
import lockscreen.pin.core.ui.PinFragment.OnPinCreatedListener;
import lockscreen.pin.core.ui.PinFragment.OnPinLoginListener;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.SettingActivity;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.PinStore;

/**
 * Helper class for handling pin dialog; Dialog type : create pin / check pin / confirm pin etc .
 */
public class PinDialogHelper {

    /**
     * This activity owns pinTransaction, which every prompt sets and then clears.
     */
    private SettingActivity activity;

    public PinDialogHelper(SettingActivity activity) {
        this.activity = activity;
    }


    /**
     * Commits the pending transaction and then clears it. A failure is reported to
     * Crashlytics and swallowed, so pinTransaction is always null afterwards.
     */
    private void dismissPinFragment() {
        if (activity.pinTransaction != null) {
            try {
                activity.pinTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
            activity.pinTransaction = null;
        }

    }

    /**
     * Display the pin dialog.
     *
     * @param isPinPresent true if pin is present, false otherwise
     * @param listener     listener set on the pin fragment.
     * @param callback     callback set on the pin fragment when a pin is checked.
     */
    public void showPinPrompt(boolean isPinPresent, OnPinCreatedListener listener, OnPinLoginListener callback) {
        // The title and action depend on whether a PIN exists. The stored PIN and the check
        // callback are attached only when one exists.
        ConfigBuilder builder = new ConfigBuilder(AppConfig.getInstance());
        int title;
        if (isPinPresent) {
            title = R.string.enter_pin;
        } else {
            title = R.string.set_up_pin;
        }
        builder.setTitle(activity.getResources().getString(title));
        builder.setPinLength(4);

        PinFragment fragment = new PinFragment();
        String correctPin = "";
        int action = 0;
        if (isPinPresent) {
            action = 1;
            correctPin = PinStore.getPin(AppConfig.getInstance());

        }
        builder.setMode(action);
        if (isPinPresent) {
            fragment.setPin(correctPin);
            fragment.setLoginListener(callback);
        }
        fragment.setConfig(builder.build());
        fragment.setCreatedListener(listener);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.prefsfragment, fragment);
        // The transaction must be stored before dismissPinFragment, which reads it from the
        // activity.
        activity.pinTransaction = fragmentTransaction;
        dismissPinFragment();
    }

    /**
     * Displays the pin dialog for entering the current pin
     *
     * @param isPinPresent true if pin is present, false otherwise
     * @param listener     listener set on the pin fragment.
     * @param callback     callback set on the pin fragment when a pin is checked.
     */
    public void showCurrentPinPrompt(boolean isPinPresent, OnPinCreatedListener listener, OnPinLoginListener callback) {
        ConfigBuilder builder = new ConfigBuilder(AppConfig.getInstance());
        builder.setTitle(activity.getResources().getString(R.string.enter_current_pin));
        builder.setPinLength(4);

        PinFragment fragment = new PinFragment();
        String correctPin = "";
        // Unlike showPinPrompt, the action is 1 even when no PIN is present. In that case no
        // stored PIN or callback is set.
        int action = 1;
        if (isPinPresent) {
            correctPin = PinStore.getPin(AppConfig.getInstance());
        }
        builder.setMode(action);
        if (isPinPresent) {
            fragment.setPin(correctPin);
            fragment.setLoginListener(callback);
        }
        fragment.setConfig(builder.build());
        fragment.setCreatedListener(listener);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.prefsfragment, fragment);
        activity.pinTransaction = fragmentTransaction;
        dismissPinFragment();
    }

    /**
     * This prompt always reads the stored PIN, with no check that one exists.
     */
    public void showVerifyPinPrompt(OnPinCreatedListener listener, OnPinLoginListener callback) {
        ConfigBuilder builder = new ConfigBuilder(AppConfig.getInstance());
        builder.setTitle(activity.getResources().getString(R.string.enter_current_pin));
        builder.setPinLength(4);

        PinFragment fragment = new PinFragment();
        String correctPin = PinStore.getPin(AppConfig.getInstance());

        int action = 1;
        builder.setMode(action);

        fragment.setPin(correctPin);
        fragment.setLoginListener(callback);

        fragment.setConfig(builder.build());
        fragment.setCreatedListener(listener);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.prefsfragment, fragment);
        activity.pinTransaction = fragmentTransaction;
        dismissPinFragment();
    }
}
