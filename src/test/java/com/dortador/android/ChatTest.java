/*
 * Drives MainActivity against the servers AppTestBase starts for each test: registration and kept
 * login, network errors, meeting and messaging a PartnerClient, and translating outgoing text.
 * Most checks poll with waitUntil because replies arrive on other threads. servers.http.translated
 * counts the requests that reached the translator, and partner.received shows what the partner
 * got.
 */
package com.dortador.android;

import android.widget.EditText;
import android.widget.TextView;

import com.Constants;
import com.evvorix.ChatMessageInfo;
import com.evvorix.UserInfo;
import com.http.TranslationApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.AppHarness.field;
import static standin.AppHarness.press;
import static standin.AppHarness.waitUntil;

public class ChatTest extends AppTestBase {

    /**
     * Sets the input field's text and presses Send, as a user would.
     */
    private static void type(MainActivity main, String text) throws Exception {
        AppHarness.<EditText>field(main, "inputText").setText(text);
        press(main, "sendButton");
    }

    /**
     * Returns the newest message row, so it fails if the list is empty.
     */
    private static ChatMessageInfo last(MainActivity main) {
        return main.getMessages().get(main.getMessages().size() - 1);
    }

    @Test
    public void firstStartRegistersAndNextStartLogsInWithKeptData() throws Exception {
        MainActivity first = AppHarness.launch();
        press(first, "startButton");
        assertTrue(waitUntil(() -> !UserInfo.getSharedInstance().getUserId().isEmpty(), true));
        String id = UserInfo.getSharedInstance().getUserId();
        // The hmac kept on the device must equal the one the chat server stored for that id. The
        // address is loopback because the servers run locally.
        assertEquals(servers.chat.user(id).hmac, UserInfo.getSharedInstance().getHmac());
        assertEquals("127.0.0.1", UserInfo.getSharedInstance().getInitialAddr());
        assertTrue(UserInfo.getSharedInstance().getCreatedAt() != null);
        assertTrue(waitUntil(() -> last(first).sysType == Constants.SysMess.FITLER_SEARCHING, true));

        // A new UserInfo is built before the second launch, as the base class does before each
        // test. That second start must still end with the first id, which is also stored under
        // UserId in the settings preferences.
        new UserInfo();
        MainActivity second = AppHarness.launch();
        press(second, "startButton");
        assertTrue(waitUntil(() -> id.equals(UserInfo.getSharedInstance().getUserId()), true));
        assertEquals(id, second.getSharedPreferences("settings", 0).getString("UserId", ""));
    }

    @Test
    public void serverDownShowsNetworkError() throws Exception {
        MainActivity main = AppHarness.launch();
        servers.stopServers();
        press(main, "startButton");
        // The servers stop after launch but before Start, so the first request fails and a NETERR
        // row is added.
        assertTrue(waitUntil(() -> last(main).sysType == Constants.SysMess.NETERR, true));
    }

    @Test
    public void partnerIsMetSeenAndChattedWithUntilStop() throws Exception {
        MainActivity main = connectedMain("en", false);
        assertTrue(main.firstRemoteFrameIsAdded);
        assertTrue(main.remoteRender.getFrameCount() > 0);
        ChatMessageInfo connected = last(main);
        assertEquals(Constants.SysMess.CONNECTED, connected.sysType);
        assertEquals("emoji_1f1fa_1f1f8", connected.countryInfo.emojiFileName);
        assertTrue(waitUntil(() -> AppHarness.screen(main).contains("2 users online"), true));

        int rows = main.getMessages().size();
        // Input of only whitespace adds no row.
        type(main, "   ");
        assertEquals(rows, main.getMessages().size());
        type(main, "hello");
        // An own message is SELF and RIGHT aligned. The quoted match checks that the partner got
        // it as a whole string value.
        assertEquals(Constants.UserType.SELF, last(main).userType);
        assertEquals(Constants.UserAlign.RIGHT, last(main).userAlign);
        assertTrue(waitUntil(() -> partner.received.toString().contains("\"hello\""), true));

        partner.say("hi there");
        partner.say("still here");
        // Waiting for the second line means both rows are present. Of two partner rows in a row,
        // only the first has showExtInfo set.
        assertTrue(waitUntil(() -> "still here".equals(last(main).messageText), true));
        ChatMessageInfo first = main.getMessages().get(main.getMessages().size() - 2);
        assertEquals("hi there", first.messageText);
        assertEquals(Constants.UserType.OTHER, first.userType);
        assertTrue(first.showExtInfo);
        assertFalse(last(main).showExtInfo);

        // The STOP row appears on the press itself, while the disconnect has to be awaited. The
        // partner keeps running, so pressing Start meets it again.
        press(main, "stopButton");
        assertEquals(Constants.SysMess.STOP, last(main).sysType);
        assertTrue(waitUntil(() -> !partner.connected, true));
        press(main, "startButton");
        assertTrue(waitUntil(() -> last(main).sysType == Constants.SysMess.CONNECTED, true));
    }

    @Test
    public void refusedKeptDataShowsErrorThenRegistersAnew() throws Exception {
        MainActivity main = AppHarness.launch();
        // Kept credentials the server does not know make the first Start end in NETERR. The second
        // Start registers a new user that the chat server then holds.
        main.getSharedPreferences("settings", 0).edit().putString("UserId", "forged").putString("Hmac", "0").commit();
        press(main, "startButton");
        assertTrue(waitUntil(() -> last(main).sysType == Constants.SysMess.NETERR, true));
        press(main, "startButton");
        assertTrue(waitUntil(() -> servers.chat.user(UserInfo.getSharedInstance().getUserId()) != null, true));
    }

    @Test
    public void ownMessageIsTranslatedForPartnerWhoAsked() throws Exception {
        // With partner language de and translation asked, the row becomes TRANSLATED as "[de] good
        // morning", which the partner also receives. The same words sent again give the same
        // result, and the translator still counts one request.
        MainActivity main = connectedMain("de", true);
        type(main, "good morning");
        assertTrue(waitUntil(() -> last(main).state == Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED, false));
        assertEquals("[de] good morning", last(main).messageTextTranslated);
        assertTrue(waitUntil(() -> partner.received.toString().contains("[de] good morning"), true));
        type(main, "good morning");
        assertEquals("[de] good morning", last(main).messageTextTranslated);
        assertEquals(1, servers.http.translated.size());
    }

    @Test
    public void slowTranslationShowsWaitingDotsThenBothLines() throws Exception {
        MainActivity main = connectedMain("de", true);
        // With a 400 ms translator delay, the row is still WAITING after a 600 ms idle. It then
        // reaches TRANSLATED, and the partner gets the translated text.
        servers.http.translatorDelayMs = 400;
        type(main, "good evening");
        AppHarness.idle(600);
        assertEquals(Constants.MESSAGE_TRANSLATION_STATE.WAITING, last(main).state);
        assertTrue(waitUntil(() -> last(main).state == Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED, false));
        assertTrue(waitUntil(() -> partner.received.toString().contains("[de] good evening"), true));
    }

    @Test
    public void messagesGoUntranslatedWhenTooLongUnaskedOrTranslatorDown() throws Exception {
        MainActivity main = connectedMain("de", true);
        // The long text reaches the partner while the translator log stays empty.
        type(main, "this message is certainly longer than forty characters");
        assertTrue(waitUntil(() -> partner.received.toString().contains("forty characters\""), true));
        assertTrue(servers.http.translated.isEmpty());

        // A local server on a free port answers every path with status 200 and the four-byte body
        // "[{}]". With API_TRANSLATOR_URL pointed at it, each of two sends of the same text ends
        // NOT_TRANSLATED.
        com.sun.net.httpserver.HttpServer odd = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write("[{}]".getBytes());
            ex.close();
        });
        odd.start();
        Constants.API_TRANSLATOR_URL = "http://127.0.0.1:" + odd.getAddress().getPort() + "/?api-version=3.0";
        for (int i = 0; i < 2; i++) {
            type(main, "good day");
            assertTrue(waitUntil(() -> last(main).state == Constants.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED, true));
        }
        odd.stop(0);

        // With the HTTP server stopped, the row ends NOT_TRANSLATED with empty translated text,
        // and the partner gets the original words.
        servers.http.stop();
        type(main, "good night");
        assertTrue(waitUntil(() -> last(main).state == Constants.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED, true));
        assertEquals("", last(main).messageTextTranslated);
        assertTrue(waitUntil(() -> partner.received.toString().contains("\"good night\""), true));
    }

    @Test
    public void translationsInFlightTogetherAreCachedUnderTheirOwnLanguage() throws Exception {
        // Calls TranslationApi directly with the chat server's token and a proxy callback whose
        // methods all return null. It starts the de and fr requests for "hello" before waiting on
        // either.
        TranslationApi api = TranslationApi.getSharedInstance();
        api.setMicrosoftToken(servers.chat.translatorToken);
        TranslationApi.TranslationServiceInterface ignored = (TranslationApi.TranslationServiceInterface) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TranslationApi.TranslationServiceInterface.class}, (proxy, method, args) -> null);
        ChatMessageInfo[] messages = {new ChatMessageInfo(RuntimeEnvironment.getApplication()), new ChatMessageInfo(RuntimeEnvironment.getApplication())};
        for (int i = 0; i < 2; i++) {
            messages[i].messageText = "hello";
            api.translateTextFormLangToLang("en", i == 0 ? "de" : "fr", messages[i], ignored, RuntimeEnvironment.getApplication());
        }
        // Once both reach state 1, each result is cached under its own language: "[de] hello"
        // under de and "[fr] hello" under fr.
        assertTrue(waitUntil(() -> messages[0].state == 1 && messages[1].state == 1, false));
        assertEquals("[de] hello", TranslationApi.localeItems.get("de").get("hello"));
        assertEquals("[fr] hello", TranslationApi.localeItems.get("fr").get("hello"));
    }

    @Test
    public void nothingGoesToTranslatorWhenPartnerDidNotAsk() throws Exception {
        // When the partner did not ask, no request reaches the translator and the row stays
        // UNKNOW.
        MainActivity main = connectedMain("de", false);
        type(main, "good morning");
        assertTrue(waitUntil(() -> partner.received.toString().contains("good morning"), true));
        assertTrue(servers.http.translated.isEmpty());
        assertEquals(Constants.MESSAGE_TRANSLATION_STATE.UNKNOW, last(main).state);
    }
}
