// The app's start for this machine (see README): the stand-in servers on 127.0.0.1 (ports from
// -Dchat.port and -Dhttp.port, free ones by default), then SplashActivity -> MainActivity under
// Robolectric, printing what the main screen shows. With -Dpartner=true a partner client joins in
// this process; with -Dpartner=external the app waits for one run beside it (standin.PartnerClient).
// Either way Start is pressed, the partner's greeting awaited and "hello" sent.
package standin;

import android.widget.EditText;

import com.dortador.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness().startServers(Integer.getInteger("chat.port", 0), Integer.getInteger("http.port", 0));
        System.out.println("chat server stand-in: " + harness.chat.url() + ", HTTP stand-ins: " + harness.http.url("/"));
        String mode = System.getProperty("partner", "");
        PartnerClient partner = null;
        if (mode.equals("true")) {
            partner = new PartnerClient(harness.chat.url(), "en", false, "hi there");
            partner.start();
        }
        MainActivity main = AppHarness.launch();
        for (int i = 0; i < 20; i++) AppHarness.waitUntil(() -> true, true);
        if (!mode.isEmpty()) {
            AppHarness.press(main, "startButton");
            if (mode.equals("external")) System.out.println("waiting for a partner client on " + harness.chat.url());
            for (int i = 0; i < 12 && !connected(main); i++) AppHarness.waitUntil(() -> connected(main), true);
            AppHarness.waitUntil(() -> main.getMessages().get(main.getMessages().size() - 1).userType == com.Constants.UserType.OTHER, true);
            AppHarness.<EditText>field(main, "inputText").setText("hello");
            AppHarness.press(main, "sendButton");
            for (int i = 0; i < 20; i++) AppHarness.waitUntil(() -> true, true);
        }
        System.out.println("==== main screen ====\n" + AppHarness.screen(main));
        if (partner != null) partner.stop();
        harness.stopServers();
    }

    private static boolean connected(MainActivity main) {
        try {
            return AppHarness.<Boolean>field(main, "firstRemoteFrameIsAdded");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
