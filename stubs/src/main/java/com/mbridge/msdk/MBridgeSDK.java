// Stand-in for the Mintegral (MBridge) SDK: keeps the consent and do-not-track statuses it is given.
package com.mbridge.msdk;

import android.content.Context;

public class MBridgeSDK {

    private int consentStatus = -1;
    private boolean doNotTrackStatus;

    public void setConsentStatus(Context context, int consentStatus) {
        this.consentStatus = consentStatus;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public void setDoNotTrackStatus(boolean doNotTrackStatus) {
        this.doNotTrackStatus = doNotTrackStatus;
    }

    public boolean getDoNotTrackStatus() {
        return doNotTrackStatus;
    }
}
