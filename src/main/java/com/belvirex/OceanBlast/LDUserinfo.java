package com.belvirex.OceanBlast;

import datastore.NotStored;
import datastore.StoredModel;
import datastore.TimestampPlaceholder;

import java.util.HashMap;
import java.util.Map;

@StoredModel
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
     * These revision flags start at -1 or false and are marked NotStored, so they never enter the
     * stored model.
     */
    @NotStored
    public int mLocalPurchaseRevision = -1;
    @NotStored
    public boolean mProtectLocalPurchase = false;
    @NotStored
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

    @NotStored
    public Map<String, Object> toMap()
    {
        // mId, mGoldNum, mFishNum, mShellNum, stars and the NotStored fields are left out of this
        // map.
        HashMap<String, Object> result = new HashMap<>();
        result.put("mLv", mLv);
        result.put("mCurrency", mCurrency);
        result.put("mRemoveAd", mRemoveAd);
        result.put("mProp", mProp);
        result.put("mShopFish", mShopFish);
        result.put("mShopDec", mShopDec);
        // mTimestamp is never written by toMap; the map carries TimestampPlaceholder.VALUE in its
        // place.
        result.put("mTimestamp", TimestampPlaceholder.VALUE);
        result.put("mFishCfg", mFishCfg);
        result.put("mDecCfg", mDecCfg);
        result.put("mFishbowl", mFishbowl);
        return result;
    }
}
