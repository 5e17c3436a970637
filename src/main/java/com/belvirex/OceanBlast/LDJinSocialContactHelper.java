package com.belvirex.OceanBlast;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Collections;

/**
 * Social login for the cloud save: a Facebook login signs in to Firebase Auth with the Facebook
 * token, and LDFirebaseHelper then binds the cloud data of that user. The native methods are the
 * game's side of the cloud save.
 */
public class LDJinSocialContactHelper {

    private static CallbackManager mCallbackManager;
    private static FirebaseAuth mFirebaseAuth;

    /**
     * Called once from OceanBlast.onCreate. A successful Facebook login signs in to Firebase;
     * a cancelled or failed one changes nothing.
     */
    public static void initFacebook() {
        mFirebaseAuth = FirebaseAuth.getInstance();
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInWithFacebookToken(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    /**
     * Only a successful Firebase sign-in reports the login to the cloud save.
     */
    private static void signInWithFacebookToken(String token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token);
        mFirebaseAuth.signInWithCredential(credential).addOnCompleteListener(OceanBlast.sharedInstance(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    LDFirebaseHelper.checkLoginSuccessful();
                }
            }
        });
    }

    /**
     * The cloud session follows the user who is signed in when the activity starts.
     */
    public static void socialContactHelperOnStart() {
        if (mFirebaseAuth != null) {
            LDFirebaseHelper.initDatabaseReference();
        }
    }

    public static void socialContactHelperOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True while a user is signed in to Firebase.
     */
    public static boolean getFacebookLogState() {
        return mFirebaseAuth != null && mFirebaseAuth.getCurrentUser() != null;
    }

    public static FirebaseAuth getFirebaseAuth() {
        return mFirebaseAuth;
    }

    /**
     * Called by the game to start a Facebook login. The login runs on the UI thread.
     */
    public static void loginFacebook() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logIn(OceanBlast.sharedInstance(), Collections.singletonList("public_profile"));
            }
        });
    }

    /**
     * Logs out of Facebook and Firebase; the cloud session is then reset to no user.
     */
    public static void logOutFacebook() {
        LoginManager.getInstance().logOut();
        if (mFirebaseAuth != null) {
            mFirebaseAuth.signOut();
        }
        LDFirebaseHelper.initDatabaseReference();
    }

    public native static void updateDateFinish();
    public native static void facebookLogSuccessful();
    public native static void writeUserInfoDate();
    public native static void setTimestamp(long timestamp);
    public native static int getGoogleGrantRevision();
    public native static boolean canApplyGoogleCloudData(int purchaseRevision);
    public native static void updateUserInfoDate(String uid, int lv, boolean removeAd, String currency, String fishCfg, String decCfg, String prop, String shopFish, String shopDec, String fishbowl, long timestamp, boolean showUpdate);
    public native static void confirmGoogleCloudRevision(int revision);
    public native static void setNeedUpdateData();
    public native static void deleteDataResult(boolean success);
}
