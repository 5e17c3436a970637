// Stand-in for the Google User Messaging Platform (UMP) consent SDK: the user's consent status, known once an update has succeeded.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public static final class PrivacyOptionsRequirementStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /**
     * Whether the user is where privacy options must be offered (and consent asked); a test may
     * change it.
     */
    private static int privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    private int consentStatus = ConsentStatus.UNKNOWN;
    private boolean updated;

    ConsentInformation() {
    }

    public static void setPrivacyOptionsRequirementStatus(int status) {
        privacyOptionsRequirementStatus = status;
    }

    /**
     * Succeeds on the main looper. Consent is then required where privacy options are, unless it
     * was already obtained.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            updated = true;
            if (privacyOptionsRequirementStatus != PrivacyOptionsRequirementStatus.REQUIRED) {
                consentStatus = ConsentStatus.NOT_REQUIRED;
            } else if (consentStatus != ConsentStatus.OBTAINED) {
                consentStatus = ConsentStatus.REQUIRED;
            }
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    /**
     * The user agrees, and the form records that for ad networks as IAB TCF purpose consents.
     */
    void consentGathered(Context context) {
        if (consentStatus == ConsentStatus.REQUIRED) {
            consentStatus = ConsentStatus.OBTAINED;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_PurposeConsents", "1").apply();
        }
    }

    public boolean canRequestAds() {
        return updated;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public int getPrivacyOptionsRequirementStatus() {
        return updated ? privacyOptionsRequirementStatus : PrivacyOptionsRequirementStatus.UNKNOWN;
    }
}
