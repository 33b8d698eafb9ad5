// Stand-in for the device that hosts the app: starts the stand-in servers on 127.0.0.1, points the
// app's settings (com.Constants) at them, launches SplashActivity under Robolectric, follows its
// intent to MainActivity and lets the main thread run while the app works.
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Constants;
import com.dortador.android.MainActivity;
import com.dortador.android.SplashActivity;
import com.evvorix.ChatMessageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class AppHarness {
    public ChatServer chat;
    public HttpServers http;

    /** Starts both stand-in servers on free ports and points the app's settings at them. */
    public AppHarness startServers() throws Exception {
        return startServers(0, 0);
    }

    public AppHarness startServers(int chatPort, int httpPort) throws Exception {
        chat = new ChatServer(chatPort);
        chat.start();
        for (int i = 0; i < 100 && chat.getPort() == 0; i++) Thread.sleep(20);
        http = new HttpServers(httpPort, chat);
        Constants.API_CHAT_URL_LOGIN = chat.url();
        Constants.API_CHAT_RULES = http.url("/rules");
        Constants.API_URL_REGULAR_BAD_WORDS = http.url("/badwords");
        Constants.API_URL_UNBAN = http.url("/bans/unban/");
        Constants.API_TRANSLATOR_URL = http.url("/translate?api-version=3.0");
        return this;
    }

    public void stopServers() throws Exception {
        if (http != null) http.stop();
        if (chat != null) chat.stop(500);
    }

    /** The app's start: SplashActivity, then the activity its intent opens, with permissions granted. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(100);
        return main.get();
    }

    /** A private member of the activity, as the screen holds it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Taps the activity's control held in the named field. */
    public static void press(Object owner, String name) throws Exception {
        AppHarness.<View>field(owner, name).performClick();
        idle(10);
    }

    /** Runs the main thread's tasks, moving its clock on by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main thread until the condition holds or about ten real seconds pass. */
    public static boolean waitUntil(BooleanSupplier condition, boolean moveClock) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (moveClock) idle(50);
            else shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The texts the screen shows, one line per visible text view, then the chat rows. */
    public static String screen(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        out.append("filter: ").append(activity.getSelectedCountryCode()).append('\n');
        out.append("-- chat --\n");
        for (ChatMessageInfo row : activity.getMessages()) {
            out.append(row.userType).append(row.userType == Constants.UserType.SYS ? " " + row.sysType : "")
                    .append(": ").append(row.messageText)
                    .append(row.messageTextTranslated == null || row.messageTextTranslated.isEmpty() ? "" : " / " + row.messageTextTranslated)
                    .append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof android.widget.ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
