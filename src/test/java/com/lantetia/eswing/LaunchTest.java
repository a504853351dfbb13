/*
 * Starts the app from LauncherActivity, as the launcher icon does. Each launch checks the
 * permission request, the finish after at least 3000 ms on the uptime clock, and the Intent the
 * launcher started, which is used to build the next screen. With no first-launch preference
 * stored, the guide is reached. Once Constants.FALSE is stored under PREFERENCES_FIRST_LAUNCHING,
 * MainActivity is reached with the car tab checked. The reached screen and the tab labels are
 * printed.
 */
package com.lantetia.eswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RadioButton;

import com.lantetia.eswing.ui.LauncherActivity;
import com.lantetia.eswing.ui.MainActivity;
import com.lantetia.eswing.ui.WelcomeIntroductionActivity;
import com.lantetia.eswing.util.Constants;
import com.lantetia.eswing.util.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app from LauncherActivity, as the launcher
 * icon does, and prints the screen it reaches, on a first launch and on a later one.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        // Undoes the AppHost.bluetoothService() call made in the test, so the next test does not
        // inherit it.
        AppHost.resetBluetoothService();
    }

    private Activity launch() {
        long start = SystemClock.uptimeMillis();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher asks for a permission during setup, with request code 18.
        assertEquals(18, shadowOf(launcher).getLastRequestedPermission().requestCode);
        // Robolectric runs the frames of the fade at once, moving the clock on as it goes.
        assertTrue(launcher.isFinishing());
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        try {
            // The target is known only by name, so it is resolved by reflection and narrowed to
            // Activity. A missing class becomes an AssertionError, so the test fails instead of
            // declaring a checked exception.
            Class<? extends Activity> screen =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity reached = Robolectric.buildActivity(screen, next).setup().get();
            AppHost.idle();
            System.out.println("LauncherActivity reached " + screen.getSimpleName());
            return reached;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstLaunchOpensTheGuideAndLaterOnesTheMainScreen() {
        // The service is set up before the first launch, because the screens reached may need it.
        AppHost.bluetoothService();
        assertTrue(launch() instanceof WelcomeIntroductionActivity);

        // commit writes synchronously, so the second launch reads FALSE and skips the guide.
        MyApplication.preferences.edit()
                .putString(Constants.PREFERENCES_FIRST_LAUNCHING, Constants.FALSE).commit();
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        // Prints each of the three tab labels and marks the checked one with "(shown)".
        for (int id : new int[] {R.id.top_bar_button_car, R.id.top_bar_button_concern, R.id.top_bar_button_more}) {
            RadioButton tab = main.findViewById(id);
            System.out.println("  tab " + tab.getText() + (tab.isChecked() ? " (shown)" : ""));
        }
        assertTrue(((RadioButton) main.findViewById(R.id.top_bar_button_car)).isChecked());
        assertFalse(main.isFinishing());
    }
}
