/*
 * Shows a full-screen language picker: a header with a back control above a grid of language
 * names, with the current language marked. onCreate must call resetVisualConfig before the create
 * methods, because it fills the screen size and the locale list they use. updateView must come
 * last, because it sizes the layout params the create methods made and attaches the adapter.
 * Tapping a language makes it the default locale and resource configuration, passes its code to
 * the shared data observer, returns RESULT_OK and closes with a slide. A configuration change
 * reapplies the user's translateFrom locale, rebuilds the list and redoes the sizing.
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
import com.dortador.android.adapters.LangListAdapter;
import com.dortador.android.layouts.HeaderFrameLayout;
import com.evvorix.LocaleInfo;
import com.evvorix.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered with the shared data observer from onCreate to onDestroy; its notifications leave the
 * screen unchanged.
 */
public class LangActivity extends AppCompatActivity implements Observer {

    /**
     * This activity itself, so the delayed runnables can call runOnUiThread and finish on it.
     */
    private Activity act;
    private Typeface robotoMedium;

    private FrameLayout linLayout;
    private FrameLayout.LayoutParams linLayoutParamBackground;

    /**
     * Screen size in pixels from the default display, refreshed by resetVisualConfig and copied
     * into the layout params by updateView.
     */
    private int width;
    private int height;

    private HeaderFrameLayout headerLayout;
    private FrameLayout.LayoutParams headerLayoutParam;

    /**
     * Pixel overlap between the header's bottom edge and the top of the list.
     */
    private int headerFadeHeight;

    private FrameLayout.LayoutParams settingsListParam;
    private GridView settingsListView;

    /**
     * Rebuilt from scratch on each resetVisualConfig, so its order and selected flags follow the
     * locale current at that moment; the click handler reads this field, so it indexes whichever
     * list the latest adapter was built from.
     */
    private ArrayList<LocaleInfo> localeItems;

    private LangListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerFadeHeight = 0;
        act = this;

        // Registration happens before any view work, matching the deleteObserver call in
        // onDestroy.
        MainActivity.getDataObserver().addObserver(this);

        resetVisualConfig();
        createBackground();
        createUI();
        createHeader();
        updateView();
    }

    @Override
    protected void onDestroy() {
        // Drops the observer added in onCreate, so the shared observer no longer holds this screen.
        MainActivity.getDataObserver().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Notifications are accepted but change nothing on this screen.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Runs when the activity handles a configuration change itself, so the existing views are kept
     * and only refilled and resized. updateLocale runs first, and resetVisualConfig then reads the
     * configuration's locale to mark the selected item.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLocale();

        resetVisualConfig();

        updateView();

    }

    /**
     * Sets the default locale and the base context's resource configuration to the user's
     * translateFrom language.
     */
    private void updateLocale() {
        Locale locale = new Locale(UserInfo.getSharedInstance().translateFrom);
        Locale localeEng = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        // From API 17 the layout direction is taken from English, so it stays left-to-right even
        // when the chosen language, such as Arabic, is right-to-left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(localeEng);
        }
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Writes to the debug log under the logapp1 tag; nothing is shown on screen.
     */
    private void logAndToast(String msg) {
        Log.d("logapp1", msg);
    }

    /**
     * Returns the app label: the string resource when labelRes is non-zero, otherwise the plain
     * nonLocalizedLabel.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }


    /**
     * Copies the current screen size into every layout param and rebuilds the adapter, so the grid
     * reflects both the new dimensions and the list that resetVisualConfig just rebuilt.
     */
    private void updateView() {

        linLayoutParamBackground.width = width;
        linLayoutParamBackground.height = height;

        headerLayoutParam.width = width;
        headerLayoutParam.height = Constants.HEADER_HEIGHT;
        headerLayout.updateView();

        settingsListParam.width =  width;
        // The list starts headerFadeHeight (3dp) above the header's bottom edge and grows by the
        // same amount, so it still reaches the screen bottom. For example, header 100px at density
        // 2 gives headerFadeHeight 6, topMargin 94 and height screen height minus 94.
        settingsListParam.height = height - Constants.HEADER_HEIGHT +headerFadeHeight;
        settingsListParam.leftMargin = 0;
        settingsListParam.topMargin = Constants.HEADER_HEIGHT-headerFadeHeight;

        // Columns: two in landscape, two in portrait on tablets, otherwise one. For example, a
        // phone held upright gets a single column.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            settingsListView.setNumColumns(2);
            listAdapter = new LangListAdapter(this, (ArrayList<LocaleInfo>) localeItems);
            settingsListView.setAdapter(listAdapter);

        } else {
            if (MainActivity.isTablet)
                settingsListView.setNumColumns(2);
            else {
                settingsListView.setNumColumns(1);
            }
            listAdapter = new LangListAdapter(this, (ArrayList<LocaleInfo>) localeItems);
            settingsListView.setAdapter(listAdapter);
        }

        // The adapter learns the orientation after it is attached, and notifyDataSetChanged then
        // redraws the rows with that value.
        listAdapter.setOrienation(getResources().getConfiguration().orientation);

        listAdapter.notifyDataSetChanged();

    }

    /**
     * Converts dp to whole pixels using the display density, rounding to the nearest pixel; for
     * example 3dp at density 2.625 is 7.875, which rounds to 8.
     */
    public int px(float dp) {
        float scale = this.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    private void createUI() {

        settingsListView = new GridView(this);
        // The grid's DIVIDER_COLOR background shows through the 1dp gaps between cells, so the
        // gaps appear as divider lines.
        settingsListView.setVerticalSpacing(px(1));
        settingsListView.setHorizontalSpacing(px(1));

        settingsListView.setBackgroundColor(Constants.DIVIDER_COLOR);

        // Created at zero size; updateView gives it its real size and margins during onCreate.
        settingsListParam = new FrameLayout.LayoutParams(0, 0);

        // The item click listener is only attached after 405 ms, so a tap in that first moment
        // after the screen opens does nothing.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Sequence: highlight the tapped cell, apply the code as the
                                // default locale and base resource configuration, then pass it to
                                // the shared observer. If any of this throws, the remaining steps
                                // in the try, including updateCountryCode, are skipped. The screen
                                // still closes with RESULT_OK and an empty intent.
                                view.setBackgroundColor(Constants.TAP_COUNTRY_HL_COLOR);
                                Intent returnIntent = new Intent();
                                // position indexes localeItems directly, the same list the current
                                // adapter was built from.
                                String language = localeItems.get(position).code;
                                try {
                                    Locale locale = new Locale(language);
                                    Locale.setDefault(locale);
                                    Configuration config = getBaseContext().getResources().getConfiguration();
                                    config.locale = locale;
                                    getBaseContext().getResources().updateConfiguration(config,
                                            getBaseContext().getResources().getDisplayMetrics());

                                    MainActivity.getDataObserver().updateCountryCode(language);
                                } catch (Exception e) {
                                }

                                listAdapter.notifyDataSetChanged();
                                setResult(RESULT_OK, returnIntent);
                                act.finish();
                                overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out);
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
     * Applies a brand-new Configuration whose only field set here is the locale; passing null
     * metrics leaves the display metrics unchanged.
     */
    public static void updateLanguage(Context ctx, String lang)
    {
        Configuration cfg = new Configuration();
        cfg.locale = new Locale(lang);
        ctx.getResources().updateConfiguration(cfg, null);
    }

    /**
     * The toolbar home item takes the same exit as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id==android.R.id.home) {
            backAction();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * overridePendingTransition is called right after finish so the slide animation replaces the
     * default closing transition.
     */
    private void backAction() {
        finish();
        overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out);
    }

    @Override
    public void onBackPressed() {
        backAction();

    }

    /**
     * Recomputes everything that depends on the window, display or locale: keyboard kept hidden,
     * fullscreen, screen kept on, the display's pixel size, and the sorted locale list.
     */
    private void resetVisualConfig() {

        // headerFadeHeight is 3dp; onCreate sets it to 0 first and it is replaced here.
        headerFadeHeight = px(3);

        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics displayDim = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayDim);
        height = displayDim.heightPixels;
        width = displayDim.widthPixels;

        // From API 24 the first entry of the configuration's locale list is used; older versions
        // only have the single locale field.
        Locale current = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = getResources().getConfiguration().getLocales().get(0);
        } else {
            current = getResources().getConfiguration().locale;
        }

        localeItems = new ArrayList<>();

        localeItems.add(new LocaleInfo("en", "English"));
        localeItems.add(new LocaleInfo("ar", "العربية"));
        localeItems.add(new LocaleInfo("de", "Deutsch"));
        localeItems.add(new LocaleInfo("es", "Español"));
        localeItems.add(new LocaleInfo("fr", "Français"));
        localeItems.add(new LocaleInfo("hi", "हिन्दी"));
        localeItems.add(new LocaleInfo("it", "Italiano"));
        localeItems.add(new LocaleInfo("ja", "日本語"));
        localeItems.add(new LocaleInfo("nl", "Nederlands"));
        localeItems.add(new LocaleInfo("pl", "Polski"));
        localeItems.add(new LocaleInfo("pt", "Português"));
        localeItems.add(new LocaleInfo("ru", "Русский"));
        localeItems.add(new LocaleInfo("tr", "Türkçe"));
        localeItems.add(new LocaleInfo("zh", "中文"));

        localeItems.add(new LocaleInfo("sk", "Slovenský"));
        localeItems.add(new LocaleInfo("ms", "Bahasa Melayu"));
        localeItems.add(new LocaleInfo("fi", "Suomi"));
        // Java's Locale can report Indonesian and Hebrew with the legacy codes in and iw, so both
        // the legacy and the current code are listed and either form matches.
        localeItems.add(new LocaleInfo("in", "Indonesia"));
        localeItems.add(new LocaleInfo("id", "Indonesia"));
        localeItems.add(new LocaleInfo("th", "ไทย"));
        localeItems.add(new LocaleInfo("da", "Dansk"));
        localeItems.add(new LocaleInfo("nb", "Norsk"));
        localeItems.add(new LocaleInfo("hu", "Magyar"));
        localeItems.add(new LocaleInfo("cs", "Čeština"));
        localeItems.add(new LocaleInfo("vi", "Tiếng Việt"));
        localeItems.add(new LocaleInfo("iw", "עברית"));
        localeItems.add(new LocaleInfo("he", "עברית"));
        localeItems.add(new LocaleInfo("ro", "Română"));
        localeItems.add(new LocaleInfo("ko", "한국어"));
        localeItems.add(new LocaleInfo("sv", "Svenska"));
        localeItems.add(new LocaleInfo("uk", "Українська"));

        // Each code appears once in the list, so at most one item is marked. If the current
        // language is not listed, none is marked.
        for (int i=0; i<localeItems.size(); i++) {
            LocaleInfo localeItem = localeItems.get(i);
            if (localeItem.code.equals(current.getLanguage())) {
                localeItem.selected = true;
            }
        }

        // Sorting happens after marking, so the selected flag moves with its item. The comparison
        // goes by character code ignoring case, so a name starting outside plain Latin letters,
        // such as Čeština or 日本語, comes after every name that starts with A to Z. Duplicate names,
        // such as the two Indonesia entries, end up next to each other.
        Collections.sort(localeItems, new Comparator<LocaleInfo>() {
            @Override
            public int compare(LocaleInfo lhs, LocaleInfo rhs) {
                return lhs.displayName.compareToIgnoreCase(rhs.displayName);
            }
        });

    }

    /**
     * The white root FrameLayout is set as the content view at screen size. The list and then the
     * header are added into it, so the header draws on top of the list's overlapping top strip.
     */
    private void createBackground() {

        linLayout = new FrameLayout(this);
        linLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        linLayout.setFocusableInTouchMode(true);

        linLayoutParamBackground = new FrameLayout.LayoutParams(width,
                height);
        this.setContentView(linLayout, linLayoutParamBackground);

        linLayout.setFocusable(true);

    }

    /**
     * The title is the Select_your_language string as resolved when the header is created, and the
     * header's back control runs backAction.
     */
    private void createHeader() {

        headerLayout = new HeaderFrameLayout(this,getString(R.string.Select_your_language),
                new HeaderFrameLayout.HeaderInterface() {
                    @Override
                    public void backButtonTapped() {
                        backAction();
                    }
                });
        headerLayoutParam = new FrameLayout.LayoutParams( width,
                Constants.HEADER_HEIGHT);
        linLayout.addView(headerLayout, headerLayoutParam);

    }

}
