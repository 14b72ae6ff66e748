/*
 * Turns a colour resource id into a colour int through AppConfig's app-wide context.
 */
package app.explorer.core.ui;

import androidx.core.content.ContextCompat;

import fileexplorer.filemanager.filebrowser.utils.AppConfig;

/**
 * Resolves the app's colour resources.
 */
public class ThemeColors {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppConfig.getContext(), colorRes);
    }
}
