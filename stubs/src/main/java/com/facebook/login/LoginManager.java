// Stand-in for the Facebook SDK's LoginManager: a login succeeds at once for the Facebook account
// signed in on this device (one fixed local user), with a new access token that becomes the
// current one; the result is posted to the main looper for the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    /** The Facebook user id of the account signed in on this device. */
    private static final String DEVICE_USER_ID = "100000000000001";

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), DEVICE_USER_ID);
            AccessToken.setCurrentAccessToken(accessToken);
            if (mCallback != null) {
                mCallback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
