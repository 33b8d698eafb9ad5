/*
 * Checks app behaviour driven by remote config, plus push token handling, call volume and the
 * bad-word filter. Config values are published by writing JSON to a temp file and putting its path
 * in the remoteconfig.values system property before launch. The property is cleared after each
 * test so values do not carry over.
 */
package com.dortador.android;

import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.Constants;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.services.FirebaseInstanceIDService2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.AudioTrack;

import java.io.File;
import java.nio.file.Files;

import standin.AppHarness;
import standin.PartnerClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppHarness.field;
import static standin.AppHarness.press;
import static standin.AppHarness.waitUntil;

public class ConfigTest extends AppTestBase {

    @After
    public void clearConfig() {
        System.clearProperty("remoteconfig.values");
    }

    /**
     * Each call writes a new temp file and repoints the property at it, replacing any earlier
     * value.
     */
    private static void publish(String json) throws Exception {
        File values = File.createTempFile("remote", ".json");
        Files.write(values.toPath(), json.getBytes());
        System.setProperty("remoteconfig.values", values.getPath());
    }

    @Test
    public void filterButtonHidesOnlyForUsersOfDisabledCountry() throws Exception {
        // With disableSearchButton_US true, the filter button goes GONE after Start. The country
        // code is set to fr for that step and back to en after it.
        publish("{\"disableSearchButton_US\":\"true\"}");
        MainActivity us = AppHarness.launch();
        MainActivity.getDataObserver().updateCountryCode("fr");
        press(us, "startButton");
        View filter = field(us, "filterButton");
        assertTrue(waitUntil(() -> filter.getVisibility() == View.GONE, true));
        MainActivity.getDataObserver().updateCountryCode("en");

        // Clearing the settings drops the kept login, so the next Start registers afresh while the
        // chat server reports DE. The filter button then stays VISIBLE.
        us.getSharedPreferences("settings", 0).edit().clear().commit();
        servers.chat.country = "DE";
        MainActivity de = loggedIn();
        assertEquals(View.VISIBLE, AppHarness.<View>field(de, "filterButton").getVisibility());
    }

    @Test
    public void certainChanceForOwnCountrySearchesOwnCountry() throws Exception {
        // With chanceCountriesList_US at 1.0, a partner registered as DE stays unmatched with a
        // user registered as US, over a second of real time plus a looper idle. A second partner,
        // registered while the server still reports US, does connect.
        publish("{\"chanceCountriesList_US\":\"1.0\"}");
        servers.chat.country = "DE";
        partner = new PartnerClient(servers.chat.url(), "de", false, null);
        partner.start();
        servers.chat.country = "US";
        MainActivity main = loggedIn();
        Thread.sleep(1000);
        AppHarness.idle(100);
        assertFalse(partner.connected);

        PartnerClient countryman = new PartnerClient(servers.chat.url(), "en", false, null);
        countryman.start();
        assertTrue(waitUntil(() -> countryman.connected, true));
        countryman.stop();
    }

    @Test
    public void countryWithoutTranslationHidesTranslateSwitch() throws Exception {
        // With GB and US listed in countriesWithoutTranslate, the settings grid's adapter holds a
        // single entry.
        publish("{\"countriesWithoutTranslate\":\"GB,US\"}");
        MainActivity main = loggedIn();
        press(main, "settingsButton");
        SettingsActivity settings = AppHarness.follow(main, SettingsActivity.class).get();
        assertEquals(1, AppHarness.<GridView>field(settings, "settingsListView").getAdapter().getCount());
    }

    @Test
    public void pushTokenServiceIsStartedAndReceivesToken() throws Exception {
        // Launching starts FirebaseInstanceIDService2, and the package manager resolves the
        // instance-id action to that service. Running the service's start command logs a message
        // containing "token" under the tag logapp1firebase.
        MainActivity main = AppHarness.launch();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FirebaseInstanceIDService2.class.getName(), started.getComponent().getClassName());
        assertEquals(FirebaseInstanceIDService2.class.getName(),
                main.getPackageManager().resolveService(new Intent(FirebaseInstanceIdService.ACTION).setPackage(main.getPackageName()), 0).serviceInfo.name);
        Robolectric.buildService(FirebaseInstanceIDService2.class, started).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("logapp1firebase").get(0).msg.contains("token"));
    }

    @Test
    public void voiceCallVolumeReachesPartnerAudio() throws Exception {
        MainActivity main = connectedMain("en", false);
        AudioManager audio = (AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
        AudioTrack track = field(main, "remoteAudioTrack");
        // The voice-call stream is set to 0 and then to its maximum. Each change is followed by
        // notifyChange on the system settings URI and a short idle, and the remote track's volume
        // follows as 0 and then 10.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
        main.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        AppHarness.idle(10);
        assertEquals(0, track.getVolume(), 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        main.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        AppHarness.idle(10);
        assertEquals(10, track.getVolume(), 0.001);
    }

    @Test
    public void chatWorksWhenBadWordsCannotBeFetched() throws Exception {
        // The HTTP server is stopped before connecting, so the bad-word list cannot be fetched,
        // yet the message still reaches the partner.
        servers.http.stop();
        MainActivity main = connectedMain("en", false);
        AppHarness.<EditText>field(main, "inputText").setText("darn");
        press(main, "sendButton");
        assertTrue(waitUntil(() -> partner.received.toString().contains("darn"), true));
    }

    @Test
    public void messageWithBadWordStaysUnsent() throws Exception {
        // With darn in the list, "oh Darn it" is held back despite the capital letter, and the
        // sys_bad_word row is left as the last one. A clean message sent afterwards still goes
        // through.
        servers.http.badWords.add("darn");
        MainActivity main = connectedMain("en", false);
        AppHarness.<EditText>field(main, "inputText").setText("oh Darn it");
        press(main, "sendButton");
        assertEquals(main.getString(R.string.sys_bad_word), lastRow(main));
        AppHarness.<EditText>field(main, "inputText").setText("hello");
        press(main, "sendButton");
        assertTrue(waitUntil(() -> partner.received.toString().contains("hello"), true));
        assertFalse(partner.received.toString().contains("darn"));
    }
}
