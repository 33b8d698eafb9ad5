/*
 * Sends an unban request as a GET, with the given params as its query string, and passes the
 * result to a NetworkManagerHandler. Like CommonApi, it goes through the NetworkManager singleton
 * and repoints that singleton's shared base URL for the call.
 */
package com.http;

import com.Constants;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class UnbanApi {

    private static volatile UnbanApi instance = null;

    /**
     * Double-checked lazy singleton. It locks on CommonApi.class, the same monitor that
     * CommonApi.shared uses.
     */
    public static UnbanApi shared() {
        if (instance == null) {
            synchronized (CommonApi.class) {
                if (instance == null) {
                    instance = new UnbanApi();
                }
            }
        }
        return instance;
    }

    public void unban(Map<String, String> params, final NetworkManagerHandler handler) {
        // This overwrites the shared base URL with the setting Constants.API_URL_UNBAN. The full
        // URL becomes that setting + the query, e.g. ".../api/v1/bans/unban/?k=v".
        NetworkManager.shared().mBaseUrl = Constants.API_URL_UNBAN;
        // success and failure run on Volley's delivery thread, which is the main thread by
        // default.
        NetworkManager.shared().get(Request.Method.GET, "", params, new Response.Listener<StringResponse>() {
            @Override
            public void onResponse(StringResponse response) {
                handler.success(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.failure(error);
            }
        });
    }
}
