/*
 * Runs a one-to-one video chat screen whose views are all built and placed in code, with settings
 * kept in one SharedPreferences file. Start logs in through LoginWBService, then opens a WebSocket
 * to the chat server, and every exchange is a JSON object whose "type" picks the handler in
 * serverMessage. A "match" message creates a WebRTC PeerConnection, and offers, answers and ICE
 * candidates travel over the same socket until the partner's video reaches remoteRender. The flags
 * loggedIn, searching and banned, together with the chatSocket and peerConnection fields, carry
 * state between button clicks, socket callbacks and WebRTC callbacks, and most callbacks move to
 * the UI thread before touching them. Settings screens reach this activity through the static
 * DataObserver, and outgoing text may be checked for bad words and translated before it is sent.
 */
package com.dortador.android;

import android.Manifest.permission;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.Constants;
import com.android.volley.VolleyError;
import com.billing.BillingClient;
import com.dormelio.PCObserver;
import com.dormelio.SDPObserver;
import com.dormelio.SettingsContentObserver;
import com.dortador.android.adapters.ChatListAdapter;
import com.dortador.android.buttons.UIButton;
import com.dortador.android.layouts.BadUserFrameView;
import com.dortador.android.layouts.BanInformationView;
import com.dortador.android.layouts.BasePopupView;
import com.dortador.android.layouts.OnlineUsersView;
import com.dortador.android.layouts.ReportAbuseView;
import com.dortador.android.layouts.UpdateAppView;
import com.evvorix.BadUserPopupActivityInfo;
import com.evvorix.ChatMessageInfo;
import com.evvorix.CountryInfo;
import com.evvorix.FilterCountriesAndRemoteConfig;
import com.evvorix.OriginInfo;
import com.evvorix.UserInfo;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.http.CommonApi;
import com.http.NetworkManager;
import com.http.NetworkManagerHandler;
import com.http.StringResponse;
import com.http.TranslationApi;
import com.http.UnbanApi;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.services.FirebaseInstanceIDService2;
import com.services.LoginWBService;
import com.syvitra.PermissionManager;
import com.syvitra.PopUpManager;
import com.syvitra.TextSizeManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglRenderer;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

/**
 * The main screen, built in code: partner video with the own preview, the chat list and input,
 * Start/Stop, the country filter, settings, rules, report and the online count. It logs in
 * through LoginWBService, then talks to the chat server over one WebSocket of JSON messages
 * (hello, user, online, search, match, offer, answer, candidate, text, stop, report, ban).
 */
public class MainActivity extends AppCompatActivity implements Observer, LoginWBService.LoginCompletionHandler,
        PCObserver.PCObserverHandlers, SDPObserver.SDPObserverHandlers, TranslationApi.TranslationServiceInterface,
        ReportAbuseView.ReportInteface, BanInformationView.BanInteface, BadUserFrameView.BadUserFrameInteface,
        UpdateAppView.UpdateAppViewInteface, SettingsContentObserver.VolumeHandler {

    /**
     * Set in onCreate from smallestScreenWidthDp of at least 600, and picks the larger avatar
     * sizes; being static, it holds the value from the most recently created activity.
     */
    public static boolean isTablet = false;
    /**
     * The one shared instance; its prefs field is only filled in onCreate, so the update methods
     * rely on this activity having been created first.
     */
    private static final DataObserver dataObserver = new DataObserver();
    /**
     * Name of the preferences file holding translateFrom, isTranslateMessages, countryCode,
     * UserId, Hmac, CreatedAt and InitialAddr.
     */
    private static final String PREFS = "settings";
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it and instead
     * checks the permissions again.
     */
    private static final int PERMISSION_REQUEST = 1;

    /**
     * Carries the settings screens' choices to every observer and keeps them for the next start.
     */
    public static class DataObserver extends Observable {
        /**
         * Filled by MainActivity.onCreate; writes go through apply(), so they reach disk
         * asynchronously while the in-memory values change at once.
         */
        private SharedPreferences prefs;

        /**
         * Despite its name, takes the UI language code chosen in LangActivity.
         */
        public void updateCountryCode(String code) {
            // UserInfo is written before notifying so observers read the new code; setChanged is
            // required because Observable.notifyObservers does nothing without it.
            UserInfo.getSharedInstance().translateFrom = code;
            prefs.edit().putString("translateFrom", code).apply();
            setChanged();
            notifyObservers(Constants.SETTING_TYPE.LANG);
        }

        /**
         * Stores whether messages are translated; search() copies this flag into the "translate"
         * field of the dialog, and MainActivity.update ignores TRANS, so the change takes effect
         * at the next search.
         */
        public void updateToogleTransMess(boolean enable) {
            UserInfo.getSharedInstance().isTranslateMessages = enable;
            prefs.edit().putBoolean("isTranslateMessages", enable).apply();
            setChanged();
            notifyObservers(Constants.SETTING_TYPE.TRANS);
        }
    }

    /**
     * Lets the settings activities reach the same instance this activity registered with.
     */
    public static DataObserver getDataObserver() {
        return dataObserver;
    }

    /**
     * Turns true when the first partner frame is drawn, through the listener added in onAddStream,
     * and false again in closePeerConnection; package-private so other classes in the package can
     * read it.
     */
    boolean firstRemoteFrameIsAdded = false;
    EglRenderer.FrameListener frameListener;
    /**
     * Package-private; shows the partner's video, gets its sink in onAddStream and is cleared in
     * closePeerConnection.
     */
    SurfaceViewRenderer remoteRender;

    private SharedPreferences prefs;
    /**
     * Runs posted work on the UI thread; the volume observer, the deferred setLocalDescription and
     * the report runnable all use it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Screen size in pixels from resetVisualConfig; updateView treats width greater than height as
     * landscape.
     */
    private int width, height;

    private FrameLayout linLayout;
    private SurfaceViewRenderer localRender;
    private OnlineUsersView onlineUsersView;
    private ListView chatListView;
    private ChatListAdapter chatListAdapter;
    /**
     * Backs the chat adapter; addRow appends and uses the current size as each row's idMessage,
     * and getMessages hands out this same list.
     */
    private final ArrayList<ChatMessageInfo> messages = new ArrayList<>();
    private EditText inputText;
    private UIButton sendButton, startButton, stopButton, filterButton, settingsButton, rulesButton, reportButton;
    /**
     * The single popup on screen, or null; showPopup and removePopup keep it in step with the
     * views inside linLayout.
     */
    private BasePopupView currentPopup;
    /**
     * Camera picture kept by addReportAbusePopupWithBitmap until yesClicked encodes it into the
     * report.
     */
    private Bitmap reportBitmap;

    /**
     * Country filter choice; "ZZ" is the default when nothing is stored, and onActivityResult
     * saves a new choice under "countryCode".
     */
    private String selectedCountryCode = "ZZ";
    /**
     * Lowercase words from the server; the list stays empty until loadBadWords succeeds, so no
     * message is blocked before then.
     */
    private List<String> badWords = new ArrayList<>();
    private SettingsContentObserver settingsContentObserver;
    /**
     * -1 means no level has arrived yet, and applyVolume does nothing until volumeAtStart or
     * volumeChanged supplies one.
     */
    private int callVolume = -1;
    /**
     * Built from the login reply; needsUpdate and the update popup placement read its
     * minVersionCode and viewPosition.
     */
    private OriginInfo originInfo;

    /**
     * True after a successful login reply, false again after any network error, so the next Start
     * logs in again.
     */
    private boolean loggedIn = false;
    /**
     * True from Start until Stop, a network error or a ban; after a partner leaves or is reported,
     * it decides whether a new search starts.
     */
    private boolean searching = false;
    /**
     * Set by showBan and cleared by endBan; while true, startChat does nothing.
     */
    private boolean banned = false;
    /**
     * Replaced by every connectChat; socket listeners compare their own socket with this field to
     * ignore events from a replaced one.
     */
    private WebSocket chatSocket;
    /**
     * Taken from the ban data and sent back with the unban request.
     */
    private String banId = "";

    /**
     * Created in onCreate before the camera starts, and used for the local tracks and every peer
     * connection.
     */
    private PeerConnectionFactory factory;
    /**
     * Made once by startCamera; each new peer connection gets it when it exists, so without camera
     * permission no local media is sent.
     */
    private MediaStream localStream;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private AudioTrack remoteAudioTrack;
    /**
     * Null whenever no partner connection exists; WebRTC callbacks and serverMessage check it to
     * drop events that arrive late.
     */
    private PeerConnection peerConnection;
    private PCObserver pcObserver;
    /**
     * The local observer follows createOffer, createAnswer and setLocalDescription, the remote one
     * follows setRemoteDescription; onSetSuccess gets a null description from the remote one.
     */
    private SDPObserver localSdpObserver, remoteSdpObserver;
    /**
     * Set on each match; attached to the CONNECTED system row and to every incoming text row.
     */
    private CountryInfo partnerCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decided before the pixel sizes below, which depend on it.
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // The shared observer needs prefs before any settings screen calls it, and registering
        // here makes LANG changes reach update().
        dataObserver.prefs = prefs;
        dataObserver.addObserver(this);

        UserInfo userInfo = UserInfo.getSharedInstance();
        // Falls back to the device language when no choice is stored.
        userInfo.translateFrom = prefs.getString("translateFrom", Locale.getDefault().getLanguage());
        userInfo.isTranslateMessages = prefs.getBoolean("isTranslateMessages", false);
        // Runs before createUI so every string resource set there resolves in the stored language.
        updateLocale();

        // Sizes are reset and then converted from dp for this screen before the avatar sizes are
        // set and any view is measured.
        Constants.resetParams();
        Constants.convertDpToPxs(this);
        Constants.AVATAR_WIDTH = Constants.px(isTablet ? 48 : 36, this);
        Constants.AVATAR_WIDTH2 = Constants.px(isTablet ? 32 : 24, this);
        TextSizeManager.setContext(this);
        NetworkManager.shared().start(this);
        new FilterCountriesAndRemoteConfig(this);
        // Read before createUI, because the filter button image is looked up from this code.
        selectedCountryCode = prefs.getString("countryCode", "ZZ");
        FilterCountriesAndRemoteConfig.setDefaultSelectedCountryByCode(selectedCountryCode);

        // Must run before createUI and updateView, which size everything from width and height.
        resetVisualConfig();
        createUI();
        updateView();
        // Comes after createUI, since addRow notifies the adapter created there.
        addSystemRow(Constants.SysMess.WELCOME, R.string.sys_welcome);

        applyRemoteConfig();
        loadBadWords();
        startService(new Intent(this, FirebaseInstanceIDService2.class).setAction(FirebaseInstanceIdService.ACTION));
        // Volume reports arrive on the main handler; registering for all system settings with
        // descendants lets the observer see volume changes.
        settingsContentObserver = new SettingsContentObserver(this, mainHandler, this);
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);

        // The factory has to exist before startCamera; if either permission is missing, the camera
        // starts only after the request result.
        factory = new PeerConnectionFactory();
        if (PermissionManager.hasPermissions(this, permission.CAMERA, permission.RECORD_AUDIO)) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission.CAMERA, permission.RECORD_AUDIO}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions are checked again whatever the request code; if either is denied, no
        // local stream is created and calls go out without own media.
        if (PermissionManager.hasPermissions(this, permission.CAMERA, permission.RECORD_AUDIO)) startCamera();
    }

    @Override
    protected void onDestroy() {
        // The static observable would otherwise keep this destroyed activity; the peer connection
        // is closed before the socket is dropped.
        getContentResolver().unregisterContentObserver(settingsContentObserver);
        dataObserver.deleteObserver(this);
        closePeerConnection();
        if (chatSocket != null) chatSocket.disconnect();
        if (localVideoTrack != null) localVideoTrack.dispose();
        super.onDestroy();
    }

    /**
     * Only writes to the debug log under the tag logapp1; no toast is shown.
     */
    void logAndToast(String text) {
        Log.d("logapp1", text);
    }

    // ---- start-up -----------------------------------------------------------------------------

    private void startCamera() {
        // Guards against a second stream, since onCreate and the permission result can both reach
        // here; localRender must already exist from createUI.
        if (localStream != null) return;
        localStream = factory.createLocalMediaStream("local");
        localVideoTrack = factory.createVideoTrack("camera");
        localStream.addTrack(localVideoTrack);
        localStream.addTrack(factory.createAudioTrack("microphone"));
        localVideoTrack.addSink(localRender);
    }

    private void updateLocale() {
        // Built from the stored language code and set as default and on the base resources, so
        // later getString and setText calls with ids use it.
        Locale locale = new Locale(UserInfo.getSharedInstance().translateFrom);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Applies the remote config: countries whose users get no filter button, the chances of
     * same-country matching, countries without translation, and the "are you there?" rules.
     */
    private void applyRemoteConfig() {
        // Firebase must be initialised before RemoteConfig.getInstance.
        FirebaseApp.initializeApp(this);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaults(R.xml.remote_config_defaults);
        // Activates values fetched earlier; nothing is fetched here, so the values come from the
        // XML defaults or a previous fetch.
        config.activateFetched();

        applySearchDisabledCountries();
        Set<String> chances = config.getKeysByPrefix("chanceCountriesList_");
        // Chance settings are only updated when at least one key with the prefix exists.
        if (!chances.isEmpty()) FilterCountriesAndRemoteConfig.updateChanceCountries(chances, config);

        String without = config.getString("countriesWithoutTranslate");
        // Comma-separated codes, for example "DE,FR" gives two entries; an empty value gives an
        // empty array instead of the one empty entry split would return.
        UserInfo.getSharedInstance().setCountiresWithoutTranslate(without.isEmpty() ? new String[0] : without.split(","));

        ArrayList<BadUserPopupActivityInfo> list = new ArrayList<>();
        try {
            // A rule without "type", or a value that is not JSON, throws; rules parsed before the
            // failure stay in the list and the rest are skipped.
            JSONArray rules = new JSONArray(config.getString("badUserPopupActivityInfo"));
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                BadUserPopupActivityInfo info = new BadUserPopupActivityInfo();
                info.type = BadUserPopupActivityInfo.stringTypeToInt(rule.getString("type"));
                // Missing numeric keys read as 0, a missing room as null and missing countries as
                // an empty array.
                info.step = rule.optInt("step");
                info.maxTimeLimit = rule.optInt("maxTimeLimit");
                info.pictureTracehold = rule.optInt("pictureTracehold");
                info.connectionLimit = rule.optInt("connectionLimit");
                info.userType = rule.optInt("userType");
                info.room = rule.optString("room", null);
                JSONArray countries = rule.optJSONArray("countries");
                info.coutries = new String[countries == null ? 0 : countries.length()];
                for (int c = 0; c < info.coutries.length; c++) info.coutries[c] = countries.getString(c);
                list.add(info);
            }
        } catch (JSONException e) {
            logAndToast("no are-you-there rules: " + e);
        }
        // Stored even when empty or partial, replacing any earlier list.
        UserInfo.getSharedInstance().setBadUserPopupActivityInfoList(list);
    }

    /** The countries whose users get no filter button; again after a language change rebuilds the lists. */
    private void applySearchDisabledCountries() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // TreeSet drops duplicate keys and keeps them sorted.
        Set<String> disabled = new TreeSet<>();
        for (String key : config.getKeysByPrefix("disableSearchButton_")) {
            // Only keys whose value is true are passed on, each as the full key including its
            // prefix.
            if (config.getBoolean(key)) disabled.add(key);
        }
        FilterCountriesAndRemoteConfig.updateSearchDisabledCountries(disabled);
    }

    private void loadBadWords() {
        // Sent with no parameters; the reply is expected to be a JSON array of strings.
        CommonApi.shared().getBadWords(new HashMap<String, String>(), new NetworkManagerHandler() {
            @Override
            public void success(StringResponse response) {
                try {
                    JSONArray words = new JSONArray(response.getResponse());
                    List<String> list = new ArrayList<>();
                    // Lowercased to match containsBadWord, which lowercases the message before
                    // comparing.
                    for (int i = 0; i < words.length(); i++) list.add(words.getString(i).toLowerCase());
                    // Assigned as a whole new list, so a concurrent reader sees either the old
                    // list or the new one.
                    badWords = list;
                } catch (JSONException e) {
                    logAndToast("bad words unreadable: " + e);
                }
            }

            @Override
            public void failure(VolleyError error) {
                logAndToast("bad words not loaded: " + error);
            }
        });
    }

    // ---- screen -------------------------------------------------------------------------------

    public int px(float dp) {
        // Rounds dp times density, for example 36 dp on a density of 1.5 gives 54 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void resetVisualConfig() {
        // Keyboard hidden at start, full screen and screen kept on; the metrics swap width and
        // height after a rotation, hence the call again in onConfigurationChanged.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }

    private UIButton addButton(int type, int textRes, View.OnClickListener listener) {
        UIButton button = new UIButton(this, type);
        // A textRes of 0 leaves the button without text, as the send and filter buttons are.
        if (textRes != 0) button.setText(textRes);
        button.setTextColor(type == Constants.ButtonType.GREY ? Constants.TEXT_COLOR_87 : Color.WHITE);
        button.setPadding(0, 0, 0, Constants.BORD_OFFSET_BUTTON);
        button.setOnClickListener(listener);
        // Added with zero size; updateView gives every button its real place.
        linLayout.addView(button, new FrameLayout.LayoutParams(0, 0));
        return button;
    }

    private void createUI() {
        linLayout = new FrameLayout(this);
        linLayout.setBackgroundColor(Constants.BACKGRUND_COLOR);
        // Every child gets FrameLayout params of zero size here, so createUI must be followed by
        // updateView before anything is visible.
        setContentView(linLayout, new FrameLayout.LayoutParams(width, height));

        remoteRender = new SurfaceViewRenderer(this);
        remoteRender.setBackgroundColor(Color.BLACK);
        linLayout.addView(remoteRender, new FrameLayout.LayoutParams(0, 0));
        localRender = new SurfaceViewRenderer(this);
        localRender.setBackgroundColor(Color.DKGRAY);
        linLayout.addView(localRender, new FrameLayout.LayoutParams(0, 0));
        onlineUsersView = new OnlineUsersView(this);
        linLayout.addView(onlineUsersView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        chatListView = new ListView(this);
        chatListView.setDivider(null);
        // Keeps the list scrolled to the newest row whenever rows are added.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Starts with half the screen height; updateView replaces this size with the real chat
        // area.
        chatListAdapter = new ChatListAdapter(this, messages, new Point(width, height / 2), 0);
        chatListView.setAdapter(chatListAdapter);
        linLayout.addView(chatListView, new FrameLayout.LayoutParams(0, 0));

        inputText = new EditText(this);
        inputText.setSingleLine();
        inputText.setHint(R.string.type_message);
        inputText.setHintTextColor(Constants.HINT_TEXT_COLOR);
        inputText.setBackgroundColor(Color.WHITE);
        linLayout.addView(inputText, new FrameLayout.LayoutParams(0, 0));

        sendButton = addButton(Constants.ButtonType.SEND, 0, v -> sendMessage());
        startButton = addButton(Constants.ButtonType.START, R.string.start, v -> startChat());
        stopButton = addButton(Constants.ButtonType.STOP, R.string.stop, v -> stopChat());
        stopButton.setVisibility(View.GONE);
        filterButton = addButton(Constants.ButtonType.FILTER, 0, v -> openCountryList());
        // The flag drawable is looked up by the emoji file name of the selected country;
        // getIdentifier returns 0 when no drawable has that name.
        filterButton.updateButtonToImgResId(getResources().getIdentifier(
                FilterCountriesAndRemoteConfig.getCountryInfoByCountryCode(selectedCountryCode).emojiFileName, "drawable", getPackageName()));
        settingsButton = addButton(Constants.ButtonType.GREY, R.string.Settings, v -> {
            startActivity(new Intent(this, SettingsActivity.class));
            overridePendingTransition(R.anim.slide_from_left_in, R.anim.slide_from_left_out);
        });
        rulesButton = addButton(Constants.ButtonType.GREY, R.string.rules, v -> openRules());
        reportButton = addButton(Constants.ButtonType.GREY, R.string.report, v -> {
            // Only posts the report runnable while a partner connection exists, so an idle click
            // does nothing.
            if (peerConnection != null) mainHandler.post(new ReportAbuseRunnable(this));
        });
        // Stays hidden until the ICE connection reaches CONNECTED.
        reportButton.setVisibility(View.GONE);
    }

    private void place(View view, int left, int top, int w, int h) {
        // The cast holds only for views added to linLayout with FrameLayout params, which is how
        // createUI adds each of them.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        p.leftMargin = left;
        p.topMargin = top;
        p.width = w;
        p.height = h;
        view.setLayoutParams(p);
    }

    /**
     * Portrait puts the video above the chat, landscape beside it. Controls sit in one row under
     * the video; the input row is at the bottom of the chat side.
     */
    private void updateView() {
        boolean landscape = width > height;
        // Portrait 1080 x 1920 gives a video of 1080 x 960 with the chat below at full width;
        // landscape 1920 x 1080 gives a 960-wide video and a 960-wide chat on the right.
        int videoW = landscape ? width / 2 : width;
        int videoH = landscape ? height : height / 2;
        int chatLeft = landscape ? videoW : 0;
        int chatW = landscape ? width - videoW : width;
        int rowH = Constants.INPUT_HEIGHT + Constants.BORD_OFFSET_BUTTON;
        int m = Constants.INPUT_MARGIN;

        linLayout.getLayoutParams().width = width;
        linLayout.getLayoutParams().height = height;
        place(remoteRender, 0, 0, videoW, videoH);
        // The own preview is a quarter of the video width with a 4:3 shape in the top right
        // corner, for example 270 x 202 on a 1080 video.
        place(localRender, videoW - videoW / 4 - m, m, videoW / 4, videoW * 3 / 16);
        place(onlineUsersView, m, m, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        int controlsTop = landscape ? 0 : videoH;
        // Five equal cells, with Start/Stop taking two; with chatW 1080 and m 24, cell is 211,
        // Start is 398 wide at 24, and filter, settings and rules start at 446, 657 and 868, so
        // the row ends 24 from the right.
        int cell = (chatW - m) / 5;
        place(startButton, chatLeft + m, controlsTop + m, cell * 2 - m, rowH);
        place(stopButton, chatLeft + m, controlsTop + m, cell * 2 - m, rowH);
        place(filterButton, chatLeft + m + cell * 2, controlsTop + m, cell - m, rowH);
        place(settingsButton, chatLeft + m + cell * 3, controlsTop + m, cell - m, rowH);
        place(rulesButton, chatLeft + m + cell * 4, controlsTop + m, cell - m, rowH);
        // Sits in the bottom left of the video, a third of its width wide.
        place(reportButton, m, videoH - rowH - m, videoW / 3, rowH);

        // The chat list starts below the control row plus two margins and ends one margin above
        // the input row at the bottom.
        int chatTop = controlsTop + rowH + 2 * m;
        int inputTop = height - rowH - m;
        place(chatListView, chatLeft, chatTop, chatW, inputTop - chatTop - m);
        chatListAdapter.updateParentSize(new Point(chatW, inputTop - chatTop - m));
        chatListAdapter.setOrienation(getResources().getConfiguration().orientation);
        // The input leaves room for the send button, which is twice the row height wide, plus the
        // horizontal margins.
        place(inputText, chatLeft + Constants.INPUT_HOR_MARGIN, inputTop, chatW - rowH * 2 - Constants.INPUT_HOR_MARGIN * 2, Constants.INPUT_HEIGHT);
        place(sendButton, chatLeft + chatW - rowH * 2 - Constants.INPUT_HOR_MARGIN2, inputTop, rowH * 2, rowH);
        sendButton.updateButtonToImgResId(0); // centres the arrow in the size just given
        // Hidden only after login has set the user's country and that country is marked to hide
        // the filter button.
        filterButton.setVisibility(UserInfo.userCountry != null && UserInfo.getSharedInstance().isHideFilterButton ? View.GONE : View.VISIBLE);
        // Rows are redrawn so they fit the new parent size and orientation.
        chatListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is applied again because a configuration change can restore the system one;
        // sizes, metrics and layout are then recomputed in that order.
        updateLocale();
        Constants.resetParams();
        Constants.convertDpToPxs(this);
        resetVisualConfig();
        updateView();
        // The open popup lays itself out for the new orientation.
        if (currentPopup != null) currentPopup.updateView(newConfig.orientation, true);
    }

    /**
     * Re-reads every text of the screen after a language change.
     */
    private void updateLang() {
        updateLocale();
        startButton.setText(R.string.start);
        stopButton.setText(R.string.stop);
        settingsButton.setText(R.string.Settings);
        rulesButton.setText(R.string.rules);
        reportButton.setText(R.string.report);
        inputText.setHint(R.string.type_message);
        onlineUsersView.updateLang();
        // Country names are translated again, so the selected country is looked up again and the
        // disabled countries are reapplied to the rebuilt lists.
        FilterCountriesAndRemoteConfig.translate(this);
        FilterCountriesAndRemoteConfig.setDefaultSelectedCountryByCode(selectedCountryCode);
        applySearchDisabledCountries();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only LANG is acted on; notifyObservers boxes the int, which is why an Integer is
        // compared with equals.
        if (Integer.valueOf(Constants.SETTING_TYPE.LANG).equals(data)) updateLang();
    }

    private void openCountryList() {
        // The choice comes back through onActivityResult with ListCountryRequestCode.
        startActivityForResult(new Intent(this, CountryListActivity.class), Constants.ListCountryRequestCode);
        overridePendingTransition(R.anim.slide_from_left_in, R.anim.slide_from_left_out);
    }

    private void openRules() {
        startActivityForResult(new Intent(this, RulesActivity.class), Constants.RulesRequestCode);
        overridePendingTransition(R.anim.slide_from_left_in, R.anim.slide_from_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data changes the filter; the rules screen's result is ignored.
        if (requestCode == Constants.ListCountryRequestCode && resultCode == RESULT_OK && data != null) {
            selectedCountryCode = data.getStringExtra("countryCode");
            prefs.edit().putString("countryCode", selectedCountryCode).apply();
            // The new flag image comes from the emojiFileName extra of the result.
            filterButton.updateButtonToImgResId(getResources().getIdentifier(data.getStringExtra("emojiFileName"), "drawable", getPackageName()));
        }
    }

    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }

    // ---- chat rows ----------------------------------------------------------------------------

    private void addRow(ChatMessageInfo info) {
        // Own rows align right, the partner's left, and system rows get UNKNOW.
        info.userAlign = info.userType == Constants.UserType.SELF ? Constants.UserAlign.RIGHT
                : info.userType == Constants.UserType.OTHER ? Constants.UserAlign.LEFT : Constants.UserAlign.UNKNOW;
        // Sender details show only on the first row or when the sender type changes, so a second
        // partner row in a row gets false.
        info.showExtInfo = messages.isEmpty() || messages.get(messages.size() - 1).userType != info.userType;
        info.idMessage = messages.size();
        messages.add(info);
        chatListAdapter.notifyDataSetChanged();
    }

    private void addSystemRow(Constants.SysMess type, int textRes) {
        ChatMessageInfo info = new ChatMessageInfo(this);
        info.userType = Constants.UserType.SYS;
        info.sysType = type;
        info.setText(textRes);
        // Only the CONNECTED row carries the partner's country.
        if (type == Constants.SysMess.CONNECTED) info.countryInfo = partnerCountry;
        addRow(info);
    }

    public List<ChatMessageInfo> getMessages() {
        // Returns the live list, not a copy.
        return messages;
    }

    // ---- login and chat server ----------------------------------------------------------------

    private void startChat() {
        // Does nothing while banned; searching is set first so the socket's onConnected will start
        // a search.
        if (banned) return;
        showStartButton(false);
        searching = true;
        // Three paths: not logged in means register or log in, logged in without an open socket
        // means connect, and an open socket means search at once.
        if (!loggedIn) {
            String userId = prefs.getString("UserId", "");
            if (userId.isEmpty()) {
                // No stored UserId means registering a new user.
                LoginWBService.registerWithUrl(Constants.API_CHAT_URL_LOGIN, new WebSocketFactory(), this);
            } else {
                JSONObject data = new JSONObject();
                try {
                    data.put("UserId", userId);
                    data.put("Hmac", prefs.getString("Hmac", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The stored UserId and Hmac are sent back; the reply arrives in wsSucces.
                LoginWBService.loginWithUrl(Constants.API_CHAT_URL_LOGIN, data.toString(), new WebSocketFactory(), this);
            }
        } else if (chatSocket == null || !chatSocket.isOpen()) {
            connectChat();
        } else {
            search();
        }
    }

    /** Start and Stop share one place: Start while idle, Stop while searching or chatting. */
    private void showStartButton(boolean idle) {
        startButton.setVisibility(idle ? View.VISIBLE : View.GONE);
        stopButton.setVisibility(idle ? View.GONE : View.VISIBLE);
    }

    private void stopChat() {
        searching = false;
        showStartButton(true);
        // The stop message goes out before the connection closes; send drops it silently when the
        // socket is not open.
        send("stop", null);
        closePeerConnection();
        addSystemRow(Constants.SysMess.STOP, R.string.sys_stop);
    }

    private void showNetworkError() {
        searching = false;
        // Clearing loggedIn makes the next Start log in again before connecting.
        loggedIn = false;
        closePeerConnection();
        showStartButton(true);
        onlineUsersView.updateViewWithCount(0);
        addSystemRow(Constants.SysMess.NETERR, R.string.sys_neterr);
    }

    @Override
    public void wsFailed(WebSocketException exception) {
        // Login callbacks may arrive off the UI thread, so every reaction is moved onto it.
        runOnUiThread(this::showNetworkError);
    }

    @Override
    public void wsClosed(WebSocketFrame clientCloseFrame, WebSocketFrame serverCloseFrame, boolean closedByServer) {
        runOnUiThread(this::showNetworkError);
    }

    @Override
    public void wsProcessing() {
        logAndToast("login sent");
    }

    @Override
    public void wsSucces(String message) {
        runOnUiThread(() -> loginReply(message));
    }

    private void loginReply(String message) {
        try {
            JSONObject reply = new JSONObject(message);
            if (reply.has("Error")) {
                // The kept data was refused: register anew on the next Start.
                prefs.edit().remove("UserId").apply();
                // Removing the UserId makes the next Start take the register path.
                showNetworkError();
                return;
            }
            UserInfo userInfo = UserInfo.getSharedInstance();
            // Any of these four keys missing throws and ends in the network error below.
            userInfo.setUserId(reply.getString("UserId"));
            userInfo.setHmac(reply.getString("Hmac"));
            userInfo.setCreatedAt(reply.getString("CreatedAt"));
            userInfo.setInitalAddr(reply.getString("InitialAddr"));
            // Kept so the next launch can log in with the same identity.
            prefs.edit().putString("UserId", userInfo.getUserId()).putString("Hmac", userInfo.getHmac())
                    .putString("CreatedAt", userInfo.createdAtStr).putString("InitialAddr", userInfo.getInitialAddr()).apply();
            loggedIn = true;

            // A reply without Country is treated as "ZZ".
            CountryInfo country = countryFor(reply.optString("Country", "ZZ"));
            UserInfo.userCountry = country;
            // Needs userCountry from the line before, since it works from the user's country.
            userInfo.specifyDisCountiresForTrans();
            userInfo.isHideFilterButton = FilterCountriesAndRemoteConfig.detectIfUserToHideFilterbuttonByCountryCode(country.countryCode);
            // The translator token is null when the reply has none.
            TranslationApi.getSharedInstance().setMicrosoftToken(reply.optString("TranslatorToken", null));

            originInfo = OriginInfo.specifyOriginInfo(reply, new OriginInfo());
            // The update popup only opens at start when the installed version is below the minimum
            // and the server placed it at START_APP; it is not forced, so a shown popup with
            // priority keeps it out.
            if (needsUpdate() && originInfo.viewPosition == Constants.ViewPosition.START_APP) {
                showPopup(new UpdateAppView(this, this, originInfo, this), false);
            }
            // Laid out again so the filter button follows isHideFilterButton.
            updateView();
            // A banned user gets the ban popup and no chat connection.
            if (reply.has("Ban")) {
                showBan(reply.getJSONObject("Ban"));
                return;
            }
            connectChat();
        } catch (JSONException e) {
            showNetworkError();
        }
    }

    private boolean needsUpdate() {
        try {
            // For example a minVersionCode of 40 against an installed 38 gives true; a missing
            // originInfo or any lookup failure gives false.
            return originInfo != null && originInfo.minVersionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    private void connectChat() {
        try {
            // A new socket is created on every call with the same URL as the login; a creation
            // failure ends in a network error.
            chatSocket = new WebSocketFactory().createSocket(Constants.API_CHAT_URL_LOGIN);
        } catch (Exception e) {
            showNetworkError();
            return;
        }
        // Captured so callbacks from a socket that has since been replaced do not report errors
        // for the current one.
        final WebSocket socket = chatSocket;
        chatSocket.addListener(new WebSocketAdapter() {
            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                runOnUiThread(() -> {
                    JSONObject hello = new JSONObject();
                    try {
                        hello.put("UserId", UserInfo.getSharedInstance().getUserId());
                        hello.put("Hmac", UserInfo.getSharedInstance().getHmac());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send("hello", hello);
                    // The search starts only if the user has not pressed Stop while the socket was
                    // connecting.
                    if (searching) search();
                });
            }

            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                runOnUiThread(() -> serverMessage(text));
            }

            @Override
            public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                runOnUiThread(() -> {
                    // isDestroyed stops the error handling for the disconnect that onDestroy
                    // itself causes.
                    if (socket == chatSocket && !isDestroyed()) showNetworkError();
                });
            }

            @Override
            public void onConnectError(WebSocket websocket, WebSocketException exception) {
                runOnUiThread(() -> {
                    if (socket == chatSocket) showNetworkError();
                });
            }
        });
        // Connects on a background thread; the listener above reports the result.
        chatSocket.connectAsynchronously();
    }

    private void send(String type, JSONObject body) {
        // Messages are dropped without notice while no socket is open.
        if (chatSocket == null || !chatSocket.isOpen()) return;
        try {
            JSONObject message = body == null ? new JSONObject() : body;
            // The type is added to the caller's object, so send("stop", null) sends
            // {"type":"stop"}.
            message.put("type", type);
            chatSocket.sendText(message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a partner from the filter's country, or from the own one when the chance for the
     * own country wins; the room follows the own country.
     */
    private void search() {
        UserInfo userInfo = UserInfo.getSharedInstance();
        String own = UserInfo.userCountry == null ? "ZZ" : UserInfo.userCountry.countryCode;
        // With own country "DE" and filter "FR", a winning chance roll searches in "DE", otherwise
        // in "FR".
        String country = FilterCountriesAndRemoteConfig.rollConnectWithSelfCountry(own) ? own : selectedCountryCode;
        // Before login there is no country, so the world room is used; after it, the room follows
        // the own country.
        userInfo.room = UserInfo.userCountry == null ? Constants.kDefaultRoomWorld : FilterCountriesAndRemoteConfig.getCISByCountryCode(own);
        JSONObject search = new JSONObject();
        JSONObject dialog = new JSONObject();
        try {
            dialog.put("translate", userInfo.isTranslateMessages && !userInfo.disableTrans);
            dialog.put("language", userInfo.translateFrom);
            dialog.put("preview", "");
            search.put("country", country);
            search.put("room", userInfo.room);
            // The dialog settings travel as a JSON string inside the search object.
            search.put("dialog", dialog.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("search", search);
        addSystemRow(Constants.SysMess.FITLER_SEARCHING, R.string.sys_searching);
    }

    private void serverMessage(String text) {
        try {
            JSONObject message = new JSONObject(text);
            // Types not listed below are ignored.
            switch (message.getString("type")) {
                case "online":
                    onlineUsersView.updateViewWithCount(message.getInt("count"));
                    break;
                case "user":
                    // The server's user data updates the shared UserInfo, and the are-you-there
                    // rule is then picked from it.
                    UserInfo.specifyUser(message, UserInfo.getSharedInstance(), this);
                    UserInfo.getSharedInstance().specifyBadUserPopupActivityInfo();
                    break;
                case "match":
                    startPeerConnection(message);
                    break;
                case "offer":
                case "answer":
                    // Descriptions and candidates arriving without a partner connection are
                    // dropped.
                    if (peerConnection == null) break;
                    SessionDescription.Type type = message.getString("type").equals("offer") ? SessionDescription.Type.OFFER : SessionDescription.Type.ANSWER;
                    peerConnection.setRemoteDescription(remoteSdpObserver, new SessionDescription(type, message.getString("sdp")));
                    break;
                case "candidate":
                    if (peerConnection == null) break;
                    peerConnection.addIceCandidate(new IceCandidate(message.getString("sdpMid"), message.getInt("sdpMLineIndex"), message.getString("candidate")));
                    break;
                case "text":
                    ChatMessageInfo info = new ChatMessageInfo(this);
                    info.userType = Constants.UserType.OTHER;
                    info.setText(message.getString("text"));
                    info.messageTextTranslated = message.optString("translation", "");
                    // A text with a translation is marked translated; otherwise its state stays
                    // UNKNOW.
                    info.state = info.messageTextTranslated.isEmpty() ? Constants.MESSAGE_TRANSLATION_STATE.UNKNOW : Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED;
                    info.countryInfo = partnerCountry;
                    addRow(info);
                    break;
                case "stop":
                    // The partner left: meet the next one.
                    closePeerConnection();
                    // After the partner leaves, a new search starts only while the user is still
                    // searching.
                    if (searching) search();
                    break;
                case "ban":
                    closePeerConnection();
                    showBan(message.getJSONObject("data"));
                    break;
            }
        } catch (JSONException e) {
            // A missing key also lands here, so the whole message is dropped;
            // startPeerConnection's JSONException ends up here too.
            logAndToast("unreadable server message: " + text);
        }
    }

    // ---- video --------------------------------------------------------------------------------

    private void startPeerConnection(JSONObject match) throws JSONException {
        // Any earlier partner is torn down before the new connection is set up.
        closePeerConnection();
        UserInfo.getSharedInstance().specifyDialogData(match, "dialog");
        partnerCountry = countryFor(match.getString("country"));

        pcObserver = new PCObserver(this);
        localSdpObserver = new SDPObserver(this);
        remoteSdpObserver = new SDPObserver(this);
        peerConnection = factory.createPeerConnection(pcObserver);
        // The observer gets the connection it reports for.
        pcObserver.peerConnection = peerConnection;
        if (localStream != null) peerConnection.addStream(localStream);
        // Only the side the server marks as initiator creates the offer; the other side waits for
        // it in serverMessage.
        if (match.getBoolean("initiator")) peerConnection.createOffer(localSdpObserver, new MediaConstraints());
    }

    /** A country the server names, with its flag file and its name in the current language. */
    private CountryInfo countryFor(String code) {
        CountryInfo country = new CountryInfo();
        country.countryCode = code;
        // The flag file comes from the code, and translate gives the name in the current language.
        country.emojiFileName = FilterCountriesAndRemoteConfig.getFileNameByCode(code);
        country.translate(this);
        return country;
    }

    private void closePeerConnection() {
        // The sink comes off the partner's track before the track is forgotten.
        firstRemoteFrameIsAdded = false;
        if (remoteVideoTrack != null) remoteVideoTrack.removeSink(remoteRender);
        remoteVideoTrack = null;
        remoteAudioTrack = null;
        if (peerConnection != null) {
            PeerConnection closing = peerConnection;
            // Cleared before close so callbacks arriving during the close see no connection and
            // return.
            peerConnection = null;
            closing.close();
        }
        remoteRender.clearImage();
        // Calling this with nothing open only clears the picture and hides the report button.
        reportButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        // Captured so a description created for a connection that was replaced meanwhile is never
        // applied to the new one.
        final PeerConnection pc = peerConnection;
        // Set once the observer has stored it, so onSetSuccess hands it on.
        mainHandler.post(() -> {
            if (pc != null && pc == peerConnection) pc.setLocalDescription(localSdpObserver, sessionDescription);
        });
    }

    /**
     * A description from the local observer was set locally and goes to the partner; a null one
     * means the partner's description was set, and an offer from the partner is answered.
     */
    @Override
    public void onSetSuccess(SessionDescription sessionDescription) {
        runOnUiThread(() -> {
            if (peerConnection == null) return;
            if (sessionDescription != null) {
                JSONObject sdp = new JSONObject();
                try {
                    sdp.put("sdp", sessionDescription.description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The description's own type decides whether it goes out as "offer" or "answer".
                send(sessionDescription.type == SessionDescription.Type.OFFER ? "offer" : "answer", sdp);
            } else {
                peerConnection.createAnswer(localSdpObserver, new MediaConstraints());
            }
        });
    }

    @Override
    public void onCreateFailure(String s) {
        logAndToast("description not created: " + s);
    }

    @Override
    public void onSetFailure(String s) {
        logAndToast("description not set: " + s);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Each candidate goes out with the same keys serverMessage reads for a "candidate"
        // message.
        runOnUiThread(() -> {
            JSONObject candidate = new JSONObject();
            try {
                candidate.put("sdpMid", iceCandidate.sdpMid);
                candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                candidate.put("candidate", iceCandidate.sdp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            send("candidate", candidate);
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        logAndToast("signaling " + signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        // Only CONNECTED is acted on: it adds the connected row, shows the report button and
        // counts the connection for the are-you-there check.
        if (state != PeerConnection.IceConnectionState.CONNECTED) return;
        runOnUiThread(() -> {
            addSystemRow(Constants.SysMess.CONNECTED, R.string.sys_connected);
            reportButton.setVisibility(View.VISIBLE);
            checkAreYouThere();
        });
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        runOnUiThread(() -> {
            // Ignored when the connection was closed meanwhile or the stream carries no video.
            if (peerConnection == null || mediaStream.videoTracks.isEmpty()) return;
            remoteVideoTrack = mediaStream.videoTracks.get(0);
            remoteAudioTrack = mediaStream.audioTracks.isEmpty() ? null : mediaStream.audioTracks.get(0);
            // The stored call volume is applied to the new audio track at once.
            applyVolume();
            // With scale 1 the listener gets the first full frame, marks it and removes itself, so
            // it fires once per stream.
            remoteRender.addFrameListener(new EglRenderer.FrameListener() {
                @Override
                public void onFrame(Bitmap frame) {
                    firstRemoteFrameIsAdded = true;
                    remoteRender.removeFrameListener(this);
                }
            }, 1f);
            remoteVideoTrack.addSink(remoteRender);
        });
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }

    // ---- text and translation -----------------------------------------------------------------

    private void sendMessage() {
        String text = inputText.getText().toString().trim();
        // Empty text or no partner returns before the box is cleared, so the typed text stays.
        if (text.isEmpty() || peerConnection == null) return;
        inputText.setText("");
        UserInfo userInfo = UserInfo.getSharedInstance();
        // A message with a bad word is neither shown nor sent, but the box has already been
        // cleared.
        if (!userInfo.ignoreBadFilterActive && containsBadWord(text)) {
            addSystemRow(Constants.SysMess.UNKNOW, R.string.sys_bad_word);
            return;
        }
        ChatMessageInfo info = new ChatMessageInfo(this);
        info.userType = Constants.UserType.SELF;
        info.setText(text);
        info.messageTextTranslated = "";
        // The own row appears at once, before any translation.
        addRow(info);
        if (userInfo.isTranslateMessagesFromOtherSide && !userInfo.disableTrans
                && FilterCountriesAndRemoteConfig.validateMessage(text, userInfo)) {
            // The result comes back through the translation callbacks, each of which except the
            // waiting one sends the text.
            TranslationApi.getSharedInstance().translateTextFormLangToLang(userInfo.translateFrom, userInfo.translateTo, info, this, this);
        } else {
            sendText(info);
        }
    }

    private boolean containsBadWord(String text) {
        String lower = text.toLowerCase();
        // Splits on runs of anything but letters and digits, so "Hello, world!" gives "hello" and
        // "world", and only whole words match.
        for (String word : lower.split("[^\\p{L}\\p{N}]+")) {
            if (badWords.contains(word)) return true;
        }
        return false;
    }

    private void sendText(ChatMessageInfo info) {
        JSONObject text = new JSONObject();
        try {
            text.put("text", info.messageText);
            // The translation is included only when the state is TRANSLATED.
            if (info.state == Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED) text.put("translation", info.messageTextTranslated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("text", text);
        // Refreshes the list so the own row shows its new translation state.
        chatListAdapter.notifyDataSetChanged();
    }

    @Override
    public void messageTranslated(ChatMessageInfo messageInfo) {
        sendText(messageInfo);
    }

    @Override
    public void messagePostTranslated(ChatMessageInfo messageInfo) {
        sendText(messageInfo);
    }

    @Override
    public void messageTranslatedInWatingState(ChatMessageInfo messageInfo) {
        chatListAdapter.notifyDataSetChanged();
    }

    @Override
    public void messageNotTranslated(ChatMessageInfo messageInfo) {
        // An untranslated message is still sent, with its original text only.
        sendText(messageInfo);
    }

    // ---- popups -------------------------------------------------------------------------------

    /**
     * Shows the popup unless the shown one has priority; forced shows it over anything.
     */
    private boolean showPopup(BasePopupView popup, boolean forced) {
        // Without force, a shown popup that PopUpManager says has priority keeps its place and the
        // new one is not shown.
        if (currentPopup != null && !forced && !PopUpManager.checkPopupPriority(currentPopup)) return false;
        if (currentPopup != null) linLayout.removeView(currentPopup);
        currentPopup = popup;
        // Covers the whole screen above every other view.
        linLayout.addView(popup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return true;
    }

    private void removePopup(BasePopupView popup) {
        linLayout.removeView(popup);
        // currentPopup is cleared only when it is the popup being removed.
        if (currentPopup == popup) currentPopup = null;
    }

    public BasePopupView getCurrentPopup() {
        return currentPopup;
    }

    void addReportAbusePopupWithBitmap(Bitmap bitmap) {
        // The bitmap is kept for yesClicked, which encodes it into the report.
        reportBitmap = bitmap;
        showPopup(new ReportAbuseView(this, this, bitmap, this), false);
    }

    @Override
    public void yesClicked(ReportAbuseView popupView) {
        removePopup(popupView);
        JSONObject report = new JSONObject();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            reportBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP keeps the Base64 text on one line inside the JSON.
            report.put("picture", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("report", report);
        // After reporting, the partner is dropped and a new search starts while the user is still
        // searching.
        closePeerConnection();
        if (searching) search();
    }

    @Override
    public void noClicked(ReportAbuseView popupView) {
        removePopup(popupView);
    }

    private void showBan(JSONObject data) {
        // Blocks Start until endBan, and the forced popup replaces any popup shown.
        banned = true;
        searching = false;
        // An empty string when the ban data has no BanId.
        banId = data.optString("BanId");
        showStartButton(true);
        showPopup(new BanInformationView(this, this, data, this), true);
    }

    @Override
    public void endBan() {
        banned = false;
        if (currentPopup instanceof BanInformationView) {
            ((BanInformationView) currentPopup).cancelCountDown();
            removePopup(currentPopup);
        }
    }

    @Override
    public void removeBanClick() {
        // When the app is below its minimum version and the server placed the update at the unban
        // window, the forced update popup replaces the purchase.
        if (needsUpdate() && originInfo.viewPosition == Constants.ViewPosition.UNBAN_WINDOW) {
            showPopup(new UpdateAppView(this, this, originInfo, this), true);
            return;
        }
        // After a paid purchase, the unban request sends the stored UserId and Hmac with banId;
        // its success ends the ban.
        BillingClient.getInstance().launchPurchase(this, Constants.SKU_UNBAN, (sku, paid) -> {
            if (!paid) {
                Toast.makeText(this, R.string.unban_unpaid, Toast.LENGTH_LONG).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("UserId", UserInfo.getSharedInstance().getUserId());
            params.put("Hmac", UserInfo.getSharedInstance().getHmac());
            params.put("BanId", banId);
            UnbanApi.shared().unban(params, new NetworkManagerHandler() {
                @Override
                public void success(StringResponse response) {
                    endBan();
                }

                @Override
                public void failure(VolleyError error) {
                    logAndToast("unban failed: " + error);
                }
            });
        });
    }

    @Override
    public void reasonLinkClick() {
        openRules();
    }

    @Override
    public void updateAppClick(String url) {
        // Opens the given URL with whatever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Counts connections; when the picked rule's connection limit is reached, asks "are you
     * there?" over the own camera picture, with a countdown of the rule's maxTimeLimit seconds.
     */
    private void checkAreYouThere() {
        UserInfo userInfo = UserInfo.getSharedInstance();
        BadUserPopupActivityInfo info = userInfo.badUserPopupActivityInfo;
        // Counts every connection; with no rule or a limit of 0 or less, nothing further happens.
        userInfo.currentConnectionStep++;
        if (info == null || info.connectionLimit <= 0 || userInfo.currentConnectionStep < info.connectionLimit) return;
        // With a limit of 3, the first two connections return and the third resets the count to 0
        // and captures a picture.
        userInfo.currentConnectionStep = 0;
        // One frame of the own camera is taken, and the listener removes itself before the popup
        // opens with that frame.
        localRender.addFrameListener(new EglRenderer.FrameListener() {
            @Override
            public void onFrame(Bitmap frame) {
                localRender.removeFrameListener(this);
                showPopup(new BadUserFrameView(MainActivity.this, MainActivity.this, frame, MainActivity.this, info.maxTimeLimit), false);
            }
        }, 1f);
    }

    @Override
    public void okClick() {
        // Only the are-you-there popup is closed by its OK.
        if (currentPopup instanceof BadUserFrameView) removePopup(currentPopup);
    }

    // ---- call volume --------------------------------------------------------------------------

    @Override
    public void volumeAtStart(int volume) {
        // Stored so a partner track that arrives later gets the level in onAddStream.
        callVolume = volume;
        applyVolume();
    }

    @Override
    public void volumeChanged(int volume) {
        callVolume = volume;
        applyVolume();
    }

    /**
     * The voice-call level scaled to the track's 0..10 gain; level 0 mutes.
     */
    private void applyVolume() {
        // Skipped until both a partner audio track and a known level exist.
        if (remoteAudioTrack == null || callVolume < 0) return;
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // At least 1, so a reported maximum of 0 cannot divide by zero.
        int max = Math.max(1, audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        // For example level 3 of a maximum of 5 gives a gain of 6.0, and the maximum level gives
        // 10.
        remoteAudioTrack.setVolume(callVolume * 10.0 / max);
    }
}
