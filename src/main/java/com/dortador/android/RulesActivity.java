/*
 * Shows the chat rules page: a header, a WebView and a spinner. onCreate builds the views, and
 * loadRules then fetches the rules text for the current language with a Volley GET. On success the
 * text field is stored with {APP_NAME} replaced by the app label, the spinner is hidden, and
 * updateView wraps the text in a styled HTML page and loads it. updateView also runs at creation
 * and on every configuration change, rebuilding the page from the stored text along with the
 * sizes. A failed request is only logged, and the spinner stays visible.
 */
package com.dortador.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.Constants;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dortador.android.layouts.HeaderFrameLayout;
import com.evvorix.UserInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RulesActivity extends AppCompatActivity {

    private Activity act;
    private Typeface robotoMedium;

    private FrameLayout linLayout;
    private FrameLayout.LayoutParams linLayoutParamBackground;

    private int width;
    private int height;

    private HeaderFrameLayout headerLayout;
    private FrameLayout.LayoutParams headerLayoutParam;

    /**
     * htmlText is the full page built by updateView; htmlTextTmp is the fetched body fragment,
     * empty until a response has been parsed.
     */
    private String htmlText = "";
    private String htmlTextTmp = "";

    private WebView htmlTextView;
    private FrameLayout.LayoutParams htmlTextParam;

    private FrameLayout.LayoutParams progressLayoutParam;

    private ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createBackground must come before createUI and createHeader, which add their views to
        // linLayout. updateView runs last because it reads the views and params they made. The
        // request sent by loadRules is answered later, on the main thread as Volley delivers it.
        act = this;

        resetVisualConfig();
        createBackground();
        loadRulesText();
        createUI();
        createHeader();
        loadRules();
        updateView();
    }

    /**
     * updateLocale restores the user's language and header title, resetVisualConfig rereads the
     * screen size, and updateView reflows the page; the body text is not fetched again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLocale();

        resetVisualConfig();

        updateView();

    }

    /**
     * The null check covers a call made before createHeader has run.
     */
    private void updateLang() {
        if (headerLayout != null) {
            headerLayout.title.setText(getString(R.string.chat_rules));
        }
    }

    /**
     * Like LangActivity's version but without forcing a layout direction; it also refreshes the
     * header title.
     */
    private void updateLocale() {
        Locale locale = new Locale(UserInfo.getSharedInstance().translateFrom);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        updateLang();
    }

    private void logAndToast(String msg) {
        Log.d("logapp1", msg);
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private void loadRulesText() {
    }

    private void loadRules() {

        Locale current = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = getResources().getConfiguration().getLocales().get(0);
        } else {
            current = getResources().getConfiguration().locale;
        }

        // A new request queue is created on each call and stopped once its one request is answered.
        final RequestQueue queue = Volley.newRequestQueue(this);
        // The language is the two-letter code of the current locale, for example a Spanish locale
        // gives ?language=es.
        String url = Constants.API_CHAT_RULES+"?language="+current.getLanguage();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue is stopped on both success and error, since each call creates
                        // its own queue.
                        queue.stop();
                        try {
                            JSONObject jObject = new JSONObject(response);

                            htmlTextTmp = jObject.getString("text");

                            String appName  = getApplicationName(act.getApplication().getBaseContext());

                            // String.replace replaces every {APP_NAME} occurrence, not only the
                            // first.
                            htmlTextTmp = htmlTextTmp.replace("{APP_NAME}", appName);

                            spinner.setVisibility(View.INVISIBLE);

                            // updateView rebuilds the page around the new htmlTextTmp and reloads
                            // the WebView.
                            updateView();
                            logAndToast("loadRules ok = "+htmlText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                logAndToast(error.toString());
            }
        });
        queue.add(stringRequest);

    }

    /**
     * Builds the page from htmlTextTmp, reloads the WebView and recomputes every size and margin
     * from the current width, height and orientation.
     */
    private void updateView() {

        int px8 = px(8);
        int px12 = px(12);
        int px24 = px(24);

        // On phones the spacing values are 5, 10 and 15dp instead of 8, 12 and 24dp.
        if  (!MainActivity.isTablet) {
            px8 = px(5);
            px12 = px(10);
            px24 = px(15);
        }

        // The font is loaded from the app's assets through the android_asset URL. Text size is
        // 14pt on tablets; on phones it is 9pt in landscape and 11pt in portrait.
        htmlText = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n"+
                "<style type=\"text/css\">\n@font-face {\n" +
                "    font-family: MyFont;\n" +
                "    src: url(\"file:///android_asset/fonts/Roboto-Medium.ttf\")\n" +
                "}\n" +
                "body {\n" +
                "    paddding-left:0;\n" +
                "    margin:0;\n"+
                "    font-family: MyFont;\n" +
                "    font-size: "+(MainActivity.isTablet?"14":
                        ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?"9":"11"))+"pt;\n" +
                "    text-align: left;\n" +
                "}\n"+
                "ol {\n" +
                "padding-left: 18px;padding-right: 10px;margin-right: 0;" +
                "    paddding-right:10px;\n" +
                "}\n" +
                "ol ol{\n" +
                "padding-left: 30px;padding-right: 10px;margin-right: 0;}\n" +
                "li {\n" +
                "padding-left: 0px}\n" +
                "</style>\n</head>\n<body>\n" + htmlTextTmp + "</body>\n</html>";


        // The page goes to the WebView as it is, so non-Latin text stays intact.
        htmlTextView.getSettings().setDefaultTextEncodingName("utf-8");
        htmlTextView.loadDataWithBaseURL (null, htmlText, "text/html", "UTF-8", "");

        Log.d("logapp1", "onConfigurationChanged from CountryListActivity "+width);

        linLayoutParamBackground.width = width;
        linLayoutParamBackground.height = height;

        // The WebView starts 3dp above the header's bottom edge and is 3dp taller to compensate,
        // just as the language list does.
        htmlTextParam.height = height-Constants.HEADER_HEIGHT+px(3);
        htmlTextParam.topMargin = Constants.HEADER_HEIGHT-px(3);

        headerLayoutParam.width = width;
        headerLayoutParam.height = Constants.HEADER_HEIGHT;
        headerLayout.updateView();

        // In landscape and on tablets the text lines up with the header title's left margin; only
        // phones in portrait use 15dp.
        int leftMargin = headerLayout.titleLayoutParam.leftMargin;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            leftMargin = headerLayout.titleLayoutParam.leftMargin;
        else {
            if (!MainActivity.isTablet) {
                leftMargin = px24;
            } else {
                leftMargin = headerLayout.titleLayoutParam.leftMargin;
            }
        }

        htmlTextParam.leftMargin = leftMargin;
        // The right gap is px24 less 10 raw pixels. For example, a phone in portrait at 1080px
        // wide and density 3 gives leftMargin 45, px24 45, and a width of 1080 - 45 - 45 + 10 =
        // 1000.
        htmlTextParam.width = width-leftMargin-px24+10;

        // The spinner is 44dp square. Subtracting half its size from the centre, 22dp, centres it
        // horizontally; the extra 44dp on the top margin puts its centre 44dp above the middle of
        // the screen.
        progressLayoutParam.leftMargin = width/2 - px(22);
        progressLayoutParam.topMargin = height/2 - px(44) - px(22);

    }

    public int px(float dp) {
        float scale = this.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    private void createUI() {

        // Loads htmlText as it is before updateView has built the page.
        String span = htmlText;

        htmlTextView = new WebView(this);
        // The WebView is drawn at 87% opacity, which lightens the text against the white
        // background.
        htmlTextView.setAlpha(0.87f);

        htmlTextView.loadDataWithBaseURL (null, span, "text/html", "utf-8", null);

        htmlTextParam = new FrameLayout.LayoutParams( width,
                    height-Constants.HEADER_HEIGHT);
        linLayout.addView(htmlTextView, htmlTextParam);

        progressLayoutParam = new FrameLayout.LayoutParams( px(44),
                px(44));
        spinner = new ProgressBar(this);
        // Tints the spinner's indeterminate drawable with TEXT_COLOR_SELF_USER; if this throws,
        // the spinner keeps its default look.
        try {
            spinner.getIndeterminateDrawable().setColorFilter(Constants.TEXT_COLOR_SELF_USER, PorterDuff.Mode.SRC_ATOP);
        } catch(Exception e) {
        }
        spinner.setVisibility(View.VISIBLE);
        linLayout.addView(spinner, progressLayoutParam);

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
     * Reapplies the window flags (keyboard hidden, fullscreen, screen kept on) and rereads the
     * display's pixel size that updateView uses.
     */
    private void resetVisualConfig() {

        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics displayDim = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayDim);
        height = displayDim.heightPixels;
        width = displayDim.widthPixels;
    }

    /**
     * The white root FrameLayout is set as the content view. The WebView, spinner and header are
     * added into it in that order, so the header draws above the WebView's overlapping top strip.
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
     * The title is the chat_rules string resolved at creation; updateLang resets it after a locale
     * change.
     */
    private void createHeader() {
        headerLayout = new HeaderFrameLayout(this,getString(R.string.chat_rules),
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
