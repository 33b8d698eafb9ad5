/*
 * Shows a settings screen built entirely in code: a full-screen white FrameLayout that holds a
 * grid of setting rows, with a header drawn on top. onCreate reads the display size, builds the
 * background, grid and header, then sizes them all in updateView. onResume and configuration
 * changes refill the shared settingItems list through updateLang, which adds a language row and,
 * unless UserInfo disables translation, a translate row. Tapping the language row opens
 * LangActivity, and the adapter's translate toggle is passed on to MainActivity's data observer,
 * which this screen joins in onCreate and leaves in onDestroy.
 */
package com.dortador.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.Constants;
import com.dortador.android.adapters.SettingsListAdapter;
import com.dortador.android.layouts.HeaderFrameLayout;
import com.evvorix.LocaleInfo;
import com.evvorix.SettingInfo;
import com.evvorix.UserInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer only so it can register with MainActivity's data observer; update ignores
 * every notification.
 */
public class SettingsActivity extends AppCompatActivity implements Observer {

    private Typeface robotoMedium;
    /**
     * height and width hold the display size in pixels, read in resetVisualConfig, and size the
     * background, the header and the grid.
     */
    private int height;
    private int width;
    /**
     * Rows shown in the grid; the adapter and the item click listener both index into this list,
     * so a grid position maps straight to an entry.
     */
    private ArrayList<SettingInfo> settingItems;
    private Activity act;

    private FrameLayout.LayoutParams linLayoutParamBackground;
    private FrameLayout linLayout;
    private FrameLayout.LayoutParams headerLayoutParam;
    private HeaderFrameLayout headerLayout;
    private FrameLayout.LayoutParams settingsListParam;
    private GridView settingsListView;
    private SettingsListAdapter listAdapter;
    private int headerFadeHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        act = this;
        MainActivity.getDataObserver().addObserver(this);

        // Order matters: resetVisualConfig must run first because width and height size the
        // background, and the background must exist before createUI and createHeader add views to
        // it.
        this.resetVisualConfig();

        this.createBackground();

        this.createUI();

        // The header is added after the grid, so the FrameLayout draws it over the strip where the
        // grid overlaps it.
        this.createHeader();

        // updateView runs last because it needs the grid params, the grid and the header to exist.
        this.updateView();
    }

    /**
     * Refills the rows each time the screen becomes visible, so the language row shows the name
     * that matches the current string resources.
     */
    protected void onResume() {
        super.onResume();
        updateLang();
    }

    @Override
    protected void onDestroy() {
        // Drops the observer added in onCreate, so the shared observer no longer holds this screen.
        MainActivity.getDataObserver().deleteObserver(this);
        super.onDestroy();
    }

    private void updateLang() {
        // During onCreate, resetVisualConfig calls this before the header exists, so nothing is
        // added then and the rows first appear in onResume.
        if (this.headerLayout != null) {
            // Clearing first keeps repeated calls from adding the same rows twice.
            settingItems.clear();
            headerLayout.title.setText(R.string.Settings);
            listAdapter.notifyDataSetChanged();

            SettingInfo langInfo = new SettingInfo();
            langInfo.resID = R.drawable.icon_language;
            // SETTING_TYPE.LANG marks the language row; it is the only type the item click listener
            // handles.
            langInfo.settingType = Constants.SETTING_TYPE.LANG;

            Locale current;
            // On API 24 and up the primary locale comes from the locale list; older versions read
            // the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                current = getResources().getConfiguration().getLocales().get(0);
            } else {
                current = getResources().getConfiguration().locale;
            }

            ArrayList<LocaleInfo> localeInfoList = new ArrayList<>();
            ArrayList<LocaleInfo> locales = new ArrayList<>();
            locales.add(new LocaleInfo("en", "English"));
            locales.add(new LocaleInfo("ar", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629"));
            locales.add(new LocaleInfo("de", "Deutsch"));
            locales.add(new LocaleInfo("es", "Español"));
            locales.add(new LocaleInfo("fr", "Français"));
            locales.add(new LocaleInfo("hi", "\u0939\u093f\u0928\u094d\u0926\u0940"));
            locales.add(new LocaleInfo("it", "Italiano"));
            locales.add(new LocaleInfo("ja", "\u65e5\u672c\u8a9e"));
            locales.add(new LocaleInfo("nl", "Nederlands"));
            locales.add(new LocaleInfo("pl", "Polski"));
            locales.add(new LocaleInfo("pt", "Português"));
            locales.add(new LocaleInfo("ru", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"));
            locales.add(new LocaleInfo("tr", "Türkçe"));
            locales.add(new LocaleInfo("zh", "中文"));
            locales.add(new LocaleInfo("sk", "Slovenský"));
            locales.add(new LocaleInfo("ms", "Bahasa Melayu"));
            locales.add(new LocaleInfo("fi", "Suomi"));
            locales.add(new LocaleInfo("in", "Indonesia"));
            locales.add(new LocaleInfo("id", "Indonesia"));
            locales.add(new LocaleInfo("th", "ไทย"));
            locales.add(new LocaleInfo("da", "Dansk"));
            locales.add(new LocaleInfo("nb", "Norsk"));
            locales.add(new LocaleInfo("hu", "Magyar"));
            locales.add(new LocaleInfo("cs", "Čeština"));
            locales.add(new LocaleInfo("vi", "Tiếng Việt"));
            locales.add(new LocaleInfo("iw", "עברית"));
            locales.add(new LocaleInfo("he", "עברית"));
            locales.add(new LocaleInfo("ro", "Română"));
            locales.add(new LocaleInfo("ko", "한국어"));
            locales.add(new LocaleInfo("sv", "Svenska"));
            locales.add(new LocaleInfo("uk", "Українська"));

            try {
                int langCount = locales.size();
                current.getLanguage();

                // The selected language is the lang string resource for the current configuration,
                // matched against each code; for example a value of "de" gives "Deutsch", while no
                // match or an exception leaves English, the first entry.
                String userLang = this.getString(R.string.lang);

                langInfo.messageText = locales.get(0).displayName;

                for (int i = 0; i < langCount; i++) {
                    if (userLang.equals(locales.get(i).code)) {
                        langInfo.messageText = locales.get(i).displayName;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                langInfo.messageText = locales.get(0).displayName;
            }

            SettingInfo translateInfo = new SettingInfo();
            translateInfo.resID = R.drawable.icon_translation;
            translateInfo.settingType = Constants.SETTING_TYPE.TRANS;
            translateInfo.messageText = this.getString(R.string.Translate_messages);

            settingItems.add(langInfo);

            // The translate row is added only when disableTrans is false, so the list holds one or
            // two rows.
            if (!UserInfo.getSharedInstance().disableTrans) {
                settingItems.add(translateInfo);
            }

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // updateLocale runs first so updateLang reads strings in the new locale; resetVisualConfig
        // then rereads the display size, which changes on rotation, and swaps in a fresh
        // settingItems that its own updateLang call refills; updateView finally builds a new
        // adapter on that list.
        this.updateLocale();
        this.updateLang();
        this.resetVisualConfig();
        this.updateView();
    }

    private void updateLocale() {
        // The locale named by UserInfo's translateFrom becomes both the default locale and the
        // configuration locale applied to the base context's resources.
        Locale myLocale = new Locale(UserInfo.getSharedInstance().translateFrom);
        Locale defaultLocalle = new Locale("en");
        Locale.setDefault(myLocale);

        Configuration config = getBaseContext().getResources().getConfiguration();
        // Layout direction is taken from the English locale, so it stays left-to-right whichever
        // language is chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLayoutDirection(defaultLocalle);
        config.locale = myLocale;

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void logAndToast(String text) {
        Log.d("logapp1", text);
    }

    @Override
    public void update(Observable o, Object resultData) {

    }

    /**
     * Returns the label string resource, or, when labelRes is 0, the non-localized label from the
     * application info.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private void updateView() {
        // Each call builds a new adapter on the current settingItems, so the grid always reads the
        // list most recently created by resetVisualConfig.
        if (listAdapter != null) {
            listAdapter = null;
        }

        // Landscape always uses two columns; portrait uses two on tablets and one otherwise.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            settingsListView.setNumColumns(2);
            this.listAdapter = new SettingsListAdapter(this, settingItems);
            settingsListView.setAdapter(listAdapter);

        } else {
            if (MainActivity.isTablet) {
                settingsListView.setNumColumns(2);
            } else {
                settingsListView.setNumColumns(1);
            }
            this.listAdapter = new SettingsListAdapter(this, settingItems);
            settingsListView.setAdapter(listAdapter);

        }
        // The adapter reports the translate toggle through this callback, which passes the new
        // state to the shared data observer.
        listAdapter.setListAdapterInterface(new SettingsListAdapter.listAdapterInterface() {
            @Override
            public void toogleTranslateMessage(boolean enable) {
                MainActivity.getDataObserver().updateToogleTransMess(enable);
            }
        });
        listAdapter.setOrienation(this.getResources().getConfiguration().orientation);
        listAdapter.notifyDataSetChanged();

        settingsListParam.width = width;
        // The list overlaps the header by headerFadeHeight but still ends at the screen bottom. For
        // example, with density 2.0, headerFadeHeight = 6, so the top is HEADER_HEIGHT - 6 and the
        // height is height - HEADER_HEIGHT + 6.
        settingsListParam.height = height - Constants.HEADER_HEIGHT + headerFadeHeight;
        settingsListParam.leftMargin = 0;
        settingsListParam.topMargin = Constants.HEADER_HEIGHT - headerFadeHeight;

        // The background and header are resized to the current display width; the header height
        // stays at HEADER_HEIGHT.
        linLayoutParamBackground.height = height;
        linLayoutParamBackground.width = width;

        headerLayoutParam.width = width;
        headerLayoutParam.height = Constants.HEADER_HEIGHT;
        headerLayout.updateView();
    }

    /**
     * Converts dp to pixels by the screen density, rounded to the nearest integer; for example at
     * density 1.5, px(1f) = round(1.5) = 2.
     */
    public int px(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void createUI() {
        settingsListView = new GridView(this);
        settingsListView.setVerticalSpacing(px(1f));
        settingsListView.setHorizontalSpacing(px(1f));
        // The DIVIDER_COLOR background shows through the 1dp spacing between cells, drawing the
        // divider lines.
        settingsListView.setBackgroundColor(Constants.DIVIDER_COLOR);

        // Starts at zero size; updateView sets the real width, height and margins.
        settingsListParam = new FrameLayout.LayoutParams(0, 0);

        // The item click listener is attached 405 ms after createUI runs, so taps on rows before
        // then do nothing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if (settingItems.get(position).settingType == Constants.SETTING_TYPE.LANG) {
                                    pushLangActivity();
                                }
                            }
                        });

                    }
                });
            }
        }, 405);


        settingsListView.setLayoutParams(settingsListParam);
        linLayout.addView(settingsListView);

    }

    /**
     * Opens LangActivity for a result with ANOTHER_CODE and plays the slide-from-left transition.
     */
    private void pushLangActivity() {
        Intent i = new Intent(this, LangActivity.class);
        startActivityForResult(i, Constants.ANOTHER_CODE);
        overridePendingTransition(R.anim.slide_from_left_in, R.anim.slide_from_left_out);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.backAction();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shared by the toolbar home button, the Back key and the header's back button; it finishes
     * the screen and plays the slide-from-right transition.
     */
    private void backAction() {
        finish();
        overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out);
    }

    @Override
    public void onBackPressed() {
        this.backAction();
    }

    /**
     * Sets the window to fullscreen with the screen kept on and the soft keyboard hidden, then
     * reads the display size in pixels.
     */
    private void resetVisualConfig() {

        // headerFadeHeight holds 3dp in pixels.
        headerFadeHeight = px(3f);
        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics dmetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dmetrics);
        height = dmetrics.heightPixels;
        width = dmetrics.widthPixels;

        // A new list replaces any earlier one, so an adapter built before still holds the old list
        // until updateView makes a new one.
        settingItems = new ArrayList<SettingInfo>();
        this.updateLang();
    }

    private void createBackground() {
        linLayout = new FrameLayout(this);
        linLayout.setBackgroundColor(Color.WHITE);
        linLayout.setFocusableInTouchMode(true);
        // The background params start at the display size and are reset in updateView after a
        // configuration change.
        linLayoutParamBackground = new FrameLayout.LayoutParams(width, height);

        setContentView(linLayout, linLayoutParamBackground);
        linLayout.setFocusable(true);
    }

    private void createHeader() {
        headerLayout = new HeaderFrameLayout(this, this.getString(R.string.Settings), new HeaderFrameLayout.HeaderInterface() {
            @Override
            public void backButtonTapped() {
                backAction();
            }
        });
        // The header spans the full width at the fixed HEADER_HEIGHT, the same height the grid's
        // top margin is measured from.
        headerLayoutParam = new FrameLayout.LayoutParams(width, Constants.HEADER_HEIGHT);
        linLayout.addView(headerLayout, headerLayoutParam);
    }
}
