/*
 * Adapts a Google Mobile Ads banner to the mediation banner interface. loadBannerAd reads an ad
 * unit id from the server parameters, builds an AdView sized from the requested AdSize, and starts
 * loading it with this object as its listener. The listener methods relay results to two
 * callbacks. A load failure goes to the load callback. A successful load hands this adapter to the
 * load callback and keeps the banner callback it returns, and later clicks, impressions, opens and
 * closes go to that banner callback. getView returns the view built during loading, so it is null
 * until loadBannerAd has created it.
 */
package com.belvirex.OceanBlast.AD;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

public class BannerAdAdapter extends com.google.android.gms.ads.AdListener implements MediationBannerAd {
    /**
     * Stays null until onAdLoaded, so click, impression, open and close events that arrive before
     * a successful load are not reported.
     */
    private MediationBannerAdCallback bannerCallback = null;
    private final MediationBannerAdConfiguration configuration;
    private final MediationAdLoadCallback loadCallback;
    private AdView adView;

    public BannerAdAdapter(@NonNull MediationBannerAdConfiguration configuration,
                           @NonNull MediationAdLoadCallback loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
    }

    public void loadBannerAd() {
        try{
            final String unitId = configuration.getServerParameters().getString("parameter");
            // A missing or empty id under the key "parameter" fails the load at once, and no view
            // is created.
            if(TextUtils.isEmpty(unitId)){
                loadCallback.onFailure(
                        new AdError(101, "Ad unit id is empty", "com.belvirex.toolkit.customevent"));
                return;
            }

            final Context context = configuration.getContext();
            adView = new AdView(context);
            adView.setDescendantFocusability(AdView.FOCUS_BLOCK_DESCENDANTS);
            adView.setAdUnitId(unitId);

            final com.google.android.gms.ads.AdSize adSize = configuration.getAdSize();
            int widthPx, heightPx, widthDp, heightDp;
            widthPx = adSize.getWidthInPixels(context);
            heightPx = adSize.getHeightInPixels(context);

            // convert the requested pixel size to dp
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            widthDp = Math.round(widthPx / displayMetrics.density);
            heightDp = Math.round(heightPx / displayMetrics.density);

            adView.setAdSize(new AdSize(widthDp, heightDp));
            adView.setAdListener(this);

            final AdRequest.Builder adrBuilder = new AdRequest.Builder();
            // Only the values of the mediation extras are used, each added as a keyword; the keys
            // themselves are ignored.
            for(String key : configuration.getMediationExtras().keySet()){
                adrBuilder.addKeyword(configuration.getMediationExtras().getString(key));
            }
            adView.loadAd(adrBuilder.build());
        }catch (Exception e){
        }
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void onAdClicked() {
        if(bannerCallback != null){
            bannerCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdClosed() {
        if(bannerCallback != null){
            bannerCallback.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        loadCallback.onFailure(loadAdError);
    }

    @Override
    public void onAdImpression() {
        if (bannerCallback != null) {
            bannerCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdLoaded() {
        // onSuccess returns the callback for this ad, and it is kept so that later events can be
        // reported through it.
        bannerCallback = (MediationBannerAdCallback) loadCallback.onSuccess(this);
    }

    @Override
    public void onAdOpened() {
        if(bannerCallback != null){
            bannerCallback.onAdOpened();
        }
    }
}
