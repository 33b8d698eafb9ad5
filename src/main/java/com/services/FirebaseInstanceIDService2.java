package com.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService2 extends FirebaseInstanceIdService {

    private static final String TAG = "logapp1firebase";

    /**
     * Runs when the instance ID token changes; the token is not logged and only reaches the empty
     * sendRegistrationToServer.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Intended to hand the token to the app server; does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
