package fileexplorer.filemanager.filebrowser.proad;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;

/**
 * Stand-in for the purchase screen: there is no billing in this build, so a purchase always answers unpaid and
 * nothing here sets premium (only a test's own call may). It shows whether premium is set.
 */
public class InAppActivity extends AppCompatActivity {

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppUtils.isDarkTheme(this)) setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp);
        status = findViewById(R.id.pro_status);
        findViewById(R.id.pro_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(InAppActivity.this, R.string.pro_unavailable, Toast.LENGTH_SHORT).show();
                showStatus();
            }
        });
        showStatus();
    }

    private void showStatus() {
        status.setText(AppUtils.isPremium() ? R.string.pro_paid : R.string.pro_unpaid);
    }
}
