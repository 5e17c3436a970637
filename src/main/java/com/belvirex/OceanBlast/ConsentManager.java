/*
 * Wraps the Google User Messaging Platform consent flow in a lazily created instance bound to
 * OceanBlast.sharedInstance(). requestConsentInfo refreshes consent information, records the
 * status, then loads and shows the consent form if one is required, reporting to the caller's
 * callback. Other methods expose the live status, whether ads may be requested, and the privacy
 * options form.
 */
package com.belvirex.OceanBlast;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {

    public interface ConsentCallback {
        void onResult(FormError formError);
    }

    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    /**
     * UNKNOWN until the first successful consent update; afterwards it holds the status read just
     * before the form is shown.
     */
    private int cachedConsentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    private ConsentManager() {
        consentInformation = UserMessagingPlatform.getConsentInformation(OceanBlast.sharedInstance());
    }

    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    /**
     * Reads the SDK's current state on each call; nothing is cached here.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void requestConsentInfo(ConsentCallback callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // Success continues into onConsentInfoUpdated; failure passes the error to the callback,
        // and a null callback is skipped on both paths.
        consentInformation.requestConsentInfoUpdate(OceanBlast.sharedInstance(),
            params,
            () -> onConsentInfoUpdated(callback),
            (requestConsentError) -> {
                if (callback != null) {
                    callback.onResult(requestConsentError);
                }
            }
        );
    }

    public int getConsentStatus() {
        return consentInformation.getConsentStatus();
    }

    public int getCachedConsentStatus() {
        return cachedConsentStatus;
    }

    /**
     * The user's answer in the consent or privacy options form, as the form records it for ad
     * networks: IAB TCF purpose 1 (store and access information on a device).
     */
    public boolean hasUserConsent() {
        return PreferenceManager.getDefaultSharedPreferences(OceanBlast.sharedInstance())
            .getString("IABTCF_PurposeConsents", "").startsWith("1");
    }

    /**
     * True only for REQUIRED; any other requirement status gives false.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    private void onConsentInfoUpdated(ConsentCallback callback) {
        // Read before the form is shown, so if the user then answers, this cached value can differ
        // from getConsentStatus().
        cachedConsentStatus = ConsentManager.getInstance().getConsentStatus();
        ConsentManager.getInstance().showConsentForm(callback);
    }

    private void showConsentForm(ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            OceanBlast.sharedInstance(),
            (loadAndShowError) -> {
                // The two checks are independent: the callback receives the error when one occurs
                // and null whenever canRequestAds() is true afterwards, so one call may see both.
                if (loadAndShowError != null) {
                    // Consent gathering failed.
                    if (callback != null) {
                        callback.onResult(loadAndShowError);
                    }
                }

                // Consent has been gathered.
                if (ConsentManager.getInstance().canRequestAds()) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }
        );
    }
}
