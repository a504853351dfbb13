/*
 * Opens each information screen through Robolectric and checks what it shows, usually the URL its
 * web view last loaded and sometimes a text. Clicks are followed through the Intent the screen
 * started, which is used to build the next screen. Every screen, except the FAQ page closed with
 * BACK, is then closed through its top bar switch. The same walk runs once in the default locale
 * and once under the zh qualifier, where every page URL differs. A last test sends a broadcast to
 * SwitchReceiver and checks the screen it starts.
 */
package com.lantetia.eswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantetia.eswing.service.SwitchReceiver;
import com.lantetia.eswing.ui.HelpActivity;
import com.lantetia.eswing.ui.IntroductionActivity;
import com.lantetia.eswing.ui.SettingActivity;
import com.lantetia.eswing.ui.SettingChatActivity;
import com.lantetia.eswing.ui.SettingFacebook;
import com.lantetia.eswing.ui.SettingVideoActivity;
import com.lantetia.eswing.ui.SettingVidioItem0Activity;
import com.lantetia.eswing.ui.SettingVidioItem3Activity;
import com.lantetia.eswing.ui.SettingVidioItem4Activity;
import com.lantetia.eswing.ui.SettingVidioItem5Activity;
import com.lantetia.eswing.ui.SettingVidioItem6Activity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The introduction, help, video, FAQ, WeChat and Facebook screens, and SwitchReceiver. */
@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

    /**
     * Builds the screen with no Intent and runs it through setup, so its views and web view load
     * exist before the test reads them.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Takes the next Intent the given screen started and checks its target class. The screen is
     * then built with that same Intent, so any extras reach it. The Intent is consumed from the
     * queue, so each click must be followed by exactly one call.
     */
    private <T extends Activity> T openFrom(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads the shadow's record of the last URL the web view with that id was asked to load;
     * nothing is fetched.
     */
    private String loaded(Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    /**
     * Every screen checked here has the same top bar switch, and a click on it must finish the
     * screen.
     */
    private void assertCloses(Activity screen) {
        screen.findViewById(R.id.top_actionbar_switch).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Rows 3 to 6 of the video menu pair by index with item pages 3 to 6. Each click is opened and
     * read before the next one, so the Intent taken belongs to that row. The URLs come back in row
     * order: index 0 is row 3.
     */
    private String[] videoPages() {
        SettingVideoActivity menu = open(SettingVideoActivity.class);
        int[] rows = {R.id.set_tableRow3, R.id.set_tableRow4, R.id.set_tableRow5, R.id.set_tableRow6};
        Class<?>[] pages = {SettingVidioItem3Activity.class, SettingVidioItem4Activity.class,
                SettingVidioItem5Activity.class, SettingVidioItem6Activity.class};
        String[] urls = new String[4];
        for (int i = 0; i < 4; i++) {
            menu.findViewById(rows[i]).performClick();
            // The array holds Class<?>, so asSubclass narrows each entry to the Activity type that
            // openFrom needs.
            Activity page = openFrom(menu, pages[i].asSubclass(Activity.class));
            urls[i] = loaded(page, R.id.wv_video);
            assertCloses(page);
        }
        assertCloses(menu);
        return urls;
    }

    @Test
    public void screensShowTheirPagesAndClose() throws IOException {
        IntroductionActivity introduction = open(IntroductionActivity.class);
        assertEquals("file:///android_asset/introduction/introduction_en.html", loaded(introduction, R.id.web_view));
        // Opening the asset fails with IOException if the file is not packaged, which is why the
        // test declares that exception.
        introduction.getAssets().open("introduction/introduction_en.html").close();
        assertCloses(introduction);

        HelpActivity help = open(HelpActivity.class);
        assertEquals(help.getString(R.string.know_more), ((TextView) help.findViewById(R.id.know_more)).getText());
        help.findViewById(R.id.know_more).performClick();
        SettingVidioItem0Activity faq = openFrom(help, SettingVidioItem0Activity.class);
        assertEquals("http://www.vendor.example/index.php/skill/78.shtml", loaded(faq, R.id.wv_video));
        // The FAQ page is closed with BACK instead of the switch. onKeyDown must report the key as
        // handled and also finish the screen.
        assertTrue(faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(faq.isFinishing());
        assertCloses(help);

        // videos[0] is row 3's page, and videos[3] is row 6's.
        String[] videos = videoPages();
        assertEquals("http://youtu.be/EIXc2f--JFY", videos[0]);
        assertEquals("http://youtu.be/kvCati_Qya4", videos[1]);
        assertEquals("http://youtu.be/QNN0zaythOU", videos[2]);
        assertEquals("http://youtu.be/rM4yrCdVJvU ", videos[3]);

        SettingChatActivity chat = open(SettingChatActivity.class);
        // The WeChat screen loads no page, so its title text is checked instead.
        assertEquals(chat.getString(R.string.label_setting_wechat),
                ((TextView) chat.findViewById(R.id.top_actionbar_title_text)).getText().toString());
        assertCloses(chat);

        SettingFacebook facebook = open(SettingFacebook.class);
        assertEquals("https://www.facebook.com/vendor.example", loaded(facebook, R.id.wv_video));
        assertCloses(facebook);
    }

    @Test
    @Config(qualifiers = "zh")
    public void screensFollowAChineseLocale() throws IOException {
        // Under the zh qualifier the introduction picks the _zh file, and that asset must exist
        // too.
        IntroductionActivity introduction = open(IntroductionActivity.class);
        assertEquals("file:///android_asset/introduction/introduction_zh.html", loaded(introduction, R.id.web_view));
        introduction.getAssets().open("introduction/introduction_zh.html").close();

        HelpActivity help = open(HelpActivity.class);
        assertEquals(help.getString(R.string.know_more_zh), ((TextView) help.findViewById(R.id.know_more)).getText());
        help.findViewById(R.id.know_more).performClick();
        assertEquals("http://www.vendor-cn.example/index.php/skill/78.shtml",
                loaded(openFrom(help, SettingVidioItem0Activity.class), R.id.wv_video));

        // The same four rows lead to different URLs in this locale.
        String[] videos = videoPages();
        assertEquals("http://v.youku.com/v_show/id_XNzYxNDkzNjc2.html?from=y1.2-1-102.3.1-2.1-1-1-0", videos[0]);
        assertEquals("http://v.youku.com/v_show/id_XNzYxNDk0MDM2.html", videos[1]);
        assertEquals("http://v.youku.com/v_show/id_XNzYxNTUxNTIw.html", videos[2]);
        assertEquals("http://v.youku.com/v_show/id_XNjY0ODk2OTc2.html", videos[3]);
    }

    @Test
    public void switchReceiverOpensTheSettingsAsANewTask() {
        // The broadcast names SwitchReceiver explicitly. The receiver's startActivity is recorded
        // on the application's shadow, not on any activity.
        AppHost.app().sendBroadcast(new Intent(AppHost.app(), SwitchReceiver.class));
        AppHost.idle();
        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a receiver, not an Activity. Android requires
        // FLAG_ACTIVITY_NEW_TASK for that, so the test checks the flag is set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
