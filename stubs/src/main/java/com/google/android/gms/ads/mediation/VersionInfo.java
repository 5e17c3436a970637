// Stand-in for the Google Mobile Ads SDK (mediation): the version of an adapter or of the network it calls.
package com.google.android.gms.ads.mediation;

public class VersionInfo extends com.google.android.gms.ads.VersionInfo {

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        super(majorVersion, minorVersion, microVersion);
    }
}
