/*
 * Robolectric tests of MainActivity's dashboard with the simulated scooter connected to the
 * service in setUp. Frames are fed in as hex text and the views they change are read back. Button
 * clicks are checked by the hex commands they write to the scooter. After each frame the test runs
 * the main looper so that anything the frame posted has run before the assertions. Images are
 * identified by the resource id they were created from, and tearDown resets the service as the
 * Bluetooth tests do.
 */
package com.lantetia.eswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetia.eswing.bluetoothcore.DiscoverActivity;
import com.lantetia.eswing.bluetoothcore.LFBluetootService;
import com.lantetia.eswing.ui.MainActivity;
import com.lantetia.eswing.ui.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The dashboard shows the scooter's frames and sends its commands. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The label colour expected on a mode that is on; a mode that is off has white.
     */
    private static final int HIGHLIGHT = Color.argb(255, 35, 109, 136);

    private ScooterDevice scooter;
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.bluetoothOn(true);
        LFBluetootService service = AppHost.bluetoothService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        scooter = new ScooterDevice("00:11:22:33:44:55", "e-swing", "123456");
        // Every test starts with the scooter already connected, without scanning or a password
        // prompt.
        scooter.connectTo(service);
    }

    @After
    public void tearDown() {
        AppHost.resetBluetoothService();
    }

    private void frame(String hex) {
        scooter.sendFrame(hex);
        AppHost.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Robolectric's shadow gives the resource id the drawable was created from, so images
        // compare by id.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        // Cleared first so lastWritten holds this click's command alone.
        scooter.written.clear();
        main.findViewById(id).performClick();
    }

    @Test
    public void framesUpdateTheDashboard() {
        // Each frame updates only its own readings, its value text and the matching image: here
        // the battery, then speed, trip and total mileage.
        frame("FAA103AF");
        assertEquals("60%", text(R.id.dashboard_battary_value));
        assertEquals(R.mipmap.battery_60, image(R.id.dashboard_battary_view));
        frame("FAB17BAF");
        assertEquals("12.3", text(R.id.dashboard_speed_value));
        assertEquals(R.mipmap.speed_42, image(R.id.dashboard_speed_view));
        // After a speed frame the speed image must be visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboard_speed_view).getVisibility());
        frame("FAE305AF");
        assertEquals("0.5", text(R.id.dashboard_currentmilage_value));
        assertEquals(R.mipmap.milage_11, image(R.id.dashboard_current_milaga_view));
        // A longer frame than the others; the total mileage it carries is shown with one decimal
        // and "km".
        frame("FAE400012CAF");
        assertEquals("30.0km", text(R.id.dashboard_milage_value));
    }

    @Test
    public void framesClampToTheLastImage() {
        // Values past the last image keep that image: battery_100, speed_49 and milage_20, while
        // the trip text still follows the frame as "1.5".
        frame("FAA109AF");
        assertEquals("100%", text(R.id.dashboard_battary_value));
        assertEquals(R.mipmap.battery_100, image(R.id.dashboard_battary_view));
        frame("FAB1FFAF");
        assertEquals(R.mipmap.speed_49, image(R.id.dashboard_speed_view));
        frame("FAE30FAF");
        assertEquals("1.5", text(R.id.dashboard_currentmilage_value));
        assertEquals(R.mipmap.milage_20, image(R.id.dashboard_current_milaga_view));
    }

    @Test
    public void startStateEnablesTheButtonsAndModesChangeThem() {
        View lock = main.findViewById(R.id.main_button_lock);
        // Before any start-state frame the start button is disabled.
        assertFalse(main.findViewById(R.id.main_button_start).isEnabled());
        // FAEB01AF enables start along with lock, new and pull.
        frame("FAEB01AF");
        assertTrue(main.findViewById(R.id.main_button_start).isEnabled());
        assertTrue(lock.isEnabled() && main.findViewById(R.id.main_button_newh).isEnabled()
                && main.findViewById(R.id.main_button_pull).isEnabled());
        assertEquals(R.drawable.button_start_on, image(R.id.main_button_start));

        // Each mode frame changes the button's image, its label text and the label's colour
        // together.
        frame("FAC101AF");
        assertEquals(R.drawable.button_new, image(R.id.main_button_newh));
        assertEquals(main.getString(R.string.main_button_newl), text(R.id.main_button_text_new));
        assertEquals(HIGHLIGHT, ((TextView) main.findViewById(R.id.main_button_text_new)).getCurrentTextColor());
        frame("FAD100AF");
        assertEquals(R.drawable.button_lock, image(R.id.main_button_lock));
        assertEquals(main.getString(R.string.main_button_unlock), text(R.id.main_button_text_lock));
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.main_button_text_lock)).getCurrentTextColor());
        frame("FAEC01AF");
        assertEquals(R.drawable.button_pull, image(R.id.main_button_pull));
        assertEquals(HIGHLIGHT, ((TextView) main.findViewById(R.id.main_button_text_pull)).getCurrentTextColor());

        // FAEB00AF leaves start enabled but disables the other three.
        frame("FAEB00AF");
        assertTrue(main.findViewById(R.id.main_button_start).isEnabled());
        assertFalse(lock.isEnabled() || main.findViewById(R.id.main_button_newh).isEnabled()
                || main.findViewById(R.id.main_button_pull).isEnabled());
    }

    @Test
    public void buttonsSendTheirCommands() {
        frame("FAEB01AF");
        scooter.written.clear();
        // Start responds to a long click, which must report it was handled, write the start
        // command and vibrate.
        assertTrue(main.findViewById(R.id.main_button_start).performLongClick());
        assertEquals("FA6FBBAF", scooter.lastWritten());
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        click(R.id.main_button_lock);
        assertEquals("FA7FCCAF", scooter.lastWritten());
        click(R.id.main_button_newh);
        assertEquals("FA0FB3AF", scooter.lastWritten());
        click(R.id.main_button_pull);
        assertEquals("FA0FA2AF", scooter.lastWritten());

        // These two buttons open screens instead of writing commands.
        click(R.id.top_actionbar_action_button);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.top_actionbar_switch_device);
        assertEquals(DiscoverActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyCommandIsRefusedWhileTheScooterRuns() {
        frame("FAEB01AF");
        // After the start state, FAEE01AF marks the scooter as running. From then on every command
        // and the settings button are refused with the same toast, writing nothing and opening
        // nothing.
        frame("FAEE01AF");
        String refused = main.getString(R.string.label_warning_running_don_not_click);
        scooter.written.clear();
        // Forgets the activities started so far, so the null check at the end covers only these
        // clicks.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        main.findViewById(R.id.main_button_start).performLongClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.main_button_lock, R.id.main_button_newh, R.id.main_button_pull,
                R.id.top_actionbar_action_button}) {
            // Reset before each click so the toast checked is the one that click produced.
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(scooter.written.isEmpty());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
