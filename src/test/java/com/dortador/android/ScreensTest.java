/*
 * Checks MainActivity's screens and the activities it opens (settings, language, country list and
 * rules) through Robolectric controllers and AppHarness helpers. Screens are opened with openFrom,
 * which presses a named control and follows the started activity. Results are handed back to
 * MainActivity by calling onActivityResult by hand. Several tests rely on state that outlives one
 * activity: the settings shared preferences, UserInfo's shared instance and MainActivity's data
 * observer. A language or country change made on one screen is then read from another.
 */
package com.dortador.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Constants;
import com.dortador.android.buttons.UIButton;
import com.evvorix.CountryInfo;
import com.evvorix.FilterCountriesAndRemoteConfig;
import com.evvorix.UserInfo;
import com.syvitra.TextSizeManager;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppHarness.field;
import static standin.AppHarness.follow;
import static standin.AppHarness.idle;
import static standin.AppHarness.press;

public class ScreensTest extends AppTestBase {

    @Test
    public void startOpensMainScreenWithWelcomeRowAndControls() throws Exception {
        MainActivity main = AppHarness.launch();
        String screen = AppHarness.screen(main);
        assertTrue(screen, screen.contains("Start") && screen.contains("Settings") && screen.contains("Rules"));
        assertTrue(screen, screen.contains("No internet connection"));
        assertEquals(Constants.SysMess.WELCOME, main.getMessages().get(0).sysType);
        // The remote video view must already be attached to a parent.
        assertNotNull(main.remoteRender.getParent());
        // SplashActivity is declared noHistory in the manifest and finishes itself once set up, so
        // it does not stay on the back stack.
        int splashFlags = main.getPackageManager().getActivityInfo(new android.content.ComponentName(main, SplashActivity.class), 0).flags;
        assertTrue((splashFlags & android.content.pm.ActivityInfo.FLAG_NO_HISTORY) != 0);
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
    }

    @Test
    public void cameraStartsOnlyOnceItsPermissionIsGranted() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Launch asks for two permissions at once; until they are granted, the local camera view
        // draws no frames.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        idle(100);
        assertEquals(0, AppHarness.<org.webrtc.SurfaceViewRenderer>field(main, "localRender").getFrameCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        // The result arrays are empty, so frames can only start if MainActivity checks the granted
        // permissions itself instead of reading grantResults.
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        idle(100);
        assertTrue(AppHarness.<org.webrtc.SurfaceViewRenderer>field(main, "localRender").getFrameCount() > 0);
    }

    @Test
    public void rotationLaysOutScreenAndPopupAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // This params object is kept from portrait. After rotation its width must be smaller, and
        // the view's current params must carry the same width.
        FrameLayout.LayoutParams video = (FrameLayout.LayoutParams) main.remoteRender.getLayoutParams();
        int portraitWidth = video.width;
        assertTrue(arrowOffCentre(main) <= 1);
        // A report card is opened so that its margin can be compared across the rotation.
        main.addReportAbusePopupWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        View card0 = field(main.getCurrentPopup(), "linLayout");
        int portraitMargin = ((FrameLayout.LayoutParams) card0.getLayoutParams()).leftMargin;
        // "+land" adds landscape to the current qualifiers, and configurationChange makes
        // MainActivity lay itself out again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(video.width < portraitWidth);
        assertEquals(video.width, ((FrameLayout.LayoutParams) main.remoteRender.getLayoutParams()).width);
        View card = field(main.getCurrentPopup(), "linLayout");
        // In landscape the card sits further from the left edge than in portrait.
        assertTrue(((FrameLayout.LayoutParams) card.getLayoutParams()).leftMargin > portraitMargin);
        assertTrue(arrowOffCentre(main) <= 1);
    }

    /** How far, in pixels, the send button's arrow sits across from the button's centre, twice over. */
    private static int arrowOffCentre(MainActivity main) throws Exception {
        idle(100);
        UIButton send = field(main, "sendButton");
        View arrow = field(send, "imageView");
        // Width minus right minus left is twice the gap between the arrow's centre and the
        // button's. Width 100 with the arrow at 40 to 60 gives 0, and at 41 to 61 gives 2, so the
        // callers' limit of 1 allows at most half a pixel.
        return Math.abs(send.getWidth() - arrow.getRight() - arrow.getLeft());
    }

    /**
     * Presses the named control on the main screen and returns a controller for the activity that
     * the press started.
     */
    private static <T extends Activity> ActivityController<T> openFrom(MainActivity main, String control, Class<T> type) throws Exception {
        press(main, control);
        return follow(main, type);
    }

    @Test
    public void countryListShowsAllCountriesAndChoiceReachesFilterButton() throws Exception {
        MainActivity main = AppHarness.launch();
        UIButton filter = field(main, "filterButton");
        Object before = filter.getBackground();
        CountryListActivity list = openFrom(main, "filterButton", CountryListActivity.class).get();
        GridView grid = field(list, "countryListView");
        // Each of the 57 entries must have an emoji drawable, since getIdentifier gives 0 for a
        // missing one.
        assertEquals(57, grid.getAdapter().getCount());
        int germany = -1;
        for (int i = 0; i < 57; i++) {
            CountryInfo ci = (CountryInfo) grid.getAdapter().getItem(i);
            assertNotEquals(0, list.getResources().getIdentifier(ci.emojiFileName, "drawable", list.getPackageName()));
            if (ci.countryCode.equals("DE")) germany = i;
        }
        assertEquals("Germany", ((CountryInfo) grid.getAdapter().getItem(germany)).countryTranslatedName);
        idle(500);
        // The click sets the list's result, and the test passes that result code and intent to
        // onActivityResult itself.
        grid.performItemClick(grid.getAdapter().getView(germany, null, grid), germany, germany);
        Intent result = shadowOf(list).getResultIntent();
        main.onActivityResult(Constants.ListCountryRequestCode, shadowOf(list).getResultCode(), result);
        assertEquals("DE", main.getSelectedCountryCode());
        assertEquals("emoji_1f1e9_1f1ea", result.getStringExtra("emojiFileName"));
        // Choosing a country must change the filter button's background.
        assertNotEquals(before, filter.getBackground());
    }

    @Test
    public void recycledCountryRowsFollowTheOrientationValue() throws Exception {
        GridView grid = field(openFrom(AppHarness.launch(), "filterButton", CountryListActivity.class).get(), "countryListView");
        com.dortador.android.adapters.CountryListAdapter adapter = (com.dortador.android.adapters.CountryListAdapter) grid.getAdapter();
        // A row built for orientation 1 and reused as convertView under orientation 2 must match a
        // row built fresh under 2. The check covers its height and the width and margins of its
        // first four children.
        adapter.setOrienation(1);
        View first = adapter.getView(0, null, grid);
        adapter.getView(1, null, grid);
        adapter.setOrienation(2);
        View recycled = adapter.getView(2, first, grid);
        View fresh = adapter.getView(2, null, grid);
        assertEquals(fresh.getLayoutParams().height, recycled.getLayoutParams().height);
        for (int i = 0; i < 4; i++) {
            FrameLayout.LayoutParams want = (FrameLayout.LayoutParams) ((FrameLayout) fresh).getChildAt(i).getLayoutParams();
            FrameLayout.LayoutParams got = (FrameLayout.LayoutParams) ((FrameLayout) recycled).getChildAt(i).getLayoutParams();
            assertEquals(want.width + "/" + want.leftMargin + "/" + want.topMargin, got.width + "/" + got.leftMargin + "/" + got.topMargin);
        }
    }

    @Test
    public void settingsAndLanguageScreensStopObservingWhenClosed() throws Exception {
        MainActivity main = AppHarness.launch();
        // Settings and language screens each add one observer while open, and destroying them must
        // bring the count back to its starting value.
        int observers = MainActivity.getDataObserver().countObservers();
        ActivityController<SettingsActivity> settings = openFrom(main, "settingsButton", SettingsActivity.class);
        ActivityController<LangActivity> lang = Robolectric.buildActivity(LangActivity.class).setup();
        assertEquals(observers + 2, MainActivity.getDataObserver().countObservers());
        lang.pause().stop().destroy();
        settings.pause().stop().destroy();
        assertEquals(observers, MainActivity.getDataObserver().countObservers());
    }

    @Test
    public void textShrinksUntilItFitsAndReportsItsDipSize() throws Exception {
        RuntimeEnvironment.setQualifiers("xhdpi");
        TextSizeManager.setContext(RuntimeEnvironment.getApplication());
        // Ten text sizes wide and one high, as a one-line label would be.
        TextView text = new TextView(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, heightSpec);
                setMeasuredDimension((int) getTextSize() * 10, (int) getTextSize());
            }
        };
        // The label ends at 30 px, where its width of 10 × 30 = 300 just fits the 300 px box. At
        // xhdpi's density of 2 that is the 15 dip reported in x.
        android.graphics.Point size = TextSizeManager.scaleFitUpText(text, 30, new ViewGroup.LayoutParams(300, 2000), 0, 0);
        assertEquals(30f, text.getTextSize(), 0);
        assertEquals(15, size.x);
    }

    @Test
    public void backFromCountryListChangesNothing() throws Exception {
        MainActivity main = AppHarness.launch();
        CountryListActivity list = openFrom(main, "filterButton", CountryListActivity.class).get();
        // Back finishes the list without a chosen country, so the code stays at ZZ, the value it
        // had before.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        main.onActivityResult(Constants.ListCountryRequestCode, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("ZZ", main.getSelectedCountryCode());
    }

    @Test
    public void languageChoiceReachesSettingsAndMainScreen() throws Exception {
        // Storing DE as countryCode makes Germany the selected country checked further down.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("countryCode", "DE").commit();
        MainActivity main = AppHarness.launch();
        ActivityController<SettingsActivity> settings = openFrom(main, "settingsButton", SettingsActivity.class);
        LangActivity lang = AppHarness.follow(settings.get(), LangActivity.class).get();
        GridView grid = field(lang, "settingsListView");
        idle(500);
        int deutsch = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((com.evvorix.LocaleInfo) grid.getAdapter().getItem(i)).code.equals("de")) deutsch = i;
        }
        // Picking de must reach the shared UserInfo, the app's resources, the main screen's labels
        // and hint, and the country names. After a pause and resume it must also reach the
        // settings list.
        grid.performItemClick(grid.getAdapter().getView(deutsch, null, grid), deutsch, deutsch);
        assertEquals("de", UserInfo.getSharedInstance().translateFrom);
        assertEquals("de", main.getString(R.string.lang));
        String screen = AppHarness.screen(main);
        assertTrue(screen, screen.contains("Starten") && screen.contains("Einstellungen") && screen.contains("Keine Internetverbindung"));
        assertEquals("Nachricht eingeben", AppHarness.<EditText>field(main, "inputText").getHint().toString());
        CountryInfo germany = FilterCountriesAndRemoteConfig.getCountries().stream().filter(c -> c.selected).findFirst().get();
        assertEquals("Deutschland", germany.countryTranslatedName);
        settings.pause().resume();
        GridView rows = field(settings.get(), "settingsListView");
        assertEquals("Deutsch", ((com.evvorix.SettingInfo) rows.getAdapter().getItem(0)).messageText);
        // The choice is also written to the settings preferences under translateFrom.
        assertEquals("de", AppHarness.launch().getSharedPreferences("settings", 0).getString("translateFrom", ""));
        MainActivity.getDataObserver().updateCountryCode("en");
        // The newline makes the check match the label Start alone and not Starten.
        assertTrue(AppHarness.screen(main).contains("Start\n"));
    }

    @Test
    public void translateSwitchIsKeptForNextStart() throws Exception {
        MainActivity main = AppHarness.launch();
        SettingsActivity settings = openFrom(main, "settingsButton", SettingsActivity.class).get();
        GridView rows = field(settings, "settingsListView");
        // Row 1 of the two settings rows holds the translate switch.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        android.widget.CompoundButton toggle = find(row, android.widget.CompoundButton.class);
        // Flipping the switch from its starting state must leave translation on.
        toggle.setChecked(!toggle.isChecked());
        assertTrue(UserInfo.getSharedInstance().isTranslateMessages);
        // A new UserInfo and a new launch act as the next start, and the setting must be read back
        // as on.
        new UserInfo();
        AppHarness.launch();
        assertTrue(UserInfo.getSharedInstance().isTranslateMessages);
    }

    /**
     * Searches depth first, checking the root before its children, and returns the first view of
     * the given type, or null when there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void rulesShowServedTextWithCyrillicAndAppName() throws Exception {
        MainActivity main = AppHarness.launch();
        // Switching to ru makes the served rules Russian. The page must name the app and must be
        // the exact text loaded into the WebView.
        main.getDataObserver().updateCountryCode("ru");
        RulesActivity rules = openFrom(main, "rulesButton", RulesActivity.class).get();
        ProgressBar spinner = field(rules, "spinner");
        // The spinner leaving view marks the page as loaded.
        AppHarness.waitUntil(() -> spinner.getVisibility() != View.VISIBLE, false);
        String page = field(rules, "htmlText");
        assertTrue(page, page.contains("Правила Dortador Chat"));
        assertEquals(page, shadowOf((WebView) field(rules, "htmlTextView")).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void rulesSpinnerStaysWhenServerFails() throws Exception {
        MainActivity main = AppHarness.launch();
        // With the servers stopped the rules do not load: the spinner stays, no rules heading is
        // in the text, and the header keeps its English title.
        servers.stopServers();
        RulesActivity rules = openFrom(main, "rulesButton", RulesActivity.class).get();
        Thread.sleep(1000);
        AppHarness.idle(100);
        assertEquals(View.VISIBLE, AppHarness.<ProgressBar>field(rules, "spinner").getVisibility());
        assertFalse(AppHarness.<String>field(rules, "htmlText").contains("rules</h3>"));
        assertEquals("Chat rules", AppHarness.<com.dortador.android.layouts.HeaderFrameLayout>field(rules, "headerLayout").title.getText().toString());
    }
}
