// The app's start for this machine (see README): the stand-in servers, then SplashActivity ->
// MainActivity under Robolectric, printing what the main screen shows. With -Dpartner=true a
// partner client joins, Start is pressed and "hello" is sent; with -Dchat.url=ws://... the app
// uses a chat server started elsewhere instead.
package standin;

import android.widget.EditText;

import com.Constants;
import com.dortador.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness().startServers();
        if (System.getProperty("chat.url") != null) Constants.API_CHAT_URL_LOGIN = System.getProperty("chat.url");
        PartnerClient partner = null;
        if (Boolean.getBoolean("partner")) {
            partner = new PartnerClient(Constants.API_CHAT_URL_LOGIN, "en", false, "hi there");
            partner.start();
        }
        MainActivity main = AppHarness.launch();
        for (int i = 0; i < 20; i++) AppHarness.waitUntil(() -> true, true);
        if (partner != null) {
            AppHarness.press(main, "startButton");
            final PartnerClient p = partner;
            AppHarness.waitUntil(() -> p.connected && !main.getMessages().isEmpty()
                    && main.getMessages().get(main.getMessages().size() - 1).messageText.equals("hi there"), true);
            AppHarness.<EditText>field(main, "inputText").setText("hello");
            AppHarness.press(main, "sendButton");
            AppHarness.waitUntil(() -> p.received.toString().contains("hello"), true);
        }
        System.out.println("==== main screen ====\n" + AppHarness.screen(main));
        if (partner != null) partner.stop();
        harness.stopServers();
    }
}
