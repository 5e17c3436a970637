// Stand-in for the Google User Messaging Platform (UMP) consent SDK: a consent or privacy options form.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
