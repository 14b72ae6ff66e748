package fileexplorer.filemanager.filebrowser.utils;

import android.content.Context;

/**
 * The hidden cabinet's PIN, kept in the app's private "pin" preferences. "" means no PIN is set.
 */
public class PinStore {

    public static String getPin(Context context) {
        return context.getSharedPreferences("pin", Context.MODE_PRIVATE).getString("pin", "");
    }

    public static void setPin(Context context, String pin) {
        context.getSharedPreferences("pin", Context.MODE_PRIVATE).edit().putString("pin", pin).apply();
    }
}
