/*
 * Keeps a NetworkResponse's status, body, headers and not-modified flag. It also holds the body
 * decoded once as text with the platform's default charset.
 */
package com.http;

import com.android.volley.NetworkResponse;

public class StringResponse extends NetworkResponse {

    protected String response;

    public StringResponse(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified);
        this.response = new String(response.data);
    }

    public String getResponse() {
        return response;
    }
}
