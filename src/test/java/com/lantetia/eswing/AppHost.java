package com.lantetia.eswing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.lantetia.eswing.bluetoothcore.LFBluetootService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android itself does for the app under test: hands LFBluetootService's binder to
 * bindService, and lets the service's threads and the main looper run. It also resets the
 * service's static instance and stops its threads, which otherwise live on between tests.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static void bluetoothOn(boolean on) {
        shadowOf(adapter()).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        shadowOf(adapter()).setEnabled(on);
    }

    /** Creates LFBluetootService and makes bindService hand its binder to the app. */
    public static LFBluetootService bluetoothService() {
        resetBluetoothService();
        LFBluetootService service = Robolectric.setupService(LFBluetootService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), LFBluetootService.class), service.onBind(null));
        return service;
    }

    /** Destroys the last service, which stops its threads, and forgets its static instance. */
    public static void resetBluetoothService() {
        LFBluetootService old = LFBluetootService.getInstent();
        if (old != null) {
            old.onDestroy();
        }
        try {
            Field instance = LFBluetootService.class.getDeclaredField("mbleService");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the app's clock, running what falls due on the main looper. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the service's own threads run in real time, running the main looper meanwhile, until
     * the condition holds or five seconds have passed.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
