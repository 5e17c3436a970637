package com.belvirex.OceanBlast;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class LDUserinfo {
    public LDUserinfo()
    {
    }

    /**
     * Arguments are positional and fishCfg, decCfg come before prop, unlike the field order, so
     * callers must follow this signature.
     */
    public LDUserinfo(String id, int lv, boolean removeAd, String currency, String fishCfg, String decCfg, String prop, String shopFish, String shopDec, String fishbowl,
            long timestamp)
    {
        super();
        mId = id;
        mLv = lv;
        mRemoveAd = removeAd;
        mCurrency = currency;
        mProp = prop;
        mShopFish = shopFish;
        mShopDec = shopDec;
        mFishCfg = fishCfg;
        mDecCfg = decCfg;
        mTimestamp = timestamp;
        mFishbowl = fishbowl;
    }

    public void updateData()
    {
    }

    /**
     * These revision flags start at -1 or false and are marked @Exclude, so they never enter the
     * stored model.
     */
    @Exclude
    public int mLocalPurchaseRevision = -1;
    @Exclude
    public boolean mProtectLocalPurchase = false;
    @Exclude
    public int mReadPurchaseRevision = -1;

    public String mId = "";
    public int mLv = 0;
    public int mGoldNum = 0;
    public int mFishNum = 0;
    public int mShellNum = 0;
    public boolean mRemoveAd = false;
    public long mTimestamp = 0;
    public String mProp = "";
    public String mShopFish = "";
    public String mShopDec = "";

    public String mDecCfg = "";
    public String mFishCfg = "";
    public String mCurrency = "";

    public String mFishbowl = "";

    public Map<String,Object> stars = new HashMap<>();

    @Exclude
    public Map<String, Object> toMap()
    {
        // mId, mGoldNum, mFishNum, mShellNum, stars and the @Exclude fields are left out of this
        // map.
        HashMap<String, Object> result = new HashMap<>();
        result.put("mLv", mLv);
        result.put("mCurrency", mCurrency);
        result.put("mRemoveAd", mRemoveAd);
        result.put("mProp", mProp);
        result.put("mShopFish", mShopFish);
        result.put("mShopDec", mShopDec);
        // mTimestamp is never written by toMap; the map carries ServerValue.TIMESTAMP in its
        // place.
        result.put("mTimestamp", ServerValue.TIMESTAMP);
        result.put("mFishCfg", mFishCfg);
        result.put("mDecCfg", mDecCfg);
        result.put("mFishbowl", mFishbowl);
        return result;
    }
}
