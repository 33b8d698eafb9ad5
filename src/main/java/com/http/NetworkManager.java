/*
 * Builds and queues Volley requests whose responses arrive as StringResponse objects. A caller
 * sets the base URL. Then request or get appends the path, plus the encoded params for GET, to
 * that URL, merges the headers and adds the request to the queue that start created. start must
 * run before any request, because request uses the queue field directly. Callers share state
 * through the singleton's mBaseUrl, which each call reads while it builds the URL.
 */
package com.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetworkManager {

    private static volatile NetworkManager instance = null;
    /**
     * Callers overwrite this before a request. The value present when request runs is the one
     * used.
     */
    protected String mBaseUrl = "https://service.example/words";
    /**
     * Added to every request after Volley's own headers and before the per-call ones.
     */
    protected Map<String, String> mDefaultHeaders = new HashMap<>();
    protected RequestQueue mRequestQueue;

    public static NetworkManager shared() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public void start(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    protected String fullyQualifiedUrlForPath(String path) {
        if (mBaseUrl != null) {
            return mBaseUrl + path;
        } else {
            throw new IllegalStateException("BaseUrl not initialized");
        }
    }

    /**
     * Turns params into a query string. For example, {"q": "a b"} gives "?q=a+b", each further
     * entry adds "&k=v", and an empty map gives "". Keys and values are URL-encoded as UTF-8.
     */
    private String flattenParams(Map<String, String> params) {
        StringBuilder encodedParams = null;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (encodedParams == null) {
                encodedParams = new StringBuilder();
                encodedParams.append("?");

            } else {
                encodedParams.append("&");
            }

            String key = null;
            String value = null;

            try {
                key = URLEncoder.encode(entry.getKey(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                value = URLEncoder.encode(entry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            encodedParams.append(key + "=" + value);
        }

        return encodedParams == null ? "" : encodedParams.toString();
    }

    /**
     * Only GET puts params into the URL; for other methods getParams returns them and Volley
     * encodes them as the body. Throws IllegalStateException if mBaseUrl is null. It also needs
     * start to have run, because it adds to mRequestQueue directly.
     */
    public Request request(int method, String path, final Map<String, String> params, final Map<String, String> headers,
                              final Response.Listener listener, final Response.ErrorListener errorListener) {

        if (method == Request.Method.GET) {
            if (params != null) {
                path += this.flattenParams(params);
            }
        }

        Request request = new Request<StringResponse>(method, this.fullyQualifiedUrlForPath(path), errorListener) {
            @Override
            protected Response<StringResponse> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new StringResponse(response), getCacheEntry());
            }

            @Override
            protected void deliverResponse(StringResponse response) {
                listener.onResponse(response);
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each later putAll overwrites earlier keys. Per-call headers therefore win over
                // defaults, and defaults win over Volley's base headers.
                Map<String, String> requestHeaders = new HashMap<>();
                requestHeaders.putAll(super.getHeaders());

                if (mDefaultHeaders != null) {
                    requestHeaders.putAll(mDefaultHeaders);
                }

                if (headers != null) {
                    requestHeaders.putAll(headers);
                }

                return requestHeaders;
            }
        };

        mRequestQueue.add(request);
        return request;
    }

    /**
     * The method argument is passed through unchanged, so a non-GET request can be sent this way
     * too. No per-call headers are added.
     */
    public Request get(int method, String path, Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) {
        return this.request(method, path, params, null, listener, errorListener);
    }
}
