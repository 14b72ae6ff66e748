package lockscreen.pin.core.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.lockscreen.security.Result;

import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.PinStore;

/**
 * Tells whether a PIN is stored.
 */
public class PinViewModel extends ViewModel {

    /**
     * True when PinStore holds a PIN; a failed read gives the error instead. Call it on the main thread.
     */
    public LiveData<Result<Boolean>> getPinState() {
        MutableLiveData<Result<Boolean>> pinState = new MutableLiveData<>();
        try {
            pinState.setValue(new Result<>(!TextUtils.isEmpty(PinStore.getPin(AppConfig.getContext())), null));
        } catch (Exception e) {
            pinState.setValue(new Result<Boolean>(null, e));
        }
        return pinState;
    }
}
