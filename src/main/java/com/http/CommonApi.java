/*
 * Fetches a word list from the endpoint in Constants.API_URL_REGULAR_BAD_WORDS and passes the
 * outcome to a NetworkManagerHandler. The request does not go through this instance. It goes
 * through the NetworkManager singleton, after that singleton's shared base URL is pointed at the
 * word-list endpoint.
 */
package com.http;

import com.Constants;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class CommonApi extends NetworkManager {

    private static volatile CommonApi instance = null;

    /**
     * Double-checked lazy singleton: the volatile field lets another thread see a fully built
     * instance without taking the lock.
     */
    public static CommonApi shared() {
        if (instance == null) {
            synchronized (CommonApi.class) {
                if (instance == null) {
                    instance = new CommonApi();
                }
            }
        }
        return instance;
    }

    public void getBadWords(Map<String, String> params, final NetworkManagerHandler handler) {
        NetworkManager.shared().mBaseUrl = Constants.API_URL_REGULAR_BAD_WORDS;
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
