// Stand-in for the AppsFlyer SDK's AppsFlyerLib: records the dev key given to init
// and whether tracking was started; it sends nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

    private static AppsFlyerLib sInstance;

    private String mDevKey;
    private boolean mStarted;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        mDevKey = devKey;
        return this;
    }

    /** Starts tracking; without an earlier init there is no dev key and nothing starts. */
    public void start(Context context) {
        mStarted = mDevKey != null;
    }

    public String getDevKey() {
        return mDevKey;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
