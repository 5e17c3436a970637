// Stand-in for Firebase Auth: a Facebook credential signs in when its token is the Facebook SDK's
// current access token (the check the auth service makes with Facebook); the player's uid follows
// from the Facebook user id, so the same Facebook user is always the same player. The result is
// posted to the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.SettableTask;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** The signed-in player's uid, or null when no one is signed in. */
    public synchronized String getUid() {
        return mCurrentUser == null ? null : mCurrentUser.getUid();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        SettableTask<AuthResult> task = new SettableTask<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (!FacebookAuthProvider.PROVIDER_ID.equals(credential.getProvider()) || accessToken == null
                    || !accessToken.getToken().equals(credential.getToken())) {
                task.setException(new IllegalArgumentException("The auth credential is malformed or has expired"));
                return;
            }
            String providerUserKey = credential.getProvider() + ":" + accessToken.getUserId();
            FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(
                    providerUserKey.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
            synchronized (this) {
                mCurrentUser = user;
            }
            task.setResult(new AuthResult());
        });
        return task;
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }
}
