package fileexplorer.filemanager.filebrowser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.search.BrowserFragment;
import app.search.HomeFragment;
import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.StartMain;
import fileexplorer.filemanager.filebrowser.helper.SmbTest;
import fileexplorer.filemanager.filebrowser.intro.IntroActivity;
import fileexplorer.filemanager.filebrowser.proad.InAppActivity;
import fileexplorer.filemanager.filebrowser.ui.FileListItem;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;
import fileexplorer.filemanager.filebrowser.utils.AppUtils;
import fileexplorer.filemanager.filebrowser.utils.PinStore;
import fileexplorer.filemanager.filebrowser.utils.events.AppRefreshEvent;
import lockscreen.pin.core.ui.PinFragment;

/**
 * First run and intro, the settings screen, the PIN lock of the hidden cabinet and the purchase screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PinSettingsTest {

    private Application app;
    private File root;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        root = StartMain.prepareStorage();
        app = RuntimeEnvironment.getApplication();
        // activities of earlier tests stay registered on the static default bus: start each test with a new one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    private static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_MAIN);
    }

    private void startMain() {
        controller = StartMain.launch(main());
        activity = controller.get();
    }

    /** Starts the activity the last click asked for, of the given class. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, next).setup().get();
        StartMain.settle();
        return started;
    }

    private SettingActivity openSettings() {
        activity.fileNav.drawer.getHeader().findViewById(R.id.add_cloud_btn).performClick();
        return follow(activity, SettingActivity.class);
    }

    private static void enter(Fragment pinFragment, String digits) {
        int[] keys = {R.id.pin_key_0, R.id.pin_key_1, R.id.pin_key_2, R.id.pin_key_3, R.id.pin_key_4,
                R.id.pin_key_5, R.id.pin_key_6, R.id.pin_key_7, R.id.pin_key_8, R.id.pin_key_9};
        for (char digit : digits.toCharArray()) pinFragment.requireView().findViewById(keys[digit - '0']).performClick();
        StartMain.settle();
    }

    private List<String> listing() {
        List<String> names = new ArrayList<>();
        for (FileListItem item : activity.getBrowserFragment().listElements) names.add(item.getName());
        return names;
    }

    private String shown() {
        return StartMain.visibleTexts(activity.contentFrame, new StringBuilder()).toString();
    }

    private boolean lightTheme() {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    private boolean locked() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enabledisable", false);
    }

    @Test
    public void firstRunShowsTheIntroThenTheMainScreen() {
        AppConfig.getInstance().tinyDB.putBoolean("FIRST_TIME_INTRO", true);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAppOpsManager appOps = shadowOf(app.getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // finish() in onCreate ends the activity there
        MainActivity first = Robolectric.buildActivity(MainActivity.class, main()).create().get();
        assertTrue(first.isFinishing());
        IntroActivity intro = follow(first, IntroActivity.class);

        // without storage access the intro asks for it, and goes on once it is given
        intro.findViewById(R.id.intro_start).performClick();
        Intent ask = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.getAction());
        assertFalse(intro.isFinishing());
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(intro).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        startMain();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void settingsSwitchesChangeTheListing() throws Exception {
        new File(root, ".secret").createNewFile();
        startMain();
        activity.fileNav.openFileBrowser(root.getPath());
        StartMain.waitFor(() -> listing().contains("Download"), 5000);
        assertFalse(listing().contains(".secret"));
        assertEquals(1, activity.getBrowserFragment().layoutMode);
        String folderSize = Formatter.formatFileSize(app, new File(root, "Download/notes.txt").length());
        assertFalse(shown().contains(folderSize));
        assertTrue(lightTheme());
        assertTrue(AppUtils.getThemeColor() != activity.getWindow().getNavigationBarColor());

        SettingActivity settings = openSettings();
        controller.pause().stop();
        settings.findViewById(R.id.pref_show_hidden).performClick();
        settings.findViewById(R.id.pref_grid_view).performClick();
        settings.findViewById(R.id.pref_show_folder_size).performClick();
        settings.findViewById(R.id.pref_colored_navigation).performClick();
        settings.findViewById(R.id.pref_dark_theme).performClick();
        assertNotNull(EventBus.getDefault().getStickyEvent(AppRefreshEvent.class));
        settings.finish();

        // the main screen takes the refresh when it comes back, and rebuilds
        controller.start();
        StartMain.settle();
        controller.resume();
        StartMain.settle();
        assertTrue(controller.get() != activity);
        activity = controller.get();
        assertNull(EventBus.getDefault().getStickyEvent(AppRefreshEvent.class));
        activity.fileNav.openFileBrowser(root.getPath());
        StartMain.waitFor(() -> listing().contains(".secret"), 5000);
        assertTrue(listing().contains(".secret"));
        assertEquals(0, activity.getBrowserFragment().layoutMode);
        assertTrue(shown().contains(folderSize));
        assertFalse(lightTheme());
        assertEquals(AppUtils.getThemeColor(), activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void lockedCabinetAsksForThePin() {
        startMain();
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.pref_lock).performClick();
        StartMain.settle();
        Fragment setup = settings.getSupportFragmentManager().findFragmentById(R.id.prefsfragment);
        assertTrue(setup instanceof PinFragment);
        assertEquals(settings.getString(R.string.set_up_pin),
                ((TextView) setup.requireView().findViewById(R.id.pin_title)).getText().toString());
        enter(setup, "1234");
        assertEquals("1234", PinStore.getPin(app));
        assertTrue(locked());
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.prefsfragment));
        settings.finish();

        // the cabinet refuses a wrong PIN and opens on the right one
        SmbTest.drawerClick(activity, 74L, 11L);
        StartMain.settle();
        Fragment unlock = activity.getCurrentFragment();
        assertTrue(unlock instanceof PinFragment);
        enter(unlock, "1111");
        assertEquals(activity.getString(R.string.pin_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.pin_failed),
                ((TextView) unlock.requireView().findViewById(R.id.pin_message)).getText().toString());
        assertTrue(activity.getCurrentFragment() instanceof PinFragment);
        enter(unlock, "1234");
        assertTrue(activity.getCurrentFragment() instanceof BrowserFragment);

        // with no PIN yet, the first entry creates it and the next one opens
        PinStore.setPin(app, "");
        SmbTest.drawerClick(activity, 74L, 11L);
        StartMain.settle();
        Fragment create = activity.getCurrentFragment();
        enter(create, "5678");
        assertEquals("5678", PinStore.getPin(app));
        assertTrue(activity.getCurrentFragment() instanceof PinFragment);
        enter(create, "5678");
        assertTrue(activity.getCurrentFragment() instanceof BrowserFragment);

        // the lock goes off only with the stored PIN
        settings = openSettings();
        settings.findViewById(R.id.pref_lock).performClick();
        StartMain.settle();
        Fragment verify = settings.getSupportFragmentManager().findFragmentById(R.id.prefsfragment);
        enter(verify, "0000");
        assertTrue(locked());
        enter(verify, "5678");
        assertFalse(locked());
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.prefsfragment));
    }

    @Test
    public void crownOpensThePurchaseScreenWhichStaysUnpaid() {
        startMain();
        activity.fileNav.drawer.getHeader().findViewById(R.id.proId).performClick();
        InAppActivity purchase = follow(activity, InAppActivity.class);
        TextView status = purchase.findViewById(R.id.pro_status);
        assertEquals(purchase.getString(R.string.pro_unpaid), status.getText().toString());
        purchase.findViewById(R.id.pro_buy).performClick();
        assertEquals(purchase.getString(R.string.pro_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isPremium());
        assertEquals(purchase.getString(R.string.pro_unpaid), status.getText().toString());
    }
}
