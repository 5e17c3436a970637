// Stand-in for the Google User Messaging Platform (UMP) consent SDK: hands out the app's consent information and shows its forms.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    private static final int INVALID_OPERATION = 3;

    private static ConsentInformation consentInformation;

    public static ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    /**
     * Answers on the main looper. When consent is required, the form gathers it first.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            getConsentInformation(activity).consentGathered(activity);
            listener.onConsentFormDismissed(null);
        });
    }

    /**
     * Answers on the main looper; no form can show over an activity that is finishing.
     */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(activity.isFinishing()
                ? new FormError(INVALID_OPERATION, "The activity is finishing") : null));
    }
}
