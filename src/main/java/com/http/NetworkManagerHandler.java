/*
 * Receives a request's outcome: the wrapped response, or the Volley error.
 */
package com.http;

import com.android.volley.VolleyError;

public interface NetworkManagerHandler {

    void success(StringResponse response);

    void failure(VolleyError error);

}
