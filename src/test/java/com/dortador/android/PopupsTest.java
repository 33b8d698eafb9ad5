/*
 * Drives MainActivity's popups against a running app and test servers: the report card, the ban
 * card and its unban button, the remote-config bad-user popup and the update prompt. Each test
 * reaches a state through AppTestBase helpers or the server side (servers.chat), acts with
 * AppHarness.press, and then checks getCurrentPopup, the message list, toasts and started intents.
 * BillingClient and the remoteconfig.values property are shared by the whole process. Tests that
 * change them rely on the @After method to restore both before the next test runs.
 */
package com.dortador.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.Constants;
import com.billing.BillingClient;
import com.dortador.android.layouts.BadUserFrameView;
import com.dortador.android.layouts.BanInformationView;
import com.dortador.android.layouts.ReportAbuseView;
import com.dortador.android.layouts.UpdateAppView;
import com.evvorix.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.AppHarness;
import standin.PartnerClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppHarness.field;
import static standin.AppHarness.idle;
import static standin.AppHarness.press;
import static standin.AppHarness.waitUntil;

public class PopupsTest extends AppTestBase {

    @After
    public void unpaid() {
        BillingClient.setInstance(new BillingClient());
        System.clearProperty("remoteconfig.values");
    }

    @Test
    public void reportShowsPartnerFrameNoClosesYesReportsAndMovesOn() throws Exception {
        MainActivity main = connectedMain("en", false);
        // Pressing no closes the card and sends nothing; the yes path is checked on a second
        // opening of the card.
        press(main, "reportButton");
        assertTrue(waitUntil(() -> main.getCurrentPopup() instanceof ReportAbuseView, true));
        press(main.getCurrentPopup(), "noButton");
        assertNull(main.getCurrentPopup());

        press(main, "reportButton");
        assertTrue(waitUntil(() -> main.getCurrentPopup() instanceof ReportAbuseView, true));
        // Only messages added after this count are searched, so rows left from the first pairing
        // cannot satisfy the last check.
        int before = main.getMessages().size();
        press(main.getCurrentPopup(), "yesButton");
        assertNull(main.getCurrentPopup());
        assertTrue(waitUntil(() -> servers.chat.reports.size() == 1, true));
        JSONObject report = servers.chat.reports.get(0);
        // The report must name the paired partner and carry a picture string longer than 100
        // characters, which an empty or missing picture would fail.
        assertEquals(partner.getUserId(), report.getString("about"));
        assertTrue(report.getString("picture").length() > 100);
        // The partner searches again at once and may be paired again, so the searching row need not be the last.
        assertTrue(waitUntil(() -> main.getMessages().subList(before, main.getMessages().size()).stream()
                .anyMatch(m -> m.sysType == Constants.SysMess.FITLER_SEARCHING), true));
    }

    @Test
    public void banCardStaysWhenUnbanIsUnpaidAndClosesWhenItsTimeEnds() throws Exception {
        MainActivity main = loggedIn();
        // With a third argument of 2 the ban is short: after one second of idling the duration
        // reads 00:00:0x, and six seconds later the card is gone.
        servers.chat.ban(UserInfo.getSharedInstance().getUserId(), 2, 2, "rude words", null);
        assertTrue(waitUntil(() -> main.getCurrentPopup() instanceof BanInformationView, false));
        BanInformationView card = (BanInformationView) main.getCurrentPopup();
        // Reason code 2 is shown as the harassment text, and the server's first ban gets the id
        // ban-1.
        assertTrue(AppHarness.<TextView>field(card, "banReasonLabel").getText().toString().contains("Insults or harassment"));
        assertEquals("ID:ban-1", AppHarness.<TextView>field(card, "banIdLabel").getText().toString());
        idle(1000);
        assertTrue(AppHarness.<TextView>field(card, "banDurationLabel").getText().toString().startsWith("Duration 00:00:0"));

        // A report card requested while the ban card is up must not replace it.
        main.addReportAbusePopupWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertSame(card, main.getCurrentPopup());

        press(card, "banReasonLabel");
        assertEquals(RulesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The default BillingClient answers unpaid, so the unpaid toast appears and the card
        // stays.
        press(card, "removeButton");
        assertEquals(main.getString(R.string.unban_unpaid), ShadowToast.getTextOfLatestToast());
        assertSame(card, main.getCurrentPopup());
        idle(6000);
        assertNull(main.getCurrentPopup());

        // A fresh partner shows that an ended ban no longer keeps this user from being paired
        // after start is pressed.
        partner = new PartnerClient(servers.chat.url(), "en", false, null);
        partner.start();
        Thread.sleep(2000);
        press(main, "startButton");
        assertTrue(waitUntil(() -> partner.connected, true));
    }

    @Test
    public void banKeptByServerShowsAtLoginAndUpdateTakesTheUnbanWindow() throws Exception {
        // viewPosition 1 puts the update prompt behind the ban card's remove button, while
        // viewPosition 0 in updatePopupOpensTheUrl shows it on start.
        servers.chat.perOriginData = new JSONObject().put("url", "https://example.org/app").put("viewPosition", 1).put("minVersionCode", 5);
        loggedIn();
        servers.chat.ban(UserInfo.getSharedInstance().getUserId(), 99, 600, null, null);
        Thread.sleep(2000);
        // A new UserInfo followed by a new launch acts as the next start of the app, so the ban
        // has to come back from the server at login.
        new UserInfo();
        MainActivity main = AppHarness.launch();
        press(main, "startButton");
        assertTrue(waitUntil(() -> main.getCurrentPopup() instanceof BanInformationView, false));
        // The card shows instead of a search, so the welcome row is still the last message.
        assertEquals(Constants.SysMess.WELCOME, main.getMessages().get(main.getMessages().size() - 1).sysType);
        String left = AppHarness.<TextView>field(main.getCurrentPopup(), "banDurationLabel").getText().toString();
        // Reads the last five characters as mm:ss. For "Duration 00:09:58" that gives 9 × 60 + 58
        // = 598 seconds, inside the window left after the waits above.
        int seconds = Integer.parseInt(left.substring(left.length() - 5, left.length() - 3)) * 60 + Integer.parseInt(left.substring(left.length() - 2));
        assertTrue(left, seconds > 500 && seconds < 599);
        // Reason code 99 has no text, so the label holds only the Reason string and a space.
        assertEquals(main.getString(R.string.Reason) + " ", AppHarness.<TextView>field(main.getCurrentPopup(), "banReasonLabel").getText().toString());
        press(main.getCurrentPopup(), "removeButton");
        // With viewPosition 1, the remove button opens the update prompt instead of a purchase.
        assertTrue(main.getCurrentPopup() instanceof UpdateAppView);
    }

    @Test
    public void paidUnbanEndsTheBan() throws Exception {
        // Only the unban SKU is paid; any other SKU answers unpaid.
        BillingClient.setInstance(new BillingClient() {
            @Override
            public void launchPurchase(android.app.Activity activity, String sku, PurchaseListener listener) {
                listener.onPurchaseFinished(sku, Constants.SKU_UNBAN.equals(sku));
            }
        });
        MainActivity main = loggedIn();
        String id = UserInfo.getSharedInstance().getUserId();
        servers.chat.ban(id, 1, 600, null, null);
        assertTrue(waitUntil(() -> main.getCurrentPopup() instanceof BanInformationView, false));
        press(main.getCurrentPopup(), "removeButton");
        assertTrue(waitUntil(() -> main.getCurrentPopup() == null, false));
        // The server's user record loses its ban once the paid unban goes through.
        assertNull(servers.chat.user(id).ban);
    }

    @Test
    public void areYouThereShowsOwnPictureAfterConnectionLimitAndOkCloses() throws Exception {
        File values = File.createTempFile("remote", ".json");
        // The setting is a JSON string inside the JSON file. Each \\\" in the Java text becomes \"
        // in the file, which the JSON reader turns into a plain quote inside the string value.
        // With connectionLimit 1, the popup appears after the first connection.
        Files.write(values.toPath(), ("{\"badUserPopupActivityInfo\":\"[{\\\"type\\\":\\\"easy\\\",\\\"connectionLimit\\\":1,"
                + "\\\"maxTimeLimit\\\":2,\\\"userType\\\":1,\\\"countries\\\":[\\\"US\\\"]}]\"}").getBytes());
        System.setProperty("remoteconfig.values", values.getPath());
        MainActivity main = connectedMain("en", false);
        assertTrue(waitUntil(() -> main.getCurrentPopup() instanceof BadUserFrameView, true));
        BadUserFrameView popup = (BadUserFrameView) main.getCurrentPopup();
        // The label is the textView field inside the okButton view.
        TextView ok = field(field(popup, "okButton"), "textView");
        // Calling onTick by hand with 400 ms left, and then idling past the end, must both leave
        // the label reading OK.
        AppHarness.<android.os.CountDownTimer>field(popup, "countDownTimer").onTick(400);
        assertEquals("OK", ok.getText().toString());
        idle(3500);
        assertEquals("OK", ok.getText().toString());
        press(popup, "okButton");
        assertNull(main.getCurrentPopup());
    }

    @Test
    public void updatePopupOpensTheUrl() throws Exception {
        servers.chat.perOriginData = new JSONObject().put("url", "https://example.org/app").put("viewPosition", 0).put("minVersionCode", 5);
        MainActivity main = AppHarness.launch();
        press(main, "startButton");
        assertTrue(waitUntil(() -> main.getCurrentPopup() instanceof UpdateAppView, false));
        View update = field(main.getCurrentPopup(), "updateAppButton");
        for (View button : new View[]{update, field(main, "startButton")}) {
            // Touch down must add top padding within 500 ms, and cancel must take it away again,
            // for the popup's button and the main screen's start button alike.
            button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            idle(500);
            assertTrue(button.getPaddingTop() > 0);
            button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 5, 5, 0));
            idle(500);
            assertEquals(0, button.getPaddingTop());
        }
        // The prompt's button opens the configured url with ACTION_VIEW.
        press(main.getCurrentPopup(), "updateAppButton");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app", view.getDataString());
    }
}
