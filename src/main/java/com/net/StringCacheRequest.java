/*
 * A Volley string request whose cache entry always gets fixed lifetimes, whatever the server's
 * cache headers say. The body is decoded with the charset named in the headers and delivered to
 * the listener. Volley keeps the returned entry and can answer a later identical request from it.
 */
package com.net;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringCacheRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public StringCacheRequest(int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public StringCacheRequest(String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        // Shorthand for the same request issued as a GET.
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        // Volley's parseCacheHeaders returns null when the headers say no-cache or no-store. A
        // blank entry is used in that case, so the response is cached anyway.
        if (cacheEntry == null) { cacheEntry = new Cache.Entry(); }

        final long cacheSoftTtl = 3 * 60 * 1000; // 3 minutes
        final long cacheTtl = 24 * 3600 * 1000; // 24 hours
        long now = System.currentTimeMillis();

        cacheEntry.data = response.data;
        // After softTtl Volley still delivers the cached copy but also refreshes it from the
        // network, and after ttl the copy is no longer used. Example: a response stored at time T
        // is served from cache alone until T+180000 ms, and served with a refresh until T+86400000
        // ms.
        cacheEntry.softTtl = now + cacheSoftTtl;
        cacheEntry.ttl = now + cacheTtl;

        String headerValue;
        headerValue = response.headers.get("Date");
        if (headerValue != null) { cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue); }
        headerValue = response.headers.get("Last-Modified");
        if (headerValue != null) { cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue); }
        // Keeps the headers so that a response rebuilt from the cache carries them.
        cacheEntry.responseHeaders = response.headers;

        final String outputString;
        try {
            outputString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {

            // If the named charset is not supported, the bytes are decoded with the platform
            // default charset instead of failing the request.
            return Response.success(new String(response.data), cacheEntry);
        }

        return Response.success(outputString, cacheEntry);
    }
}
