/*
 * Shows a full-screen grid of countries from FilterCountriesAndRemoteConfig beneath a header with
 * a back button. onCreate builds the root layout, list, header and sizes in a fixed order.
 * onConfigurationChanged reapplies the locale, reads the screen metrics again and rebuilds the
 * grid's adapter on the existing views. Tapping a country saves it as the default selection and
 * returns its countryCode and emojiFileName with RESULT_OK before finishing. The header back
 * button, the home menu item and the back key all finish without setting a result.
 */
package com.dortador.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dortador.android.adapters.CountryListAdapter;
import com.dortador.android.layouts.HeaderFrameLayout;
import com.evvorix.CountryInfo;
import com.evvorix.FilterCountriesAndRemoteConfig;
import com.evvorix.UserInfo;

import java.util.ArrayList;
import java.util.Locale;

import static com.Constants.DIVIDER_COLOR;
import static com.Constants.HEADER_HEIGHT;
import static com.Constants.TAP_COUNTRY_HL_COLOR;
import static com.dortador.android.MainActivity.isTablet;

public class CountryListActivity extends AppCompatActivity {

    /**
     * Keeps a reference to this activity so the nested click listener can call finish on it.
     */
    private Activity act;

    /**
     * Full display size in pixels, taken from the window manager in resetVisualConfig and taken
     * again on every configuration change.
     */
    private int width;
    private int height;

    private FrameLayout linLayout;
    private HeaderFrameLayout headerLayout;
    private FrameLayout.LayoutParams headerLayoutParam;
    private GridView countryListView;
    private ArrayList<CountryInfo> filterCountries;

    private int headerFadeHeight = 0;
    private Typeface robotoMedium;

    private FrameLayout.LayoutParams linLayoutParamBackground;
    private FrameLayout.LayoutParams countryListParam;

    private CountryListAdapter listAdapter;

    private selectedCountry selectedCountryCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;

        // Order matters. Metrics and headerFadeHeight must exist before the layout params are
        // sized, linLayout must exist before the list and header are added, and updateView needs
        // the params, the header and filterCountries.
        resetVisualConfig();
        createBackground();
        loadCountries();
        createUI();
        createHeader();
        updateView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The locale is applied before the metrics and views are refreshed, so the rebuilt adapter
        // uses the updated resources. The views themselves are reused, not recreated.
        updateLocale();
        resetVisualConfig();
        updateView();
    }

    /**
     * Builds a Locale from UserInfo's translateFrom code, makes it the process default, and writes
     * it into the base context's resource configuration.
     */
    private void updateLocale(){
        Locale myLocale = new Locale(UserInfo.getSharedInstance().translateFrom);
        Locale.setDefault(myLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Updates the LayoutParams objects already attached to the root, list and header, rather than
     * replacing them.
     */
    private void updateView(){
        Log.d("logapp", "onConfigurationChanged from CountryListActivity "+width);
        linLayoutParamBackground.width = width;
        linLayoutParamBackground.height = height;

        countryListParam.width = linLayoutParamBackground.width;
        // HEADER_HEIGHT is read live from Constants, so it reflects whether convertDpToPxs has run.
        // The list overlaps the header by headerFadeHeight. For example, with height 1920, header
        // 153 and headerFadeHeight 9, the list is 1776 tall with its top at 144.
        countryListParam.height = linLayoutParamBackground.height-HEADER_HEIGHT+headerFadeHeight;
        countryListParam.leftMargin = 0;
        countryListParam.topMargin = HEADER_HEIGHT-headerFadeHeight;

        headerLayoutParam.width = width;
        headerLayoutParam.height = HEADER_HEIGHT;

        headerLayout.updateView();

        if(listAdapter!=null)
            listAdapter = null;

        // Landscape always shows 2 columns. Portrait shows 2 on tablets and 1 otherwise. Either
        // way a fresh adapter is built over the current filterCountries and bound to the grid.
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
            countryListView.setNumColumns(2);
            listAdapter = new CountryListAdapter(this,filterCountries);
            countryListView.setAdapter(listAdapter);
        }else{
            if(isTablet)
            {
                countryListView.setNumColumns(2);
            }else {
                countryListView.setNumColumns(1);
            }
            listAdapter = new CountryListAdapter(this,filterCountries);
            countryListView.setAdapter(listAdapter);
        }
        // The orientation is passed to the adapter after it is bound, and is then followed by a
        // data refresh.
        listAdapter.setOrienation(getResources().getConfiguration().orientation);
        listAdapter.notifyDataSetChanged();

    }

    /**
     * Same rounding as Constants.px, using this activity's resources.
     */
    public int px(float dps)
    {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dps * density);
    }


    private void createUI(){

        countryListView = new GridView(this);
        countryListView.setVerticalSpacing(px(1));
        countryListView.setHorizontalSpacing(px(1));
        countryListView.setBackgroundColor(DIVIDER_COLOR);
        countryListParam = new FrameLayout.LayoutParams(0,0);

        // The click listener is attached only after a 405 ms delay on the main thread, so taps
        // made before then do nothing.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Highlights the tapped cell before the activity closes.
                                view.setBackgroundColor(TAP_COUNTRY_HL_COLOR);
                                Intent returnIntent = new Intent();
                                // Both extras come from the list the grid was showing at the
                                // tapped position, read before filterCountries is replaced below.
                                returnIntent.putExtra("countryCode",filterCountries.get(position).countryCode);
                                returnIntent.putExtra("emojiFileName",filterCountries.get(position).emojiFileName);
                                FilterCountriesAndRemoteConfig.setDefaultSelectedCountryByCode(filterCountries.get(position).countryCode);
                                filterCountries = FilterCountriesAndRemoteConfig.getCountries();
                                listAdapter.notifyDataSetChanged();
                                // setResult is called before finish so the caller receives the
                                // country code and emoji file name.
                                setResult(RESULT_OK,returnIntent);
                                act.finish();
                                overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out);
                            }
                        });

                    }
                });
            }}, 405);

        countryListView.setLayoutParams(countryListParam);
        linLayout.addView(countryListView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The toolbar's home item behaves the same as the back key.
        if (id == android.R.id.home) {
            backAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run before updateView, which builds the adapter from filterCountries, and before any
     * tap, which indexes into it.
     */
    private void loadCountries(){

        filterCountries = FilterCountriesAndRemoteConfig.getCountries();

    }

    /**
     * setResult is never called on this path, so the caller gets RESULT_CANCELED. The slide
     * animation is applied after finish.
     */
    private void backAction(){
        finish();
        overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out);
    }

    @Override
    public void onBackPressed(){

        backAction();

    }

    private void resetVisualConfig(){
        // headerFadeHeight holds 3 dp in pixels, for example 9 at density 3.
        headerFadeHeight = px(3);
        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        // Hides the keyboard, sets full screen and keeps the screen on. These flags are added
        // again on each configuration change.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        height = metrics.heightPixels;
        width = metrics.widthPixels;

    }

    private void createBackground(){

        // The root frame is focusable in touch mode and takes the display size as its initial
        // layout params.
        linLayout = new FrameLayout(this);
        linLayout.setFocusableInTouchMode(true);
        linLayoutParamBackground = new FrameLayout.LayoutParams(width, height);
        setContentView(linLayout, linLayoutParamBackground);
        linLayout.setFocusable(true);


    }

    private void createHeader(){

        // The header's title comes from R.string.country, and its back button leads to the same
        // backAction as the back key.
        headerLayout = new HeaderFrameLayout(this, getString(R.string.country), new HeaderFrameLayout.HeaderInterface() {
            @Override
            public void backButtonTapped() {
                backAction();
            }
        });
        // HEADER_HEIGHT is read at creation time, and updateView sets it again on each refresh.
        headerLayoutParam = new FrameLayout.LayoutParams(width, HEADER_HEIGHT);
        linLayout.addView(headerLayout,headerLayoutParam);

    }

    /**
     * Single-method callback carrying a selected country code.
     */
    interface selectedCountry {
        public void countrySelected(String countryCode);
    };

}
