// Stand-in for Firebase (not served by any registry this project reaches): called members only.
package com.google.firebase.iid;

import java.util.UUID;

/** Hands out one random instance token per process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
