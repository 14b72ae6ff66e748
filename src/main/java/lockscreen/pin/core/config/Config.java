package lockscreen.pin.core.config;

/**
 * What a PIN screen shows and does: its title, the number of digits and the mode (0 creates a PIN, 1 checks one).
 */
public class Config {
    private final String title;
    private final int pinLength;
    private final int mode;

    Config(String title, int pinLength, int mode) {
        this.title = title;
        this.pinLength = pinLength;
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public int getPinLength() {
        return pinLength;
    }

    public int getMode() {
        return mode;
    }
}
