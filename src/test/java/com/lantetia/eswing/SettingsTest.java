/*
 * Drives the settings screen against a connected ScooterDevice. setUp starts MainActivity with
 * Bluetooth on, connects the scooter with its saved password and opens SettingActivity from the
 * main top bar. Frames the scooter sends on its read characteristic must set the controls. Moving
 * bars and tapping buttons must write the matching frames, read back through the scooter's written
 * list. The rename, password and detail screens are opened from the settings rows. Their checks,
 * writes, stored password and shown values are compared with what the scooter received or sent.
 */
package com.lantetia.eswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantetia.eswing.bluetoothcore.LFBluetootService;
import com.lantetia.eswing.ui.MainActivity;
import com.lantetia.eswing.ui.SettingActivity;
import com.lantetia.eswing.ui.SettingDetailActivity;
import com.lantetia.eswing.ui.SettingPwdActivity;
import com.lantetia.eswing.ui.SettingRenameActivity;
import com.lantetia.eswing.util.Constants;
import com.lantetia.eswing.util.MyApplication;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the rename, password and detail screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both are rebuilt before every test by setUp.
     */
    private ScooterDevice scooter;
    private SettingActivity settings;

    @Before
    public void setUp() {
        // Bluetooth is on before MainActivity is built, so no enable request is raised.
        AppHost.bluetoothOn(true);
        LFBluetootService service = AppHost.bluetoothService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        // connectTo stores 123456 under this address before connecting. The scooter answers
        // CODE=123456 with CODE_OK, so the connection is accepted.
        scooter = new ScooterDevice("00:11:22:33:44:55", "e-swing", "123456");
        scooter.connectTo(service);
        // The main top bar's action button starts SettingActivity, and open checks that this is
        // what was started.
        main.findViewById(R.id.top_actionbar_action_button).performClick();
        settings = open(SettingActivity.class, main);
    }

    @After
    public void tearDown() {
        // Pairs with AppHost.bluetoothService() in setUp.
        AppHost.resetBluetoothService();
    }

    /** Builds the screen that the given one has just started. */
    private <T extends Activity> T open(Class<T> screen, Activity from) {
        // The Intent is consumed, so each start can be opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void frame(String hex) {
        // By default the scooter posts its notification to the main-thread handler, so
        // AppHost.idle() follows before any assertion reads the screen.
        scooter.sendFrame(hex);
        AppHost.idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Compares drawables by the resource id the shadow records they were created from, for
        // example R.mipmap.setting_on.
        return shadowOf(settings.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int image(int id) {
        return shadowOf(((ImageButton) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private SeekBar bar(int id) {
        return settings.findViewById(id);
    }

    /** Moves a bar and lets go of it; returns the frame that was sent. */
    private String release(int id, int progress) {
        bar(id).setProgress(progress);
        // setProgress alone does not end a drag, so the screen's own onStopTrackingTouch is called
        // to send the frame.
        settings.onStopTrackingTouch(bar(id));
        // The scooter refuses a write until the last one is acknowledged 50 ms on, so 100 ms lets
        // a write finish.
        AppHost.idleFor(100);
        return scooter.lastWritten();
    }

    /** A tap: down, then up; returns the frames sent. */
    private List<byte[]> tap(int id) {
        // Cleared first, so the returned list holds only this tap's writes. It is the live list,
        // not a copy.
        scooter.written.clear();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share a time and the point (5,5), so the pair reads as one tap.
            settings.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        }
        return scooter.written;
    }

    @Test
    public void framesSetTheControls() {
        frame("FAE101AF");
        assertEquals(R.mipmap.setting_on, background(R.id.setting_led));
        frame("FAED00AF");
        assertEquals(R.mipmap.setting_off, background(R.id.setting_voice));
        frame("FAE201AF");
        assertEquals(R.mipmap.setting_able, image(R.id.setting_en));
        assertEquals(R.mipmap.setting_disable, image(R.id.setting_zh));
        frame("FAE519AF");
        assertEquals(20, bar(R.id.seekBar_position).getProgress());
        assertEquals("15\u00b0", text(settings, R.id.seekbar_text1));
        frame("FAE608AF");
        assertEquals(3, bar(R.id.seekBar_max).getProgress());
        assertEquals("8km/h", text(settings, R.id.seekbar_text3));
        frame("FAE714AF");
        assertEquals(12, bar(R.id.seekBar_oriatation).getProgress());
        assertEquals("20Kt", text(settings, R.id.seekbar_text2));

        // This frame swaps the visible bar from seekBar_max to seekBar_max_dache. FAE60CAF then
        // sets the swapped-in bar to 7, and FAEA110000AF brings seekBar_max back.
        frame("FAEA210000AF");
        assertEquals(View.VISIBLE, bar(R.id.seekBar_max_dache).getVisibility());
        assertEquals(View.GONE, bar(R.id.seekBar_max).getVisibility());
        frame("FAE60CAF");
        assertEquals(7, bar(R.id.seekBar_max_dache).getProgress());
        frame("FAEA110000AF");
        assertEquals(View.VISIBLE, bar(R.id.seekBar_max).getVisibility());

        // This frame makes the settings screen finish.
        frame("FAEE01AF");
        assertTrue(settings.isFinishing());
    }

    @Test
    public void controlsSendTheirFrames() {
        assertEquals("FA1F03AF", release(R.id.seekBar_position, 3));
        assertEquals("FA3F14AF", release(R.id.seekBar_oriatation, 12));
        assertEquals("FA2F09AF", release(R.id.seekBar_max, 4));
        // seekBar_max_dache stays GONE until this frame, so it is shown before being released.
        frame("FAEA210000AF");
        assertEquals("FA2F11AF", release(R.id.seekBar_max_dache, 12));

        // A whole tap writes exactly one frame, not one for DOWN and one for UP.
        assertEquals(1, tap(R.id.setting_led).size());
        assertEquals("FA0FB1AF", scooter.lastWritten());
        assertEquals(1, tap(R.id.setting_voice).size());
        assertEquals("FA8FDDAF", scooter.lastWritten());
        // Cleared so lastWritten can only come from the language button's click.
        scooter.written.clear();
        settings.findViewById(R.id.setting_en).performClick();
        AppHost.idleFor(100);
        assertEquals("FA5FAAAF", scooter.lastWritten());
    }

    @Test
    public void rowsOpenTheirScreensOnlyOnceTheScooterHasSentData() {
        // Clears the recorded starts, so the null check below sees only what these clicks start.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        for (int row : new int[] {R.id.setting_setname, R.id.setting_setpwd, R.id.setting_detail}) {
            // Before the scooter has sent any frame, none of the three rows starts a screen.
            settings.findViewById(row).performClick();
        }
        assertNull(shadowOf(settings).getNextStartedActivity());

        // After a single frame from the scooter, the rows open their screens.
        frame("FAE101AF");
        settings.findViewById(R.id.setting_setname).performClick();
        assertEquals(SettingRenameActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.setting_setpwd).performClick();
        assertEquals(SettingPwdActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renameChecksTheLengthAndSendsTheNameAsText() {
        frame("FAE101AF");
        settings.findViewById(R.id.setting_setname).performClick();
        SettingRenameActivity rename = open(SettingRenameActivity.class, settings);
        EditText name = rename.findViewById(R.id.setting_rename_edittext);
        scooter.written.clear();
        // The refused inputs are empty, 1 character and 21 characters. Each one must toast the
        // string resource named next to it.
        String[][] refused = {{"", "validation_error_name_empty"}, {"A", "validation_error_name_too_short"},
                {"ABCDEFGHIJKLMNOPQRSTU", "validation_error_name_too_long"}};
        for (String[] entry : refused) {
            name.setText(entry[0]);
            rename.findViewById(R.id.okey_button).performClick();
            // The message is looked up by its resource name, so the table can hold names instead
            // of ids.
            int message = rename.getResources().getIdentifier(entry[1], "string", rename.getPackageName());
            assertEquals(rename.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // No refused name wrote anything or closed the screen.
        assertTrue(scooter.written.isEmpty());
        assertFalse(rename.isFinishing());

        // 23 bytes reach the scooter as a 20-byte piece and a 3-byte one.
        name.setText("ABCDEFGHIJKLMNOPQRST");
        rename.findViewById(R.id.okey_button).performClick();
        assertEquals(Arrays.asList("SN+ABCDEFGHIJKLMNOPQ", "RST"), scooter.writtenTexts());
        assertTrue(rename.isFinishing());
    }

    private SettingPwdActivity passwordScreen() {
        settings.findViewById(R.id.setting_setpwd).performClick();
        return open(SettingPwdActivity.class, settings);
    }

    private void save(SettingPwdActivity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.ble_pwd_old_input)).setText(old);
        ((EditText) screen.findViewById(R.id.ble_pwd_new_input)).setText(fresh);
        ((EditText) screen.findViewById(R.id.ble_pwd_confirm_input)).setText(confirm);
        // The top bar's text button saves.
        screen.findViewById(R.id.top_bar_text_button).performClick();
    }

    @Test
    public void passwordIsCheckedSentAndStored() {
        frame("FAE101AF");
        SettingPwdActivity screen = passwordScreen();
        scooter.written.clear();
        // Before any change, 666666 passes as the old password, so only the empty new one is
        // refused.
        save(screen, "666666", "", "");
        assertEquals(screen.getString(R.string.ble_pwd_empty), ShadowToast.getTextOfLatestToast());
        save(screen, "111111", "222222", "222222");
        assertEquals(screen.getString(R.string.ble_pwd_old_error), ShadowToast.getTextOfLatestToast());
        save(screen, "666666", "222222", "333333");
        assertEquals(screen.getString(R.string.ble_pwd_new_error), ShadowToast.getTextOfLatestToast());
        // None of the three refusals wrote anything.
        assertTrue(scooter.written.isEmpty());

        save(screen, "666666", "222222", "222222");
        assertEquals(Arrays.asList("SC+222222"), scooter.writtenTexts());
        // The new password is stored under PREFERENCES_BLE_PWD as well as sent.
        assertEquals("222222", MyApplication.preferences.getString(Constants.PREFERENCES_BLE_PWD, null));
        assertEquals(screen.getString(R.string.ble_pwd_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        screen = passwordScreen();
        // 222222 is now the old password, so 666666 is refused.
        save(screen, "666666", "333333", "333333");
        assertEquals(screen.getString(R.string.ble_pwd_old_error), ShadowToast.getTextOfLatestToast());
        save(screen, "222222", "333333", "333333");
        // The list was not cleared after the first save, so index 0 still holds SC+222222.
        assertEquals("SC+333333", scooter.writtenTexts().get(1));
    }

    @Test
    public void detailShowsTheVersionsAndTheDailyValue() {
        frame("FAE101AF");
        settings.findViewById(R.id.setting_detail).performClick();
        SettingDetailActivity detail = open(SettingDetailActivity.class, settings);
        // These frames arrive while the detail screen is open and must update it there.
        frame("FAE80CAF");
        frame("FAE915AF");
        frame("FAEA010203AF");
        assertEquals("1.2", text(detail, R.id.set_detai_firmware));
        assertEquals("2.1", text(detail, R.id.set_detai_software));
        assertEquals("0x10203", text(detail, R.id.set_detai_daily));
        // The two later frames leave the firmware and daily values as they were.
        frame("FAE1FFAF");
        frame("FAE4010203AF");
        assertEquals("1.2", text(detail, R.id.set_detai_firmware));
        assertEquals("0x10203", text(detail, R.id.set_detai_daily));
    }
}
