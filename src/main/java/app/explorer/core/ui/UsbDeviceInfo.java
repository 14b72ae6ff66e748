package app.explorer.core.ui;

/**
 * An attached USB device: the name shown and the path it opens.
 */
public class UsbDeviceInfo {
    public final String path;
    private final String name;

    public UsbDeviceInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }
}
