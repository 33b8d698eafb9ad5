package com.dortador.android;

import com.evvorix.UserInfo;
import com.http.TranslationApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHarness;
import standin.PartnerClient;

import static org.junit.Assert.assertTrue;
import static standin.AppHarness.waitUntil;

/** Fresh stand-in servers and fresh shared state (no main screen of an earlier test observing) for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppHarness servers;
    protected PartnerClient partner;

    @Before
    public void startServers() throws Exception {
        new UserInfo();
        UserInfo.userCountry = null;
        MainActivity.getDataObserver().deleteObservers();
        TranslationApi.resetCachedWords();
        servers = new AppHarness().startServers();
    }

    @After
    public void stopServers() throws Exception {
        if (partner != null) partner.stop();
        servers.stopServers();
    }

    /** Starts a partner, presses Start and waits for the video to connect. */
    protected MainActivity connectedMain(String language, boolean translate) throws Exception {
        partner = new PartnerClient(servers.chat.url(), language, translate, null);
        partner.start();
        MainActivity main = AppHarness.launch();
        AppHarness.press(main, "startButton");
        waitUntil(() -> main.firstRemoteFrameIsAdded && partner.connected, true);
        return main;
    }

    /** Presses Start and waits until the chat server counts this user online. */
    protected MainActivity loggedIn() throws Exception {
        MainActivity main = AppHarness.launch();
        AppHarness.press(main, "startButton");
        assertTrue(waitUntil(() -> AppHarness.screen(main).contains("users online"), true));
        return main;
    }

    protected static String lastRow(MainActivity main) {
        return main.getMessages().get(main.getMessages().size() - 1).messageText;
    }
}
