/*
 * Drives LocationService with simulated GPS fixes and checks what it records, toasts and leaves
 * registered. Before each test both location permissions are granted and the GPS provider is
 * switched on. bond sends bond-state broadcasts through the app, which start and stop the service,
 * and fix feeds a Location through the shadowed LocationManager. fiveMinutesPass uses reflection
 * to reach the service's private locationManager and runs AMapLocationManager's inner timer task
 * at once instead of waiting. Whether the service still asks for updates is read from the shadow's
 * list of update listeners.
 */
package com.lantetia.eswing;

import static com.lantetia.eswing.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.lantetia.eswing.core.AMapLocationManager;
import com.lantetia.eswing.core.ApplicationDelegate;
import com.lantetia.eswing.service.LocationItem;
import com.lantetia.eswing.service.LocationService;
import com.lantetia.eswing.ui.MainActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** LocationService records GPS fixes while the scooter is bonded. */
@RunWith(RobolectricTestRunner.class)
public class TripRecordingTest {

    /**
     * The system LocationManager, whose shadow both simulates fixes and lists the listeners still
     * registered; an empty list means the service asks for nothing.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() {
        // Granted up front so that, across tests, only the GPS provider switch varies.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // On by default; the two GPS-off tests switch it off themselves, one before and one after
        // the service starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        AppHost.resetBluetoothService();
    }

    /**
     * Broadcasts a bond-state change carrying only the state extra, with no device, then idles so
     * the app's receivers act before the caller looks at started or stopped services.
     */
    private void bond(int state) {
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        AppHost.idle();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both the wall-clock and elapsed-realtime stamps come from the current shadowed clocks,
        // so advancing ShadowSystemClock between two fixes makes the second one newer.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        AppHost.idle();
    }

    private ServiceController<LocationService> startRecording() {
        // Built with no intent; startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
    }

    @Test
    public void bondedScooterRecordsTheTripUntilUnbonded() {
        AppHost.bluetoothOn(true);
        AppHost.bluetoothService();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        // Drops services started during activity setup, so the next started service seen is the
        // one that bonding caused.
        shadowOf(app()).clearStartedServices();
        // Drains every stop recorded so far, so the later getNextStoppedService sees only the stop
        // that unbonding causes.
        while (shadowOf(app()).getNextStoppedService() != null) {
            // the car tab stops the service whenever it resumes unbonded
        }

        bond(BluetoothDevice.BOND_BONDED);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Built from the intent the app actually started, so the service gets whatever that intent
        // carries.
        ServiceController<LocationService> service =
                Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);

        // Rounded down to a whole second, e.g. 1234567 ms becomes 1234000, so a creation time kept
        // at second precision still counts as not earlier than before.
        long before = System.currentTimeMillis() / 1000 * 1000;
        fix(31.2304, 121.4737);
        // The fixes are 31 seconds apart and both are expected in the history, so the second must
        // not be dropped as too soon.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        fix(31.2404, 121.4837);
        long after = System.currentTimeMillis();

        ApplicationDelegate delegate = ApplicationDelegate.getInstance();
        assertEquals(31.2404, delegate.getCurrentLatitude(), 1e-9);
        assertEquals(121.4837, delegate.getCurrentLongitude(), 1e-9);
        // Entries are expected in fix order: index 0 holds the first fix's latitude, index 1 the
        // second fix's longitude.
        List<LocationItem> today = delegate.getDatabaseHelper().queryLocationHistoryForDate(new Date());
        assertEquals(2, today.size());
        assertEquals(31.2304, today.get(0).getLatitude(), 1e-9);
        assertEquals(121.4837, today.get(1).getLongitude(), 1e-9);
        for (LocationItem item : today) {
            long created = item.getCreationTime().getTime();
            assertTrue(created >= before && created <= after);
        }
        // A day back from now; no fix was made then, so an empty result shows the query filters by
        // date.
        Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
        assertTrue(delegate.getDatabaseHelper().queryLocationHistoryForDate(yesterday).isEmpty());

        // Unbonding must stop the service through the app, and destroying it must unregister every
        // location listener.
        bond(BluetoothDevice.BOND_NONE);
        assertEquals(LocationService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void turningGpsOffWhileLocatingIsToasted() {
        startRecording();
        // Switched off after the service has opened its request, so the service hears it as a
        // provider-disabled callback.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idle();
        assertEquals(app().getString(R.string.label_common_location_disable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsThatCannotBeTurnedOnRequestsNothing() {
        // Off before the service starts, so the service must show the error toast and register no
        // listener.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startRecording();
        assertEquals(app().getString(R.string.label_error_location), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    /** Runs the five-minute check of the running AMapLocationManager now. */
    private void fiveMinutesPass(LocationService service) throws Exception {
        // Found by name at run time, so renaming this field or the inner LocationTimerTask class
        // breaks the test only when it runs.
        Field manager = LocationService.class.getDeclaredField("locationManager");
        manager.setAccessible(true);
        // The inner task is not static, so its constructor takes the enclosing
        // AMapLocationManager; it is built on the service's own manager and run on the test
        // thread.
        Constructor<?> check = Class.forName(AMapLocationManager.class.getName() + "$LocationTimerTask")
                .getDeclaredConstructor(AMapLocationManager.class);
        check.setAccessible(true);
        ((TimerTask) check.newInstance(manager.get(service))).run();
        AppHost.idle();
    }

    @Test
    public void stoppingBeforeAnyFixCancelsTheFiveMinuteCheck() {
        ServiceController<LocationService> service = startRecording();
        // Taken before destroy; Timer.schedule throws IllegalStateException once a Timer is
        // cancelled, which shows destroy cancelled it.
        Timer check = (Timer) AppHost.field(AppHost.field(service.get(), "locationManager"), "timer");
        service.destroy();
        assertThrows(IllegalStateException.class, () -> check.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void noFixInFiveMinutesIsToastedAndStopsLocating() throws Exception {
        ServiceController<LocationService> service = startRecording();
        // With no fix yet, the check must toast the location error and remove the listener.
        fiveMinutesPass(service.get());
        assertEquals(app().getString(R.string.label_error_location), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Clears the earlier toast so the assertNull below sees only toasts from the second run.
        ShadowToast.reset();
        // A fresh service; this time a fix arrives first, so the same check must stay silent and
        // keep listening.
        service = startRecording();
        fix(31.2304, 121.4737);
        fiveMinutesPass(service.get());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
