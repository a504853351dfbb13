/*
 * Covers the welcome guide, the main screen and its tabs. The guide's ViewFlipper is driven with
 * paired touch events. The finish button either stores the first-launch flag and opens
 * MainActivity, or, in review mode, only closes. MainActivity is built through a kept controller,
 * with Bluetooth set on or off beforehand. The tests read the shown fragment, the pages the
 * concern tab's web view loads and the colours of its chosen tab. They also follow the screens the
 * more tab's rows start. A refused Bluetooth request is answered through the shadow's result path.
 */
package com.lantetia.eswing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lantetia.eswing.ui.CenernFragment;
import com.lantetia.eswing.ui.HelpActivity;
import com.lantetia.eswing.ui.IntroductionActivity;
import com.lantetia.eswing.ui.MainActivity;
import com.lantetia.eswing.ui.MainFragment;
import com.lantetia.eswing.ui.MoreFragmeng;
import com.lantetia.eswing.ui.SettingChatActivity;
import com.lantetia.eswing.ui.SettingFacebook;
import com.lantetia.eswing.ui.SettingVideoActivity;
import com.lantetia.eswing.ui.WelcomeIntroductionActivity;
import com.lantetia.eswing.util.Constants;
import com.lantetia.eswing.util.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The welcome guide, the main screen and its concern and more tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * Base of the default-locale concern pages. The official tab loads it alone, with its trailing
     * slash.
     */
    private static final String GLOBAL = "http://www.vendor-global.example/";

    @After
    public void tearDown() {
        // Each test may call AppHost.bluetoothService() through startMain, so it is reset after
        // every test.
        AppHost.resetBluetoothService();
    }

    /**
     * A swipe is a DOWN and an UP at the same time and height, differing only in x. For example,
     * 400 to 100 is a 300 px move left, which advances the guide, and 100 to 150 is a 50 px move
     * that the guide ignores.
     */
    private void swipe(ViewFlipper flipper, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /**
     * Consumes the next started Intent and returns its target class name.
     */
    private String startedScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guideSwipesThroughFourPagesAndFinishOpensTheMainScreen() {
        WelcomeIntroductionActivity guide =
                Robolectric.buildActivity(WelcomeIntroductionActivity.class).setup().get();
        ViewFlipper flipper = guide.findViewById(R.id.viewFlipper);
        assertEquals(4, flipper.getChildCount());
        // Five swipes on four pages: the flipper stops at index 3 and does not wrap round.
        for (int i = 0; i < 5; i++) {
            swipe(flipper, 400, 100);
        }
        assertEquals(3, flipper.getDisplayedChild());
        swipe(flipper, 100, 150);
        assertEquals(3, flipper.getDisplayedChild());
        // Likewise, five swipes back stop at index 0.
        for (int i = 0; i < 5; i++) {
            swipe(flipper, 100, 400);
        }
        assertEquals(0, flipper.getDisplayedChild());

        guide.findViewById(R.id.guide_finish_button).performClick();
        // This is the value LaunchTest stores to make the next launch open MainActivity.
        assertEquals(Constants.FALSE,
                MyApplication.preferences.getString(Constants.PREFERENCES_FIRST_LAUNCHING, null));
        assertEquals(MainActivity.class.getName(), startedScreen(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideInReviewModeOnlyCloses() {
        // With the reviewMode extra, finishing starts nothing and leaves the first-launch
        // preference unset.
        WelcomeIntroductionActivity guide = Robolectric.buildActivity(WelcomeIntroductionActivity.class,
                new Intent().putExtra("reviewMode", true)).setup().get();
        guide.findViewById(R.id.guide_finish_button).performClick();
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertNull(MyApplication.preferences.getString(Constants.PREFERENCES_FIRST_LAUNCHING, null));
    }

    /**
     * Kept so the tabs test can recreate the same activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity startMain(boolean bluetoothOn) {
        // The Bluetooth state is set before the service and the activity are built, so
        // MainActivity sees it during setup.
        AppHost.bluetoothOn(bluetoothOn);
        AppHost.bluetoothService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        return controller.get();
    }

    /**
     * Pending fragment transactions are run first, so the last tab change is applied. At most one
     * fragment may be unhidden, and a second one fails the test. If every fragment is hidden, null
     * is returned.
     */
    private Fragment shown(MainActivity main) {
        main.getFragmentManager().executePendingTransactions();
        Fragment visible = null;
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertNull("one tab at a time", visible);
                visible = fragment;
            }
        }
        return visible;
    }

    private void tab(MainActivity main, int id) {
        ((RadioButton) main.findViewById(id)).setChecked(true);
        AppHost.idle();
    }

    @Test
    public void tabsShowTheirFragmentsAndBackMovesTheTaskToTheBackground() {
        MainActivity main = startMain(true);
        // With Bluetooth on, the first start is the location permission request. Robolectric
        // records it as an Intent carrying the requested names.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getNextStartedActivity().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertTrue(shown(main) instanceof MainFragment);
        tab(main, R.id.top_bar_button_concern);
        assertTrue(shown(main) instanceof CenernFragment);
        tab(main, R.id.top_bar_button_more);
        assertTrue(shown(main) instanceof MoreFragmeng);
        tab(main, R.id.top_bar_button_car);
        assertTrue(shown(main) instanceof MainFragment);

        // BACK is consumed and sends the task to the background instead of finishing the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        // After recreation the car tab's MainFragment is the one shown again.
        assertTrue(shown(controller.recreate().get()) instanceof MainFragment);
    }

    @Test
    public void refusingToTurnBluetoothOnShowsAnAlertThatOpensItsSettings() {
        MainActivity main = startMain(false);
        // With Bluetooth off, MainActivity asks for it with a result request. Answering
        // RESULT_CANCELED plays the rider refusing.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.label_warning_turn_on_bluetooth),
                ((TextView) alert.findViewById(R.id.tv_content)).getText().toString());
        // Yes opens the system Bluetooth settings and dismisses the alert.
        alert.findViewById(R.id.click_yes).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(alert.isShowing());
    }

    private String loaded(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Each pair is a tab's text view and its marker view. The chosen tab takes cennern_text_color
     * on both; the others take the disabled text colour and a white marker. For example, choosing
     * btn_activity turns btn_new's text disabled and view_cenern_news white.
     */
    private void assertChosen(MainActivity main, int chosen) {
        int[][] tabs = {{R.id.btn_new, R.id.view_cenern_news}, {R.id.btn_activity, R.id.view_cenern_activity},
                {R.id.btn_officia, R.id.view_cenern_offical}};
        for (int[] tab : tabs) {
            int colour = main.getResources().getColor(
                    tab[0] == chosen ? R.color.cennern_text_color : R.color.cenern_text_color_disable);
            assertEquals(colour, ((TextView) main.findViewById(tab[0])).getCurrentTextColor());
            int mark = main.getResources().getColor(tab[0] == chosen ? R.color.cennern_text_color : R.color.white);
            assertEquals(mark, ((ColorDrawable) main.findViewById(tab[1]).getBackground()).getColor());
        }
    }

    @Test
    public void concernTabLoadsEachPageAndColoursTheChosenTab() {
        MainActivity main = startMain(true);
        tab(main, R.id.top_bar_button_concern);
        // Opening the tab already loads the product page, before any click. Clicking btn_new loads
        // it again.
        assertEquals(GLOBAL + "index.php/product/69.shtml", loaded(main));
        main.findViewById(R.id.btn_new).performClick();
        assertEquals(GLOBAL + "index.php/product/69.shtml", loaded(main));
        assertChosen(main, R.id.btn_new);
        main.findViewById(R.id.btn_activity).performClick();
        assertEquals(GLOBAL + "index.php/news/70.shtml", loaded(main));
        assertChosen(main, R.id.btn_activity);
        main.findViewById(R.id.btn_officia).performClick();
        // The official tab loads the base URL itself.
        assertEquals(GLOBAL, loaded(main));
        assertChosen(main, R.id.btn_officia);
    }

    @Test
    @Config(qualifiers = "zh")
    public void concernTabLoadsTheChinesePagesUnderAChineseLocale() {
        MainActivity main = startMain(true);
        tab(main, R.id.top_bar_button_concern);
        assertEquals("http://www.vendor-cn.example/index.php/product/69.shtml", loaded(main));
        main.findViewById(R.id.btn_activity).performClick();
        assertEquals("http://www.vendor-cn.example/index.php/news/70.shtml", loaded(main));
        main.findViewById(R.id.btn_officia).performClick();
        // Under the zh qualifier the official URL has no trailing slash.
        assertEquals("http://www.vendor-cn.example", loaded(main));
    }

    @Test
    public void moreTabRowsOpenTheirScreens() {
        MainActivity main = startMain(true);
        tab(main, R.id.top_bar_button_more);
        // Each row id is paired with the screen it must start. Each click's Intent is consumed
        // before the next click.
        Object[][] rows = {{R.id.more_introduction, IntroductionActivity.class},
                {R.id.more_video, SettingVideoActivity.class}, {R.id.more_help, HelpActivity.class},
                {R.id.more_wechat, SettingChatActivity.class}, {R.id.more_facebook, SettingFacebook.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), startedScreen(main));
        }
        main.findViewById(R.id.more_guide).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeIntroductionActivity.class.getName(), guide.getComponent().getClassName());
        // The guide opened from here carries reviewMode=true, so it only closes; see
        // guideInReviewModeOnlyCloses.
        assertTrue(guide.getBooleanExtra("reviewMode", false));
    }
}
