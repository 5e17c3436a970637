// Stand-in for the Google Mobile Ads SDK: the helper that sets how a window lays out around the display cutout.
package com.google.android.gms.ads.internal.util;

import android.view.WindowManager;

public class k_2 {

    public static void a(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
