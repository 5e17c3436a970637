// Stand-in for Firebase Auth's AuthCredential: a sign-in provider's token offered to FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {

    private final String mProvider;
    private final String mToken;

    AuthCredential(String provider, String token) {
        mProvider = provider;
        mToken = token;
    }

    public String getProvider() {
        return mProvider;
    }

    String getToken() {
        return mToken;
    }
}
