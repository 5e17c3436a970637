// Stand-in for the Google Mobile Ads SDK: a version as major.minor.micro, which nothing here reads.
package com.google.android.gms.ads;

public class VersionInfo {

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
    }
}
