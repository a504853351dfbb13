/*
 * Tests CheckAppUpdataUtils.checkUpdate against a loopback HttpServer whose page puts storeVersion
 * inside a softwareVersion div, and also tests the confirm and alert dialogs from DialogUtility,
 * all hosted on a SettingChatActivity. Each test sets storeVersion before the check, which decides
 * whether an offer dialog should appear. Results arrive later, so the tests poll with
 * AppHost.waitFor or sleep and then idle before looking at ShadowDialog. served counts finished
 * responses, so a test can tell that the page was sent even when nothing shows.
 */
package com.lantetia.eswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lantetia.eswing.ui.SettingChatActivity;
import com.lantetia.eswing.util.CheckAppUpdataUtils;
import com.lantetia.eswing.util.DialogUtility;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check against a store page served on loopback, and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Bound to port 0 on loopback, so the system picks a free port; storeUrl reads it back.
     */
    private HttpServer store;
    /**
     * Incremented after each response is written and closed, so a count of 1 means the page was
     * fully sent.
     */
    private final AtomicInteger served = new AtomicInteger();
    /**
     * Volatile because the handler reads it on the server's thread while tests write it on the
     * test thread.
     */
    private volatile String storeVersion;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/store", exchange -> {
            // The version sits between spaces inside the div, so the check has to trim it: "1.0.1"
            // must give offer text naming exactly "1.0.1".
            byte[] page = ("<html><div class=\"meta\" itemprop=\"softwareVersion\"> " + storeVersion
                    + " </div></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            served.incrementAndGet();
        });
        store.start();
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start activities.
        activity = Robolectric.buildActivity(SettingChatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        store.stop(0);
    }

    private String storeUrl() {
        return "http://127.0.0.1:" + store.getAddress().getPort() + "/store";
    }

    @Test
    public void newerVersionInTheStoreIsOfferedAndYesOpensItsPage() {
        storeVersion = "1.0.1";
        CheckAppUpdataUtils.checkUpdate(activity, storeUrl());
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.label_update_available, "1.0.1"),
                ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
        // Yes must open the store URL as an ACTION_VIEW intent and dismiss the offer.
        offer.findViewById(R.id.click_yes).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(storeUrl(), opened.getDataString());
        assertFalse(offer.isShowing());
    }

    @Test
    public void sameVersionOrNoStoreShowsNothing() throws Exception {
        // The test expects 1.0 to count as not newer, so once the page is served no dialog may
        // appear.
        storeVersion = "1.0";
        CheckAppUpdataUtils.checkUpdate(activity, storeUrl());
        assertTrue(AppHost.waitFor(() -> served.get() == 1));
        // Serving only proves the page was sent; the pause and idle give the check time to post a
        // dialog, so the assertNull can catch one.
        AppHost.sleep(300);
        AppHost.idle();
        assertNull(ShadowDialog.getLatestDialog());

        int closed;
        // Opens a socket on a free port and closes it at once, leaving a port with nothing
        // listening to serve as an unreachable store.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        CheckAppUpdataUtils.checkUpdate(activity, "http://127.0.0.1:" + closed + "/store");
        AppHost.sleep(500);
        AppHost.idle();
        assertNull(ShadowDialog.getLatestDialog());
        // A failed fetch must neither show a dialog nor finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void confirmRunsItsListenersAndCannotBeCancelled() {
        AtomicBoolean yes = new AtomicBoolean();
        AtomicBoolean no = new AtomicBoolean();
        DialogUtility.comfirm(activity, "Title", "Message", v -> yes.set(true), v -> no.set(true));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Title", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Message", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        // A back press must leave confirm showing, and a touch outside must not cancel it.
        confirm.onBackPressed();
        assertFalse(shadowOf(confirm).isCancelableOnTouchOutside());
        assertTrue(confirm.isShowing());
        // No must run only the no listener and dismiss the dialog.
        confirm.findViewById(R.id.click_no).performClick();
        assertTrue(no.get() && !yes.get());
        assertFalse(confirm.isShowing());

        // Reuses the yes flag, still false after confirm's No, so a true value now can only come
        // from the alert's button.
        DialogUtility.alert(activity, "Alert", "Text", "Fine", v -> yes.set(true));
        Dialog alert = ShadowDialog.getLatestDialog();
        TextView button = alert.findViewById(R.id.click_yes);
        assertEquals("Fine", button.getText().toString());
        button.performClick();
        assertTrue(yes.get());
        assertFalse(alert.isShowing());
    }
}
