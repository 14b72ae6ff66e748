package app.explorer.core.ui;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Iterator;

/**
 * The USB devices attached to this phone (USB OTG), as the drawer lists them.
 */
public class UsbDevices {

    public static Iterator<UsbDevice> listDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return usbManager.getDeviceList().values().iterator();
    }

    /**
     * The drawer row of a device: its product name (or its device name when it reports none) and
     * the OTG root, which is browsed through the document tree the user grants.
     */
    public static UsbDeviceInfo describe(UsbDevice device) {
        String name = device.getProductName();
        if (name == null || name.isEmpty()) {
            name = device.getDeviceName();
        }
        return new UsbDeviceInfo(name, "otg:/");
    }
}
