/*
 * Shows the first-run screen and, when its start button is pressed, asks for storage access by the
 * route the Android version needs, then opens MainActivity once AppUtils.hasPermissions reports
 * access. Both result callbacks check access again themselves instead of reading the granted
 * results, so the all-files settings page and the runtime permission dialog end the same way. A
 * refusal leaves the screen up for another try, and openMain clears the FIRST_TIME_INTRO flag only
 * on the way out.
 */
package fileexplorer.filemanager.filebrowser.intro;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.activities.MainActivity;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;

/**
 * The first-run screen: a word about the app and one button that asks for storage access (all-files access from
 * Android 11, the storage permission before) and then opens the main screen.
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * One request code serves both the settings page and the permission dialog, and each callback
     * checks it before acting.
     */
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views inflate
        // with the default theme.
        if (AppUtils.isDarkTheme(this)) setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAccess();
            }
        });
    }

    private void requestAccess() {
        if (AppUtils.hasPermissions(this)) {
            openMain();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 all-files access is granted on a system settings page opened for
            // this package, and its answer comes back through onActivityResult.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_STORAGE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STORAGE && AppUtils.hasPermissions(this)) openMain();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && AppUtils.hasPermissions(this)) openMain();
    }

    private void openMain() {
        // Because the flag is cleared here, the intro counts as seen only after access has been
        // granted.
        AppConfig.getInstance().tinyDB.putBoolean("FIRST_TIME_INTRO", false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
