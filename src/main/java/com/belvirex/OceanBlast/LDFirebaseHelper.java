/*
 * Keeps the signed-in player's save record at Users/<uid> in the Firebase Realtime Database in
 * step with the game, and wraps Remote Config and Analytics calls. A cloud session (the counter
 * m_nCloudSession plus the bound uid) is captured by each database callback and checked again
 * before the callback acts, so results from an earlier sign-in are dropped. A listener generation
 * does the same for reads. Reads come from a one-shot value listener or from getUserInfo. They are
 * merged against the in-memory record by level, then by timestamp. The result is either pushed to
 * the game on the GL thread through updateUiDate, or uploaded by write(), which re-arms the
 * listener when it succeeds.
 */
package com.belvirex.OceanBlast;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LDFirebaseHelper {

    /**
     * Created lazily in initDatabaseReference the first time a uid is bound.
     */
    private static FirebaseDatabase m_Database;
    /**
     * Points at Users/<uid> for m_BoundUid and is null while no uid is bound. With it null, write
     * fails, deleteData returns false and the listener is not added.
     */
    private static DatabaseReference mUserData;
    private static FirebaseAuth mFirebaseAuth;
    /**
     * Set by checkLoginSuccessful. While it is true, the next non-empty snapshot is adopted as is
     * and reported as a login success instead of being merged.
     */
    private static boolean mLoginSuccessful;
    /**
     * Marks that the next full UI push follows a login, which makes updateUiDate pass showUpdate
     * as true.
     */
    private static boolean mLoginUpdateUi;
    /**
     * False from the start of write() until the next read-back, updateUiDate or failure. While it
     * is false, a server snapshot replaces the in-memory record and only its timestamp reaches the
     * game.
     */
    private static boolean mCanUpdataLocalData = true;
    /**
     * The latest record handed in by the game through updateLocalDate. Its mLocalPurchaseRevision
     * is stamped onto records read afterwards.
     */
    private static LDUserinfo mlocalUserinfo;
    /**
     * The in-memory record that merges compare against and write() uploads. It is seeded from
     * whichever of the game or the server supplies a record first in the session.
     */
    private static LDUserinfo mUserinfo;
    private static boolean mCanUpdataLocalUi;
    /**
     * Raised by a full push in updateUiDate. It is cleared by write, deleteData and
     * getbackUpdataLocalUi, so one poll sees it at most once.
     */
    private static boolean mBackUpdataLocalUi;
    /**
     * Set when the first record of a session came from the server, so the following UI push passes
     * showUpdate as true.
     */
    private static boolean mStartGame;
    /**
     * Counts the uploads made since the last setWriteNum or session reset. write() refuses once it
     * reaches 2.
     */
    private static int mWriteNum;
    private static boolean mShowUpdate;
    /**
     * True while an upload is in flight. Merges and further writes are skipped, and new local data
     * is parked in m_pPendingLocalInfo.
     */
    private static boolean mIsWrite;
    private static boolean mDataChange;
    /**
     * The uid the current local record belongs to. Empty means none has been recorded yet.
     */
    private static String mlocalUid = "";
    /**
     * The one registered value listener, or null. addFirebaseDatabaseListener installs a new one
     * only when this is null.
     */
    private static ValueEventListener mValueEventListener;
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    private static FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAnalytics mFirebaseAnalytics1;
    /**
     * Default values that initRemoteConfig registers under the matching Remote Config keys.
     */
    private static final int iShowIntersitiaalInterval = 1;
    private static final int iShowIntersitiaalLevelId = 5;
    /**
     * Kept as a string. Remote Config's getBoolean parses it when read under the key
     * DidEndlessFestival.
     */
    private static final String bShouldEndlessFestival = "false";
    private static final int iTaiChi_Top10Percent = 5;
    private static final int iTaiChi_Top20Percent = 4;
    private static final int iTaiChi_Top30Percent = 3;
    private static final int iTaiChi_Top40Percent = 2;
    private static final int iTaiChi_Top50Percent = 1;
    private static final int iLDCountryCode = 5;

    /**
     * The uid that mUserData points at, empty while signed out. It is volatile, like
     * m_nCloudSession, because session checks also run on the GL thread.
     */
    private static volatile String m_BoundUid = "";
    /**
     * Incremented by each resetCloudSession. A callback that captured an older value treats itself
     * as stale and does nothing.
     */
    private static volatile long m_nCloudSession = 0;
    /**
     * Incremented whenever the value listener is added or removed. Reads compare the value they
     * captured, so an event from a replaced or removed listener is ignored.
     */
    private static long m_nListenerGeneration = 0;
    /**
     * Holds only the newest local record that arrived during an upload. write()'s success handler
     * replays it through updateLocalDate.
     */
    private static LDUserinfo m_pPendingLocalInfo;
    /**
     * Guards initRemoteConfig so its setup runs only once.
     */
    private static boolean __DidInitRemoteConfig = false;
    /**
     * Ad type codes that onPaidEventUserLTV maps to a content_type label.
     */
    public static int kLDFirebaseAdType_Banner = 1;
    public static int kLDFirebaseAdType_Interstitial = 2;
    public static int kLDFirebaseAdType_RewardVideo = 3;
    public static int kLDFirebaseAdType_RI = 4;

    static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    static boolean isLoginSuccessful() {
        return mLoginSuccessful;
    }

    public static void addFirebaseDatabaseListener() {
        // Listener bookkeeping happens on the main thread. From any other thread the call reposts
        // itself and returns at once, so the listener only exists later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            OceanBlast.sharedInstance().runOnUiThread(LDFirebaseHelper::addFirebaseDatabaseListener);
            return;
        }
        // Registers only when no listener is active, a user node is bound and getFacebookLogState
        // reports true. Otherwise the call does nothing.
        if (mValueEventListener == null && mUserData != null && LDJinSocialContactHelper.getFacebookLogState()) {
            final long sessionId = m_nCloudSession;
            final String boundUid = m_BoundUid;
            // The local purchase revision at registration time, or -1 when the game has supplied
            // no record. It is stamped on the snapshot so updateUiDate knows which local state the
            // read answered.
            final int purchaseRevision = mlocalUserinfo == null ? -1 : mlocalUserinfo.mLocalPurchaseRevision;
            // The pre-increment gives this listener its own generation, which any later add or
            // remove makes stale.
            final long generation = ++m_nListenerGeneration;
            mValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Drops events from a signed-out or switched session, and from a listener that
                    // has since been superseded.
                    if (!isCloudSessionValid(sessionId, boundUid) || generation != getListenerGeneration()) {
                        return;
                    }
                    // The listener acts once. It unregisters before handling its first event, so a
                    // caller must re-add it to observe later changes.
                    removeFirebaseDatabaseListener();
                    LDFirebaseHelper.setDataChange(true);
                    LDUserinfo pInfo;
                    try {
                        // Data that cannot be mapped to LDUserinfo throws here and is treated as a
                        // failed sync.
                        pInfo = snapshot.getValue(LDUserinfo.class);
                        if (pInfo != null) pInfo.mReadPurchaseRevision = purchaseRevision;
                    } catch (RuntimeException exception) {
                        finishCloudFailure();
                        return;
                    }
                    // Check if local user info exists.
                    if(pInfo == null && LDFirebaseHelper.getLocalUserinfo() != null) {
                        // There is no cloud record but the game has local data, so the local
                        // record is uploaded as the first save.
                        LDFirebaseHelper.setUserinfo(LDFirebaseHelper.getLocalUserinfo());
                        LDFirebaseHelper.write();
                        return;
                    }
                    // A missing record, or one with level 0 and timestamp 0, counts as no cloud
                    // save. Local merges are re-enabled and the game is told the sync has
                    // finished.
                    if (pInfo == null || (pInfo.mLv == 0 && pInfo.mTimestamp == 0)) {
                        LDFirebaseHelper.setLoginSuccessful(false);
                        LDFirebaseHelper.setCanUpdataLocalDataFlag(true);
                        LDFirebaseHelper.runOnSessionThread(new Runnable() {
                            @Override
                            public void run() {
                                LDJinSocialContactHelper.updateDateFinish();
                            }
                        });
                        return;
                    }
                    // A pending login takes the server record wholesale instead of merging it.
                    if (LDFirebaseHelper.isLoginSuccessful()) {
                        LDFirebaseHelper.setLoginSuccessful(false);
                        LDFirebaseHelper.setUserinfo(pInfo);
                        LDFirebaseHelper.runOnSessionThread(new Runnable() {
                            @Override
                            public void run() {
                                LDJinSocialContactHelper.facebookLogSuccessful();
                            }
                        });
                    } else {
                        // Otherwise the server record is merged by level and timestamp.
                        LDFirebaseHelper.checkUpdateServerDate(pInfo);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read ends the sync as a failure, but only for the current
                    // session and listener.
                    if (isCloudSessionValid(sessionId, boundUid) && generation == getListenerGeneration()) {
                        removeFirebaseDatabaseListener();
                        finishCloudFailure();
                    }
                }
            };
            mUserData.addValueEventListener(mValueEventListener);
        }
    }

    public static void checkLoginSuccessful() {
        initDatabaseReference();
        // Each login restarts the upload budget of two writes.
        setWriteNum();
        mLoginSuccessful = true;
        mLoginUpdateUi = true;
        initDatabaseReference();
        // With no in-memory record, the listener's first non-empty snapshot sees mLoginSuccessful
        // and reports the login. With a record already held, the flag is cleared and success is
        // reported straight away.
        if (mUserinfo == null) {
            addFirebaseDatabaseListener();
        } else if (mLoginSuccessful) {
            mLoginSuccessful = false;
            runOnSessionGLThread(new Runnable() {
                @Override
                public void run() {
                    LDJinSocialContactHelper.facebookLogSuccessful();
                }
            });
        }
    }

    public static void checkUpdateLocalDate(LDUserinfo aLocalinfo) {
        if (aLocalinfo == null) {
            return;
        }

        // Nothing is merged while an upload runs or before any record is in memory.
        if (mIsWrite) {
            return;
        }
        if (mUserinfo == null) {
            return;
        }

        // If the signed-in uid differs from the uid of the local record, the local record is not
        // uploaded. The new uid is adopted and the in-memory record is pushed to the game instead.
        if (mFirebaseAuth != null && !mlocalUid.equals(mFirebaseAuth.getUid())) {
            mCanUpdataLocalData = true;
            mCanUpdataLocalUi = true;
            mlocalUid = mFirebaseAuth.getUid();
            updateUiDate();
            return;
        }


        // A local record flagged mProtectLocalPurchase for the bound uid wins unless the in-memory
        // level is higher. It is uploaded even when its timestamp is older.
        if (aLocalinfo.mProtectLocalPurchase && mlocalUid.equals(m_BoundUid)
                && mUserinfo.mLv <= aLocalinfo.mLv) {
            mUserinfo = aLocalinfo;
            write();
            return;
        }

        // Check lv first.
        if (mUserinfo.mLv > aLocalinfo.mLv) {
            // The in-memory level is higher, for example 12 against a local 10, so it is kept and
            // pushed to the game.
            updateUiDate();
        } else if (mUserinfo.mLv == aLocalinfo.mLv) {
            long serverTS = mUserinfo.mTimestamp;
            long localTS = aLocalinfo.mTimestamp;
            // If aLocal timestamp hasn't been used before, use the server one for now.
            if (localTS == 0){
                localTS = serverTS;
                aLocalinfo.mTimestamp = localTS;
            }
            // Ties go to the local record. For example, server 1000 and local 0: local becomes
            // 1000, the difference is 0, and local is written.
            if (localTS - serverTS >= 0) {
                mUserinfo = aLocalinfo;
                write();
            } else {
                updateUiDate();
            }
        } else {
            // The local level is higher, so local replaces the in-memory record and is uploaded.
            mUserinfo = aLocalinfo;
            write();
        }
    }

    public static void checkUpdateServerDate(LDUserinfo aServerinfo) {
        // Removing the listener also increments the generation, so a getUserInfo read still in
        // flight is dropped when it completes.
        removeFirebaseDatabaseListener();
        // An upload in flight makes this read outdated, so it is ignored.
        if (mIsWrite) {
            return;
        }
        if (aServerinfo == null){
            finishCloudFailure();
            return;
        }
        // write() leaves this flag false, so a record read back after an upload is taken as is.
        // updateUiDate then only passes its timestamp to the game.
        if (!mCanUpdataLocalData){
            mUserinfo = aServerinfo;
            updateUiDate();
            return;
        }
        // The first record this session came from the server. It is adopted, and mStartGame makes
        // the next full UI push pass showUpdate as true.
        if (mUserinfo == null) {
            mUserinfo = aServerinfo;
            mStartGame = true;
            runOnSessionGLThread(new Runnable() {
                @Override
                public void run() {
                    LDJinSocialContactHelper.writeUserInfoDate();
                }
            });
            return;
        }

        // Check lv first.
        if (mUserinfo.mLv > aServerinfo.mLv) {
            // A higher in-memory level is uploaded over the server copy.
            write();
        } else if (mUserinfo.mLv == aServerinfo.mLv) {
            long localTS = mUserinfo.mTimestamp;
            long serverTS = aServerinfo.mTimestamp;
            // Equal levels: a tie keeps the in-memory record. Local 2000 against server 2000 gives
            // 0 and uploads, while server 2500 wins and is pushed to the game.
            if (localTS - serverTS >= 0) {
                write();
            } else {
                mUserinfo = aServerinfo;
                updateUiDate();
            }
        } else {
            mUserinfo = aServerinfo;
            updateUiDate();
        }
    }

    public static void getUserInfo() {
        initDatabaseReference();
        // Session, uid, generation and local purchase revision are captured now, so the one-shot
        // read can be discarded or stamped when it completes.
        final long sessionId = m_nCloudSession;
        final String boundUid = m_BoundUid;
        // The generation is read but not incremented, so any listener add or remove before
        // completion invalidates this read.
        final long generation = m_nListenerGeneration;
        final int purchaseRevision = mlocalUserinfo == null ? -1 : mlocalUserinfo.mLocalPurchaseRevision;
        // Without an auth object and a bound node no request is made, and no callback follows.
        if (mFirebaseAuth != null && mUserData != null) {
            mUserData.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                @Override
                public void onComplete(Task<DataSnapshot> task) {
                    if (!isCloudSessionValid(sessionId, boundUid) || generation != getListenerGeneration()) {
                        return;
                    }
                    if (!task.isSuccessful()) {
                        finishCloudFailure();
                        return;
                    }
                    try {
                        // Unmappable data throws and is reported as a failure. A null result (no
                        // record) goes to checkUpdateServerDate, which also reports failure unless
                        // an upload is running.
                        LDUserinfo pInfo = task.getResult().getValue(LDUserinfo.class);
                        if (pInfo != null) pInfo.mReadPurchaseRevision = purchaseRevision;
                        LDFirebaseHelper.checkUpdateServerDate(pInfo);
                    } catch (RuntimeException exception) {
                        finishCloudFailure();
                    }
                }
            });
        }
    }

    static LDUserinfo getLocalUserinfo() {
        return mlocalUserinfo;
    }

    public static void finishCloudFailure() {
        // Reposted to the main thread, where the other state changes happen.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            OceanBlast.sharedInstance().runOnUiThread(LDFirebaseHelper::finishCloudFailure);
            return;
        }
        // Clears the in-flight and login flags and re-enables local merges, so a later
        // updateLocalDate is not parked. The game is then told the sync has ended.
        mIsWrite = false;
        mLoginSuccessful = false;
        mCanUpdataLocalData = true;
        mCanUpdataLocalUi = false;
        runOnSessionGLThread(LDJinSocialContactHelper::updateDateFinish);
    }

    public static void updateLocalDate(LDUserinfo aLocalinfo) {
        initDatabaseReference();
        // Ignored unless a user is signed in and a record is supplied. initDatabaseReference above
        // may already have reset the session for a changed uid.
        if (mFirebaseAuth != null && mFirebaseAuth.getUid() != null && aLocalinfo != null) {
            // Remembered even during an upload, so later listener registrations stamp the newest
            // purchase revision.
            mlocalUserinfo = aLocalinfo;

            // During an upload only the latest record is parked. write()'s success handler replays
            // it through this method.
            if (mIsWrite) {
                m_pPendingLocalInfo = aLocalinfo;
                return;
            }

            mCanUpdataLocalUi = true;

            // An empty mId means the record has no owner yet, so it is attributed to the signed-in
            // uid.
            if (aLocalinfo.mId.equals("")) {
                mlocalUid = mFirebaseAuth.getUid();
            } else {
                mlocalUid = aLocalinfo.mId;
            }

            // The first record this session seeds mUserinfo, and the listener fetches the cloud
            // copy to merge with. Removing the listener first guarantees a new one is installed.
            if (mUserinfo == null) {
                mUserinfo = aLocalinfo;
                removeFirebaseDatabaseListener();
                addFirebaseDatabaseListener();
            } else {
                checkUpdateLocalDate(aLocalinfo);
            }
        }
    }

    public static void updateUiDate() {
        // Skipped with no record, or when the session no longer matches the signed-in uid.
        if (mUserinfo == null || !isCurrentCloudSession(m_nCloudSession, m_BoundUid)) {
            return;
        }
        // The GL thread runs later, so the values are copied now and later changes to mUserinfo
        // cannot reach this push.
        final LDUserinfo copy = new LDUserinfo(mUserinfo.mId, mUserinfo.mLv,
                mUserinfo.mRemoveAd, mUserinfo.mCurrency, mUserinfo.mFishCfg,
                mUserinfo.mDecCfg, mUserinfo.mProp, mUserinfo.mShopFish,
                mUserinfo.mShopDec, mUserinfo.mFishbowl, mUserinfo.mTimestamp);
        copy.mLocalPurchaseRevision = mUserinfo.mLocalPurchaseRevision;
        copy.mReadPurchaseRevision = mUserinfo.mReadPurchaseRevision;
        final String boundUid = m_BoundUid;
        // Right after an upload, only the record's timestamp is synced back, and the flag is
        // re-armed for the next merge.
        if (!mCanUpdataLocalData) {
            mCanUpdataLocalData = true;
            mLoginUpdateUi = false;
            runOnSessionGLThread(new Runnable() {
                @Override
                public void run() {
                    LDJinSocialContactHelper.setTimestamp(copy.mTimestamp);
                    LDJinSocialContactHelper.updateDateFinish();
                }
            });
            return;
        }

        // A full push follows. mBackUpdataLocalUi lets a later getbackUpdataLocalUi poll see that
        // one was issued.
        mBackUpdataLocalUi = true;
        mCanUpdataLocalData = true;
        if (mUserinfo == null) {
            return;
        }
        if (mFirebaseAuth == null || mFirebaseAuth.getUid() == null) {
            return;
        }

        // showUpdate is true when this push follows a login or a session whose first record came
        // from the server. The flags are then cleared, so later pushes pass false.
        if (mStartGame || mLoginUpdateUi) {
            mShowUpdate = true;
        } else {
            mShowUpdate = false;
        }

        mLoginUpdateUi = false;
        mCanUpdataLocalUi = false;
        mStartGame = false;
        final boolean showUpdate = mShowUpdate;
        runOnSessionGLThread(new Runnable() {
            @Override
            public void run() {
                // Prefers the revision stamped when the data was read, otherwise the record's own
                // local revision. For example, read -1 and local 3 give 3.
                int purchaseRevision = copy.mReadPurchaseRevision >= 0
                        ? copy.mReadPurchaseRevision : copy.mLocalPurchaseRevision;
                // A negative revision counts as 0 while no Google grant revision exists.
                if (purchaseRevision < 0 && LDJinSocialContactHelper.getGoogleGrantRevision() == 0) {
                    purchaseRevision = 0;
                }
                // The game can refuse data for this revision, and then nothing is applied.
                if (!LDJinSocialContactHelper.canApplyGoogleCloudData(purchaseRevision)) {
                    return;
                }
                LDJinSocialContactHelper.updateUserInfoDate(boundUid, copy.mLv,
                        copy.mRemoveAd, copy.mCurrency, copy.mFishCfg,
                        copy.mDecCfg, copy.mProp, copy.mShopFish,
                        copy.mShopDec, copy.mFishbowl, copy.mTimestamp, showUpdate);
            }
        });
    }

    public static void setbackUpdataLocalUi() {
        mBackUpdataLocalUi = false;
    }

    /**
     * Read-and-clear: returns true once after a full push, then false until another one.
     */
    public static boolean getbackUpdataLocalUi() {
        boolean backUpdataLocalUi = mBackUpdataLocalUi;
        mBackUpdataLocalUi = false;
        return backUpdataLocalUi;
    }

    static void setLoginSuccessful(boolean isLoginSuccessful) {
        mLoginSuccessful = isLoginSuccessful;
    }

    static void setDataChange(boolean isDataChange) {
        mDataChange = isDataChange;
    }

    /**
     * Clears mCanUpdataLocalUi only. mCanUpdataLocalData is set through setCanUpdataLocalDataFlag.
     */
    public static void setCanUpdataLocalData(){
        mCanUpdataLocalUi = false;
    }

    static void setCanUpdataLocalDataFlag(boolean canUpdataLocalData) {
        mCanUpdataLocalData = canUpdataLocalData;
    }

    static void setUserinfo(LDUserinfo userinfo) {
        mUserinfo = userinfo;
    }

    static LDUserinfo getPendingLocalInfo() {
        return m_pPendingLocalInfo;
    }

    static void setPendingLocalInfo(LDUserinfo anInfo) {
        m_pPendingLocalInfo = anInfo;
    }

    static void setIsWrite(boolean isWrite) {
        mIsWrite = isWrite;
    }

    public static void initDatabaseReference(){
        // Off the main thread this only schedules itself, so fields read right after such a call
        // still hold the previous binding.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            OceanBlast.sharedInstance().runOnUiThread(LDFirebaseHelper::initDatabaseReference);
            return;
        }
        mFirebaseAuth = LDJinSocialContactHelper.getFirebaseAuth();
        // No auth object and no uid both normalise to an empty uid.
        String authenticatedUid = mFirebaseAuth == null ? null : mFirebaseAuth.getUid();
        final String uid = authenticatedUid == null ? "" : authenticatedUid;
        // Rebinds when the uid changed, or when a signed-in uid has no node yet. For example,
        // bound a1 with auth now b2 resets the session and points mUserData at Users/b2, while
        // signing out leaves mUserData null.
        if (!uid.equals(m_BoundUid) || (!uid.isEmpty() && mUserData == null)) {
            resetCloudSession();
            if (!uid.isEmpty()) {
                if (m_Database == null) m_Database = FirebaseDatabase.getInstance();
                m_BoundUid = uid;
                mUserData = m_Database.getReference("Users").child(uid);
            }
        }
    }

    /**
     * Valid only if three things hold: no reset since the capture, the uid is still the bound one,
     * and auth still reports that uid. A sign-out is caught by the last test even before
     * initDatabaseReference runs.
     */
    private static boolean isCurrentCloudSession(long sessionId, String boundUid) {
        String currentUid = mFirebaseAuth == null ? null : mFirebaseAuth.getUid();
        String normalizedUid = currentUid == null ? "" : currentUid;
        return sessionId == m_nCloudSession && boundUid.equals(m_BoundUid)
                && boundUid.equals(normalizedUid);
    }

    /**
     * Package-visible form of the session check, used by the delete callbacks.
     */
    static boolean isCloudSessionValid(long sessionId, String boundUid) {
        return isCurrentCloudSession(sessionId, boundUid);
    }

    static long getListenerGeneration() {
        return m_nListenerGeneration;
    }

    static void runOnSessionThread(Runnable runnable) {
        runOnSessionGLThread(runnable);
    }

    /**
     * Captures the session when posting and checks it again on the GL thread, so work queued
     * before a sign-out or user switch is discarded.
     */
    private static void runOnSessionGLThread(Runnable runnable) {
        final long sessionId = m_nCloudSession;
        final String boundUid = m_BoundUid;
        OceanBlast.sharedInstance().runOnGLThread(() -> {
            if (isCurrentCloudSession(sessionId, boundUid)) runnable.run();
        });
    }

    public static void removeFirebaseDatabaseListener() {
        // Incremented even when no listener is registered, so a pending getUserInfo read is
        // invalidated as well.
        ++m_nListenerGeneration;
        if(mValueEventListener != null && mUserData != null) {
            mUserData.removeEventListener(mValueEventListener);
            mValueEventListener = null;
        }
    }

    public static void resetCloudSession() {
        // Order matters. The listener is detached while mUserData still points at the old node,
        // and the session counter is incremented before state is cleared so in-flight callbacks
        // see themselves as stale.
        removeFirebaseDatabaseListener();
        ++m_nCloudSession;
        // Writes still pending for the old user are discarded with purgeOutstandingWrites.
        if (mIsWrite && m_Database != null) m_Database.purgeOutstandingWrites();
        m_BoundUid = "";
        mUserData = null;
        mUserinfo = null;
        mlocalUserinfo = null;
        mlocalUid = "";
        mLoginSuccessful = false;
        mLoginUpdateUi = false;
        mIsWrite = false;
        m_pPendingLocalInfo = null;
        mCanUpdataLocalData = true;
        mCanUpdataLocalUi = false;
        mBackUpdataLocalUi = false;
        mStartGame = false;
        mWriteNum = 0;
    }

    public static void startLevel(String key, String levelName) {
    }

    public static void setWriteNum() {
        // Resets the upload budget. checkLoginSuccessful calls it at each login.
        mWriteNum = 0;
    }

    public static void write() {
        initDatabaseReference();
        // Captured before the guards, so both callbacks compare against the session the upload was
        // issued under.
        final long sessionId = m_nCloudSession;
        final String boundUid = m_BoundUid;
        // A second call while uploading does nothing, and updateLocalDate parks newer data
        // instead.
        if (mIsWrite) return;
        // A missing auth object, node or record ends the sync as a failure, and so does a spent
        // budget. With mWriteNum at 2, a third call fails without touching the cloud.
        if (mFirebaseAuth == null || mUserData == null || mUserinfo == null || mWriteNum >= 2) {
            finishCloudFailure();
            return;
        }

        mIsWrite = true;
        ++mWriteNum;
        // Marks the next server read as the echo of this upload, and detaches the listener so the
        // record is not merged mid-upload.
        mCanUpdataLocalData = false;
        removeFirebaseDatabaseListener();
        // The revision and the map are taken now, so the confirmed revision matches exactly what
        // was sent.
        final int revision = mUserinfo.mLocalPurchaseRevision;
        Map<String, Object> postValues = mUserinfo.toMap();
        setbackUpdataLocalUi();
        mUserData.setValue(postValues).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // A callback for a session that has since ended does nothing and leaves the reset
                // state alone.
                if (!isCloudSessionValid(sessionId, boundUid)) return;
                LDFirebaseHelper.setIsWrite(false);
                // Confirm the revision only after the cloud write succeeded.
                runOnSessionThread(() -> LDJinSocialContactHelper.confirmGoogleCloudRevision(revision));
                // A record parked during the upload is merged next. Otherwise the listener is
                // re-armed to read back the saved data.
                if (LDFirebaseHelper.getPendingLocalInfo() != null) {
                    LDUserinfo infoTemp = LDFirebaseHelper.getPendingLocalInfo();
                    LDFirebaseHelper.setPendingLocalInfo(null);
                    LDFirebaseHelper.updateLocalDate(infoTemp);
                } else {
                    LDFirebaseHelper.addFirebaseDatabaseListener();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (!isCloudSessionValid(sessionId, boundUid)) return;
                // On failure the parked record is dropped, and setNeedUpdateData is queued on the
                // GL thread before the failure path runs.
                LDFirebaseHelper.setPendingLocalInfo(null);
                runOnSessionThread(LDJinSocialContactHelper::setNeedUpdateData);
                finishCloudFailure();
            }
        });
    }

    public static boolean deleteData() {
        // Returns true once the delete is issued, and false with no signed-in user or bound node.
        // The outcome arrives later through deleteDataResult on the GL thread.
        initDatabaseReference();
        final long sessionId = m_nCloudSession;
        final String boundUid = m_BoundUid;
        if (mFirebaseAuth != null && mUserData != null) {
            // The listener is detached first so the vanished node is not read as an empty save and
            // answered with an upload.
            removeFirebaseDatabaseListener();
            setbackUpdataLocalUi();
            mUserData.setValue(null).addOnSuccessListener(new DeleteDataSuccessListener(sessionId, boundUid)).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (!isCloudSessionValid(sessionId, boundUid)) return;
                    runOnSessionThread(new Runnable() {
                        @Override
                        public void run() {
                            LDJinSocialContactHelper.deleteDataResult(false);
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }

    public static void remoteConfigFetchAndActivate() {
        // Does nothing until initRemoteConfig has created the instance.
        if (mFirebaseRemoteConfig == null) {
            return;
        }
        // Passing the activity scopes the completion listener to it. fetchAndActivate makes
        // fetched values visible to the getters once it completes.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(OceanBlast.sharedInstance(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task != null){
                    if (task.isSuccessful()) {
                        final boolean updated = task.getResult();
                    }
                }
            }
        });
    }

    public static void initRemoteConfig(){
        // The flag is set before the try block, so a setup that throws is not retried.
        if (__DidInitRemoteConfig) {
            return;
        }
        __DidInitRemoteConfig = true;
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(OceanBlast.sharedInstance());
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // Defaults used until fetched values are activated.
            Map<String, Object> configDefault = new HashMap<>();
            configDefault.put("ShowIntersitiaalInterval", iShowIntersitiaalInterval);
            configDefault.put("ShowIntersitiaalLevelId", iShowIntersitiaalLevelId);
            configDefault.put("DidEndlessFestival", bShouldEndlessFestival);
            configDefault.put("TaiChi_Top10Percent", iTaiChi_Top10Percent);
            configDefault.put("TaiChi_Top20Percent", iTaiChi_Top20Percent);
            configDefault.put("TaiChi_Top30Percent", iTaiChi_Top30Percent);
            configDefault.put("TaiChi_Top40Percent", iTaiChi_Top40Percent);
            configDefault.put("TaiChi_Top50Percent", iTaiChi_Top50Percent);
            configDefault.put("LDCountryCode", iLDCountryCode);
            mFirebaseRemoteConfig.setDefaultsAsync(configDefault);
            remoteConfigFetchAndActivate();
            // Setup also binds the user node and registers the value listener when
            // getFacebookLogState already reports true.
            initDatabaseReference();
            addFirebaseDatabaseListener();
            // The device locale's region, for example US for en_US. It is empty when the locale
            // has no region.
            String lCountryCode = Locale.getDefault().getCountry();
            if (lCountryCode != null)
            {
                mFirebaseAnalytics.setUserProperty("Country", lCountryCode);
            }
        } catch (Exception sdkCoreException) {
        }
    }

    public static boolean getBooleanFirebaseRemoteConfig(final String key) {
        try {
            // Returns false when Remote Config is not set up, the key is null, or the lookup
            // throws.
            if (mFirebaseRemoteConfig == null) {
                return false;
            }
            if (key == null) {
                return false;
            }
            return mFirebaseRemoteConfig.getBoolean(key);
        } catch (Exception exception) {
            return false;
        }
    }

    public static int getIntFirebaseRemoteConfig(final String key) {
        try {
            if (mFirebaseRemoteConfig == null) {
                return 0;
            }
            if (key == null) {
                return 0;
            }
            // Remote Config returns a long. The cast keeps only the low 32 bits, so values beyond
            // the int range wrap.
            return (int) mFirebaseRemoteConfig.getLong(key);
        } catch (Exception exception) {
            return 0;
        }
    }

    public static float getFloatFirebaseRemoteConfig(final String key) {
        try {
            if (mFirebaseRemoteConfig == null) {
                return 0.0f;
            }
            if (key == null) {
                return 0.0f;
            }
            // The double is narrowed to float, keeping about seven significant digits.
            return (float) mFirebaseRemoteConfig.getDouble(key);
        } catch (Exception exception) {
            return 0.0f;
        }
    }

    public static String getFireBaseRemoteConfig(final String key) {
        // Unlike the numeric getters, this returns null rather than a default value on any
        // failure.
        if (key == null) {
            return null;
        }
        try {
            if(mFirebaseRemoteConfig != null) {
                return mFirebaseRemoteConfig.getString(key);
            }
            return null;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * The ISO country code of the current mobile network from TelephonyManager, in upper case.
     */
    public static String getCodeValue(){
        String netCountryIsoCode = null;
        TelephonyManager telephonyManager = (TelephonyManager) OceanBlast.sharedInstance().getSystemService(Context.TELEPHONY_SERVICE);
        netCountryIsoCode = telephonyManager.getNetworkCountryIso();

        // A lower-case network code such as gb becomes GB. Locale.ROOT keeps the conversion
        // independent of the device language.
        return netCountryIsoCode == null ? null : netCountryIsoCode.toUpperCase(Locale.ROOT);
    }

    public static void firebasePostScore(final String characterNumber, final String levelNumber, final String score) {
        // Analytics calls are posted to the UI thread with exceptions swallowed. Events are
        // skipped while getFirebaseAnalytics returns null.
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(getFirebaseAnalytics() != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("character", characterNumber);
                        bundle.putString("level", levelNumber);
                        bundle.putString("score", score);
                        getFirebaseAnalytics().logEvent("post_score", bundle);
                    }
                } catch( Exception e ){
                }
            }
        });
    }

    public static void firebasePurchasedLevel(final int levelNumber) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(getFirebaseAnalytics() != null)
                    {
                        Bundle bundle = new Bundle();
                        // For example, level 7 is logged as achievement id Level7.
                        bundle.putString("achievement_id", "Level" + levelNumber);
                        getFirebaseAnalytics().logEvent("unlock_achievement", bundle);
                    }
                } catch( Exception e ){
                }
            }
        });
    }

    public static void levelStart(final String level_name) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(getFirebaseAnalytics() != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("level_name", level_name);
                        getFirebaseAnalytics().logEvent("level_start", bundle);
                    }
                } catch( Exception e ){
                }
            }
        });
    }

    public static void levelEnd(final String level_name, final int success) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(getFirebaseAnalytics() != null)
                    {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("level_name", level_name);
                        // The result is also encoded as a parameter name. Success 0 adds
                        // Level_Failed, and any other value adds Level_Success, each holding the
                        // level name.
                        bundle1.putString(success == 0 ? "Level_Failed" : "Level_Success", level_name);
                        bundle1.putLong("success", success);
                        getFirebaseAnalytics().logEvent("level_end", bundle1);
                    }
                } catch( Exception e ){
                }
            }
        });
    }
    public static void setUserLevel(final int levelNumber, final String level_name){
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try{
                    // This one has no null check. A call made before Analytics exists throws
                    // inside the try, and the event is dropped.
                    Bundle bundle = new Bundle();
                    bundle.putString("level_name", level_name);
                    bundle.putLong("level", levelNumber);
                    getFirebaseAnalytics().logEvent("level_up", bundle);

                } catch( Exception e ) {
                }
            }
        });
    }

    public static void events(final String eventId) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getFirebaseAnalytics() != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("levelId", eventId);
                        // The event id serves as both the event name and the levelId parameter.
                        getFirebaseAnalytics().logEvent(eventId, bundle);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void firebasePostEvents(final String eventName) {
        // Logs on the calling thread with an empty bundle and no try block.
        if (eventName == null) {
            return;
        }
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent(eventName, new Bundle());
    }

    public static void failLevel(final String myGameLevelName) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getFirebaseAnalytics() != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("levelId", myGameLevelName);
                        getFirebaseAnalytics().logEvent("failLevel", bundle);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void finishLevel(final String myGameLevelName) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getFirebaseAnalytics() != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("levelId", myGameLevelName);
                        getFirebaseAnalytics().logEvent("finishLevel", bundle);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void exitLevel(final String myGameLevelName) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getFirebaseAnalytics() != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("levelId", myGameLevelName);
                        getFirebaseAnalytics().logEvent("exitLevel", bundle);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void earnVirtualCurrency(final String currency, final int total){
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getFirebaseAnalytics() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", currency);
                        // The amount goes out as a double value, and the currency string fills
                        // both item_name and virtual_currency_name.
                        bundle.putDouble("value", total);
                        bundle.putString("virtual_currency_name", currency);
                        getFirebaseAnalytics().logEvent("earn_virtual_currency", bundle);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void spendVirtualCurrency(final String currency, final int amount) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getFirebaseAnalytics() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", currency);
                        bundle.putDouble("value",amount);
                        bundle.putString("virtual_currency_name", currency);
                        getFirebaseAnalytics().logEvent("spend_virtual_currency", bundle);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void selectContent(final String contentType, final String itemId) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getFirebaseAnalytics() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", itemId);
                        bundle.putString("content_type", contentType);
                        getFirebaseAnalytics().logEvent("select_content", bundle);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void onPaidEventUserLTV(final long value, final String currency, final int adType) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getFirebaseAnalytics() != null)
                    {
                        Bundle bundle = new Bundle();
                        // An unknown ad type is logged without a content_type.
                        if (adType == kLDFirebaseAdType_Banner) {
                            bundle.putString("content_type", "Banner");
                        } else if (adType == kLDFirebaseAdType_RewardVideo) {
                            bundle.putString("content_type", "RewardVideo");
                        } else if (adType == kLDFirebaseAdType_Interstitial) {
                            bundle.putString("content_type", "Interstitial");
                        } else if (adType == kLDFirebaseAdType_RI) {
                            bundle.putString("content_type", "RI");
                        }
                        // The value is divided by one million, so 25000 becomes 0.025 in the given
                        // currency.
                        double priceD = value / (double) 1000000;
                        bundle.putDouble("value", priceD );
                        bundle.putString("currency", currency);
                        getFirebaseAnalytics().logEvent("OnPaidEvent", bundle);

                        // The converted amount is also passed to LDJniHelper.TaichiUserRevenue on
                        // the GL thread.
                        OceanBlast.sharedInstance().runOnGLThread(new Runnable() {
                            public void run() {
                                LDJniHelper.TaichiUserRevenue(priceD);
                            }
                        });
                    }
                } catch( Exception e ){
                }
            }
        });
    }

    public static void postUserTotalRevenue(final String eventName, final float totalRev) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                // Logs the total under a caller-chosen event name with currency fixed to USD, with
                // no try block around it.
                if (getFirebaseAnalytics() != null) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putDouble("value", totalRev);
                    bundle1.putString("currency", "USD");
                    getFirebaseAnalytics().logEvent(eventName, bundle1);
                }
            }
        });
    }

}
