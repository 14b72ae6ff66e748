package lockscreen.pin.core.config;

import android.content.Context;

/**
 * Builds the Config of a PIN screen; every caller sets the title, the length and the mode.
 */
public class ConfigBuilder {
    private String title;
    private int pinLength;
    private int mode;

    public ConfigBuilder(Context context) {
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
