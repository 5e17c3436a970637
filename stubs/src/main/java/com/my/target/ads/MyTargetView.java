// Stand-in for the myTarget SDK: a banner view for a numeric slot, measured to its ad size. A load of
// slot 0 (no slot) fails, any other loads; answers are posted to the main looper and go to the
// listener set when they arrive, and none after destroy.
package com.my.target.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends View {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);
        void onNoAd(IAdLoadingError error, MyTargetView view);
        void onShow(MyTargetView view);
        void onClick(MyTargetView view);
    }

    /** Banner size: the given width in dp, 50 dp high, or 90 dp from 728 dp wide in portrait. */
    public static class AdSize {
        private final int widthPixels;
        private final int heightPixels;

        private AdSize(int widthPixels, int heightPixels) {
            this.widthPixels = widthPixels;
            this.heightPixels = heightPixels;
        }

        public static AdSize getAdSizeForCurrentOrientation(int widthDp, Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            boolean portrait = context.getResources().getConfiguration().orientation
                    != Configuration.ORIENTATION_LANDSCAPE;
            int heightDp = portrait && widthDp >= 728 ? 90 : 50;
            return new AdSize(Math.round(widthDp * density), Math.round(heightDp * density));
        }

        public int getHeightPixels() {
            return heightPixels;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private int slotId = 0;
    private MyTargetViewListener listener;
    private boolean destroyed = false;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    /** Refresh is never automatic here; the view reloads only when load is called. */
    public void setRefreshAd(boolean refreshAd) {
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (slotId != 0) listener.onLoad(this);
            else listener.onNoAd(new IAdLoadingError() { }, this);
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(adSize.widthPixels, widthMeasureSpec),
                resolveSize(adSize.heightPixels, heightMeasureSpec));
    }
}
