/*
 * Robolectric tests that drive LFBluetootService, MainActivity and DiscoverActivity against a
 * simulated ScooterDevice. The tests use the device's advertise, its gatt field and the texts
 * written to it. setUp turns Bluetooth on, declares LE support and gets a fresh service from
 * AppHost. tearDown destroys that service so its threads and static instance do not carry into the
 * next test. Most tests open the list the way a user does, from the dashboard's switch-device
 * button, then tap the scooter and answer the password prompt. The service works on its own
 * threads in real time, so results are awaited with AppHost.waitFor rather than checked at once.
 */
package com.lantetia.eswing;

import static com.lantetia.eswing.AppHost.app;
import static com.lantetia.eswing.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantetia.eswing.bluetoothcore.DiscoverActivity;
import com.lantetia.eswing.bluetoothcore.LFBluetootService;
import com.lantetia.eswing.ui.MainActivity;
import com.lantetia.eswing.util.MyApplication;

import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth service, the device list, connecting and the password. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Also the key under which the accepted password is stored in MyApplication.preferences.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private LFBluetootService service;
    private ScooterDevice scooter;

    @Before
    public void setUp() {
        AppHost.bluetoothOn(true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        service = AppHost.bluetoothService();
        // The third argument is the password the simulated scooter accepts: answering "123456"
        // passes, and the other six-digit answers below fail.
        scooter = new ScooterDevice(ADDRESS, "e-swing", "123456");
    }

    @After
    public void tearDown() {
        AppHost.resetBluetoothService();
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs the activity through to resume; idle then runs what those callbacks posted to
        // the main looper.
        AppHost.idle();
        return main;
    }

    /** Opens the device list from the dashboard's switch-device button. */
    private DiscoverActivity openDeviceList() {
        MainActivity main = startMain();
        main.findViewById(R.id.top_actionbar_switch_device).performClick();
        // Robolectric only records the started intent, so the list is built from that same intent
        // and carries whatever extras MainActivity put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
    }

    private ListView list(DiscoverActivity activity) {
        return activity.findViewById(R.id.listView);
    }

    /** Taps the scooter in the list and waits for the password prompt. */
    private AlertDialog tapAndAwaitPrompt(DiscoverActivity activity) {
        // Compared by identity: each new prompt is a new dialog object, so waiting for a change
        // tells a fresh prompt from one already shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Advertising first puts the scooter in the list, so the tap at position 0 hits it.
        scooter.advertise();
        shadowOf(list(activity)).performItemClick(0);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void answer(AlertDialog prompt, String password, int button) {
        ((EditText) shadowOf(prompt).getView()).setText(password);
        prompt.getButton(button).performClick();
        // Runs what the button's handler posted to the main looper before the caller asserts.
        AppHost.idle();
    }

    @Test
    public void mainActivityBindsTheServiceWhichScansPeriodically() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        assertSame(service, LFBluetootService.getInstent());
        assertTrue(waitFor(service::isScanning));
        // A registered LE scan callback shows the scan reached the adapter, not just the service's
        // flag.
        assertFalse(shadowOf(AppHost.adapter()).getLeScanCallbacks().isEmpty());
        main.destroy();
        // Destroying the activity must unbind, leaving no bound connection.
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aDestroyedServiceStopsScanningAndOneMadeAgainSetsUp() {
        startMain();
        assertTrue(waitFor(service::isScanning));
        service.onDestroy();
        assertTrue(waitFor(() -> shadowOf(AppHost.adapter()).getLeScanCallbacks().isEmpty()));
        // The new service must initialize, replace the static instance returned by getInstent and
        // have a device adapter ready.
        LFBluetootService again = Robolectric.setupService(LFBluetootService.class);
        assertTrue(again.initialize());
        assertSame(again, LFBluetootService.getInstent());
        assertNotNull(again.getBleDevicesAdapter());
    }

    @Test
    public void listWithoutBluetoothLeOnlyCloses() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ActivityController<DiscoverActivity> list = Robolectric.buildActivity(DiscoverActivity.class).setup();
        // Without LE the activity finishes during setup.
        assertTrue(list.get().isFinishing());
        list.destroy();
    }

    @Test
    public void locationGrantRestartsTheScanAndACancelledRequestChangesNothing() {
        DiscoverActivity activity = openDeviceList();
        // Empty arrays are how Android reports a cancelled permission request; code 18 is the
        // request code the test pairs with the grant below.
        activity.onRequestPermissionsResult(18, new String[0], new int[0]);
        // The scan is stopped by hand so the grant below is what starts it again; the stop takes
        // effect on the service's thread, hence the wait.
        service.stopScan();
        assertTrue(waitFor(() -> !service.isScanning()));
        activity.onRequestPermissionsResult(18, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Checked without waiting: after a grant, isScanning must report the new scan at once.
        assertTrue(service.isScanning());
    }

    @Test
    public void listShowsScootersOnceAndOtherDevicesNever() {
        DiscoverActivity activity = openDeviceList();
        scooter.advertise();
        scooter.advertise();
        // A device at another address advertising a different service UUID from the scooter's.
        shadowOf(AppHost.adapter()).getLeScanCallbacks().iterator().next().onLeScan(
                AppHost.adapter().getRemoteDevice("00:11:22:33:44:66"), -50,
                ScooterDevice.scanRecord(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")));

        // A single row: the repeat advertisement adds nothing and the foreign device is left out.
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(scooter.device, list(activity).getAdapter().getItem(0));
    }

    @Test
    public void scanButtonTogglesAndWarnsWhileBluetoothIsOff() {
        DiscoverActivity activity = openDeviceList();
        TextView scan = activity.findViewById(R.id.top_action_tv);
        assertTrue(service.isScanning());

        scan.performClick();
        // The label changes at once, while the scan stops later on the service's thread.
        assertEquals(activity.getString(R.string.label_common_scan), scan.getText().toString());
        assertTrue(waitFor(() -> !service.isScanning()));

        scan.performClick();
        assertEquals(activity.getString(R.string.label_common_scanning), scan.getText().toString());
        assertTrue(service.isScanning());

        // The third click starts the scan again. Bluetooth then goes off, which must end the scan
        // by itself, and the fourth click only warns.
        scan.performClick();
        AppHost.bluetoothOn(false);
        assertTrue(waitFor(() -> !service.isScanning()));
        scan.performClick();
        assertEquals(activity.getString(R.string.label_warning_turn_on_bluetooth), ShadowToast.getTextOfLatestToast());
        assertFalse(service.isScanning());
    }

    @Test
    public void rightPasswordIsSavedAndClosesTheList() {
        DiscoverActivity activity = openDeviceList();
        AlertDialog prompt = tapAndAwaitPrompt(activity);
        // The connecting indicator shows while the prompt is open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.discover_connecting).getVisibility());

        EditText entry = (EditText) shadowOf(prompt).getView();
        // The entry's first filter limits it to six characters, and its text is masked.
        assertEquals(6, ((InputFilter.LengthFilter) entry.getFilters()[0]).getMax());
        assertTrue(entry.getTransformationMethod() instanceof PasswordTransformationMethod);
        answer(prompt, "123456", DialogInterface.BUTTON_POSITIVE);

        // Only a correct answer closes the list; the single write is the password as CODE=…, and
        // it is saved under the address.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(Arrays.asList("CODE=123456"), scooter.writtenTexts());
        assertEquals("123456", MyApplication.preferences.getString(ADDRESS, null));
    }

    @Test
    public void emptyEntryOnlyToastsAndCancelDisconnects() {
        DiscoverActivity activity = openDeviceList();
        AlertDialog prompt = tapAndAwaitPrompt(activity);
        // An empty answer only toasts and writes nothing, and the prompt must be reached again by
        // a new tap.
        answer(prompt, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.blt_set_repassword), ShadowToast.getTextOfLatestToast());
        assertTrue(scooter.written.isEmpty());

        android.bluetooth.BluetoothGatt first = scooter.gatt;
        prompt = tapAndAwaitPrompt(activity);
        // A second tap opens a new GATT connection instead of reusing the first, and cancelling
        // its prompt closes it.
        assertNotSame(first, scooter.gatt);
        answer(prompt, "", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(scooter.gatt).isClosed());
        assertTrue(scooter.written.isEmpty());
    }

    @Test
    public void wrongPasswordAsksAgainAndTheThirdDropsTheConnection() {
        DiscoverActivity activity = openDeviceList();
        AlertDialog prompt = tapAndAwaitPrompt(activity);
        // Each of the first two wrong answers brings the retry toast and a new prompt.
        for (int attempt = 1; attempt <= 2; attempt++) {
            answer(prompt, "00000" + attempt, DialogInterface.BUTTON_POSITIVE);
            AlertDialog previous = prompt;
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous));
            assertEquals(activity.getString(R.string.bluetooth_alert_connect_error1_message),
                    ShadowToast.getTextOfLatestToast());
            prompt = ShadowAlertDialog.getLatestAlertDialog();
        }
        scooter.binderThread = true;
        answer(prompt, "000003", DialogInterface.BUTTON_POSITIVE);
        String dropped = activity.getString(R.string.bluetooth_alert_connect_error3_message);
        // A third wrong answer gives its own toast, closes the connection, saves nothing and
        // leaves no connected address, while the list stays open.
        assertTrue(waitFor(() -> dropped.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(shadowOf(scooter.gatt).isClosed());
        assertNull(MyApplication.preferences.getString(ADDRESS, null));
        assertNull(service.getConnectedAddress());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scooterWithSavedPasswordIsConnectedAsSoonAsItIsScanned() {
        startMain();
        // With the password saved before the scan sees the scooter, it connects with no prompt and
        // writes the saved password.
        MyApplication.preferences.edit().putString(ADDRESS, "123456").commit();
        assertTrue(waitFor(service::isScanning));
        scooter.advertise();
        assertTrue(waitFor(() -> ADDRESS.equals(service.getConnectedAddress())));
        assertEquals(Arrays.asList("CODE=123456"), scooter.writtenTexts());
        // No dialog was shown at any point in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
