package lockscreen.pin.core.config;

import android.content.Context;

import fileexplorer.filemanager.filebrowser.R;

/**
 * Builds the Config of a PIN screen. Unset, the title is "Enter PIN", the length 4 and the mode 0 (create).
 */
public class ConfigBuilder {
    private String title;
    private int pinLength = 4;
    private int mode = 0;

    public ConfigBuilder(Context context) {
        title = context.getString(R.string.enter_pin);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
    }

    /**
     * 0 creates a PIN, 1 checks the PIN given to the fragment.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public Config build() {
        return new Config(title, pinLength, mode);
    }
}
