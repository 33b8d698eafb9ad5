/*
 * Sends one message text to a translation endpoint and reports the result through
 * TranslationServiceInterface callbacks. Results are cached per target locale in static maps from
 * source text to translation. translateTextFormLangToLang checks the token and target locale
 * first, then the cache, and only on a miss posts a JSON request on its own queue. A 500 ms timer
 * and the response race through a shared two-flag array; whichever finishes first decides whether
 * the result goes to messageTranslated or, after a WAITING report, to messagePostTranslated.
 * setMicrosoftToken must be called first, or every message is reported as not translated.
 */
package com.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.Constants;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvorix.ChatMessageInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates chat messages with the Microsoft Translator v3 endpoint and caches results per target
 * locale, setting the message's MESSAGE_TRANSLATION_STATE.
 */
public class TranslationApi extends NetworkManager {
    /**
     * Maps each target locale to its cache of source text to translated text. The field is static,
     * so all instances share it.
     */
    public static HashMap<String, HashMap<String, String>> localeItems;
    private static final String TAG = "TranslationAPI";
    private static TranslationApi sharedInstance = null;
    /**
     * Stays null until setMicrosoftToken is called; while it is null, no request is sent.
     */
    private String mToken = null;
    /**
     * Prefix of the Authorization value, which becomes "Bearer <token>".
     */
    private String appid = "Bearer";
    /**
     * Created lazily from the first Context passed in and reused for all later requests.
     */
    private RequestQueue queue;

    private static TranslationApi init() {
        sharedInstance = new TranslationApi();
        TranslationApi.resetCachedWords();
        return sharedInstance;
    }

    /**
     * Replaces every cache with an empty one for a fixed set of locale codes. A target outside
     * this set gets no cache, so its results are fetched each time and never stored.
     */
    public static void resetCachedWords() {
        localeItems = new HashMap<>();

        localeItems.put("en", new HashMap<String, String>());
        localeItems.put("ar", new HashMap<String, String>());
        localeItems.put("de", new HashMap<String, String>());
        localeItems.put("es", new HashMap<String, String>());
        localeItems.put("fr", new HashMap<String, String>());
        localeItems.put("hi", new HashMap<String, String>());
        localeItems.put("it", new HashMap<String, String>());
        localeItems.put("ja", new HashMap<String, String>());
        localeItems.put("nl", new HashMap<String, String>());
        localeItems.put("pl", new HashMap<String, String>());
        localeItems.put("pt", new HashMap<String, String>());
        localeItems.put("ru", new HashMap<String, String>());
        localeItems.put("zh", new HashMap<String, String>());
        localeItems.put("sk", new HashMap<String, String>());
        localeItems.put("ms", new HashMap<String, String>());
        localeItems.put("fi", new HashMap<String, String>());
        localeItems.put("in", new HashMap<String, String>());
        localeItems.put("th", new HashMap<String, String>());
        localeItems.put("da", new HashMap<String, String>());
        localeItems.put("nb", new HashMap<String, String>());
        localeItems.put("hu", new HashMap<String, String>());
        localeItems.put("cs", new HashMap<String, String>());
        localeItems.put("vi", new HashMap<String, String>());
        localeItems.put("iw", new HashMap<String, String>());
        localeItems.put("ro", new HashMap<String, String>());
        localeItems.put("ko", new HashMap<String, String>());
        localeItems.put("sv", new HashMap<String, String>());
        localeItems.put("uk", new HashMap<String, String>());
    }

    /**
     * Creates the instance, with fresh caches, on the first call and returns that same instance
     * afterwards.
     */
    public static TranslationApi getSharedInstance() {
        if (sharedInstance != null) {
            return sharedInstance;
        }
        return init();
    }

    /**
     * Rethrows JSONException unchecked so callers need no try block.
     */
    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The token is read when each request's headers are built, so a new token also applies to
     * requests queued but not yet sent.
     */
    public void setMicrosoftToken(String token) {
        mToken = token;
    }

    /**
     * Must be called on a thread with a Looper, because the waiting timer uses a Handler bound to
     * the calling thread. Results are written into messageInfo itself before any callback receives
     * it.
     */
    public void translateTextFormLangToLang(final String fromLocale,
                                            final String toLocale,
                                            final ChatMessageInfo messageInfo,
                                            final TranslationServiceInterface translationServiceInterface, Context context) {

        // [0]: the waiting state was already reported, [1]: the request is finished or timed out
        final Boolean[] isPostMessage = {false, false};
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        // A missing token or an empty target locale ends the call at once, with nothing sent and
        // nothing cached.
        if (mToken == null || toLocale.equals("")) {
            messageInfo.messageTextTranslated = "";
            messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
            translationServiceInterface.messageNotTranslated(messageInfo);
            return;
        }

        // This request's own cache, so a later request to another locale can't swap it.
        final HashMap<String, String> currentLocalewords = localeItems == null ? null : localeItems.get(toLocale);
        try {
            if (localeItems != null) {
                // A cache hit is delivered synchronously as TRANSLATED. No request is sent and the
                // waiting timer never starts.
                if (currentLocalewords != null && currentLocalewords.containsKey(messageInfo.messageText)) {
                    messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED;
                    messageInfo.messageTextTranslated = currentLocalewords.get(messageInfo.messageText);
                    translationServiceInterface.messageTranslated(messageInfo);
                    Log.w("logapp1", "TranslationApi - translate from cache");

                    return;
                }
            }
        } catch (Exception e) {
            // Any failure while reading the cache discards all caches and falls through to a fresh
            // request.
            e.printStackTrace();
            resetCachedWords();
        }

        String message = messageInfo.messageText;
        String fromString = "from=";
        String toString = "to=";
        // For "en" to "de", this appends "&from=en&to=de" to Constants.API_TRANSLATOR_URL.
        String params = Constants.API_TRANSLATOR_URL + String.format("&%s%s&%s%s", fromString, fromLocale, toString, toLocale);

        JSONObject jsonObjectMsg = new JSONObject();
        try {
            jsonObjectMsg.put("text", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is a one-element JSON array such as [{"text":"Hello"}], which getBody encodes
        // as UTF-8.
        final String requestBody = "[" + jsonObjectMsg.toString() + "]";


        StringRequest stringRequest = new StringRequest(Request.Method.POST, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.w("logapp1", "TranslationApi - translate from request");
                        String translatedString = "";
                        try {
                            // Expects an array whose first item holds a translations array, and
                            // takes the first translation's text. For example,
                            // [{"translations":[{"text":"Hallo"}]}] gives "Hallo".
                            JSONArray resultArray = new JSONArray(response);
                            JSONArray translations = resultArray.getJSONObject(0).getJSONArray("translations");
                            translatedString = translations.getJSONObject(0).getString("text");
                        } catch (Exception e) {
                            // An answer of another shape is reported as not translated, as an
                            // error is, and nothing is cached.
                            messageInfo.messageTextTranslated = "";
                            messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
                            e.printStackTrace();
                            translationServiceInterface.messageNotTranslated(messageInfo);
                            isPostMessage[0] = false;
                            isPostMessage[1] = true;
                            return;
                        }
                        messageInfo.messageTextTranslated = translatedString;

                        // True only when the 500 ms timer has already reported WAITING, so the
                        // final result goes to messagePostTranslated instead.
                        if (isPostMessage[0]) {
                            // A translation equal to the source, ignoring case, counts as
                            // untranslated and is not cached. For example, "OK" coming back as
                            // "ok" gives NOT_TRANSLATED.
                            if (translatedString.toLowerCase().equals(messageInfo.messageText.toLowerCase())) {
                                messageInfo.messageTextTranslated = "";
                                messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
                            } else {
                                messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED;

                                // Writes into the map captured at the start of the call. If
                                // resetCachedWords ran in between, that map is no longer in
                                // localeItems, so later lookups don't see the entry.
                                if (currentLocalewords != null) {
                                    currentLocalewords.put(messageInfo.messageText, messageInfo.messageTextTranslated);
                                }
                            }
                            translationServiceInterface.messagePostTranslated(messageInfo);
                        } else {
                            if (translatedString.toLowerCase().equals(messageInfo.messageText.toLowerCase())) {
                                messageInfo.messageTextTranslated = "";
                                messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
                            } else {
                                messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.TRANSLATED;

                                if (currentLocalewords != null) {
                                    currentLocalewords.put(messageInfo.messageText, messageInfo.messageTextTranslated);
                                }
                            }

                            // Unlike the waiting branch, this branch also turns an empty
                            // translation into NOT_TRANSLATED before reporting.
                            if (messageInfo.messageTextTranslated.equals("")) {
                                messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
                            }
                            translationServiceInterface.messageTranslated(messageInfo);
                        }
                        // Marks the request finished, so a timer that has not fired yet reports
                        // nothing.
                        isPostMessage[0] = false;
                        isPostMessage[1] = true;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure that comes after the WAITING report is still delivered here,
                        // through messageNotTranslated.
                        messageInfo.messageTextTranslated = "";
                        messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
                        translationServiceInterface.messageNotTranslated(messageInfo);

                        isPostMessage[0] = false;
                        isPostMessage[1] = true;
                    }
                }
        ) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json");
                // Reads mToken at the moment Volley asks for headers, so the value sent is "Bearer
                // <token>".
                headers.put("Authorization", String.format("%s %s", appid, TranslationApi.this.mToken));
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends the JSON array text as UTF-8 bytes; if encoding fails, no body is
                    // sent.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Matches the Content-Type header set in getHeaders.
                return "application/json";
            }
        };

        // Each attempt waits 2000 ms. Volley's default retry count and backoff multiplier apply,
        // so a retried attempt gets a longer timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Log.i(TAG, "translateTextFormLangToLang: " + stringRequest);

        queue.add(stringRequest);

        // reports the waiting state if no answer has arrived after 500 ms
        Handler handler = new Handler();
        // Volley delivers responses on the main thread. When this method is called from the main
        // thread, the timer and the listeners therefore never run at the same time.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Acts only if neither a response nor an error has arrived yet. It sets both
                // flags, so a later response goes to messagePostTranslated.
                if (!isPostMessage[1]) {
                    messageInfo.messageTextTranslated = "";
                    messageInfo.state = Constants.MESSAGE_TRANSLATION_STATE.WAITING;
                    translationServiceInterface.messageTranslatedInWatingState(messageInfo);
                    isPostMessage[0] = true;
                    isPostMessage[1] = true;

                }
            }
        }, 500);
    }

    /**
     * Callbacks for the four outcomes. Each receives the same messageInfo object, already updated
     * with its state and messageTextTranslated.
     */
    public interface TranslationServiceInterface {
        void messageTranslated(ChatMessageInfo messageInfo);
        void messagePostTranslated(ChatMessageInfo messageInfo);
        void messageTranslatedInWatingState(ChatMessageInfo messageInfo);
        void messageNotTranslated(ChatMessageInfo messageInfo);

    }
}
