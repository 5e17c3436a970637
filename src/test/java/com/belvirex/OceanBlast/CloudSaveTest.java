/*
 * Exercises the cloud save, login, remote config, analytics and country helpers through the static
 * entry points the native game uses, against Firebase database, auth, remote config and analytics
 * instances shared by all tests. signedOutWithEmptyCloud() runs before and after each test and
 * between table cases, so each case starts signed out with no Users data and an empty NativeGame
 * log. login() writes seeded cloud data while signed out and logs in again, so the session holds
 * that data when it binds. Tests then call updateLocalDate or getUserInfo, drain the looper with
 * idle(), and compare the stored node with the recorded game calls.
 */
package com.belvirex.OceanBlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2dx.game.NativeGame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/** Cloud save, login, remote config and analytics as the native game calls them. */
public class CloudSaveTest extends GameTest {

    /** Nobody signed in, an empty database and a fresh game, whatever ran before. */
    @Before
    @After
    public void signedOutWithEmptyCloud() {
        // Logs out before clearing Users and drains the looper before wiping the log, so answers
        // from the clearing don't show up as the next test's calls.
        LDJinSocialContactHelper.logOutFacebook();
        FirebaseDatabase.getInstance().getReference("Users").setValue(null);
        idle();
        NativeGame.reset();
    }

    private static DatabaseReference node(String uid) {
        return FirebaseDatabase.getInstance().getReference("Users").child(uid);
    }

    private static DataSnapshot read(String uid) {
        // get() completes on the looper, so idle() has to run before getResult() reads it.
        Task<DataSnapshot> task = node(uid).get();
        idle();
        return task.getResult();
    }

    /**
     * Keys match LDUserinfo's field names, so the node reads back with getValue(LDUserinfo.class).
     */
    private static Map<String, Object> cloud(int lv, long ts, String currency) {
        Map<String, Object> data = new HashMap<>();
        data.put("mLv", lv);
        data.put("mTimestamp", ts);
        data.put("mCurrency", currency);
        return data;
    }

    private static LDUserinfo local(int lv, long ts) {
        // Only level and time vary. The currency "local" shows whose data ends up stored, against
        // "cloud" or "held" on the cloud side.
        return new LDUserinfo("", lv, false, "local", "f", "d", "p", "sf", "sd", "b", ts);
    }

    /** Logs the device's player in as the game does, with that cloud data (or none) in the node. */
    private static String login(Map<String, Object> data) {
        // The first login creates the uid. Seeded data is written while logged out, and a second
        // login binds to it, so it is held before the test begins; the log is then wiped so only
        // the test's own calls count.
        LDJinSocialContactHelper.loginFacebook();
        idle();
        String uid = LDJinSocialContactHelper.getFirebaseAuth().getUid();
        if (data != null) {
            LDJinSocialContactHelper.logOutFacebook();
            node(uid).setValue(data);
            idle();
            LDJinSocialContactHelper.loginFacebook();
            idle();
        }
        NativeGame.reset();
        return uid;
    }

    private static String cloudToGame(String uid, int lv, String currency, long ts) {
        // Expected call when cloud data is pushed to the game: only uid, level, currency and time
        // carry values, the other text fields arrive empty, then true.
        return "updateUserInfoDate(" + uid + ", " + lv + ", false, " + currency + ", , , , , , , " + ts + ", true)";
    }

    // Jobs, one test each.

    @Test
    public void loginBindsTheNodeAndReportsWhatItHolds() {
        // Logging in with an empty node only reports updateDateFinish.
        LDJinSocialContactHelper.loginFacebook();
        idle();
        assertTrue(LDJinSocialContactHelper.getFacebookLogState());
        assertEquals(Collections.singletonList("updateDateFinish()"), NativeGame.calls());

        String uid = LDJinSocialContactHelper.getFirebaseAuth().getUid();
        // With data already in the node, a later login reports facebookLogSuccessful instead.
        LDJinSocialContactHelper.logOutFacebook();
        node(uid).setValue(cloud(4, 1000, "gold"));
        NativeGame.reset();
        LDJinSocialContactHelper.loginFacebook();
        idle();
        assertEquals(Collections.singletonList("facebookLogSuccessful()"), NativeGame.calls());
    }

    @Test
    public void syncFromGameWritesLocalDataAndConfirms() {
        String uid = login(null);
        LDUserinfo mine = local(3, 0);
        // mLocalPurchaseRevision is not written into the node, but its value 7 is confirmed back
        // to the game.
        mine.mLocalPurchaseRevision = 7;
        LDFirebaseHelper.updateLocalDate(mine);
        idle();
        DataSnapshot stored = read(uid);
        LDUserinfo back = stored.getValue(LDUserinfo.class);
        assertEquals(3, back.mLv);
        assertEquals("local", back.mCurrency);
        assertFalse(((Map<?, ?>) stored.getValue()).containsKey("mLocalPurchaseRevision"));
        // The local time 0 is replaced by a positive time, which the game then learns through
        // setTimestamp before the finish call.
        assertTrue(back.mTimestamp > 0);
        assertEquals(Arrays.asList("confirmGoogleCloudRevision(7)", "setTimestamp(" + back.mTimestamp + ")",
                "updateDateFinish()"), NativeGame.calls());
    }

    @Test
    public void getUserInfoBringsNewerCloudDataToTheGame() {
        // Level 3 at 1000 is what login bound. The later write at level 5 and time 2000 is newer,
        // so getUserInfo pushes it to the game.
        String uid = login(cloud(3, 1000, "held"));
        node(uid).setValue(cloud(5, 2000, "cloud"));
        idle();
        LDFirebaseHelper.getUserInfo();
        idle();
        assertEquals(Collections.singletonList(cloudToGame(uid, 5, "cloud", 2000)),
                NativeGame.calls("updateUserInfoDate"));
    }

    @Test
    public void deleteDataRemovesTheNodeAndLogsOutOnlyWhenSignedIn() {
        String uid = login(cloud(3, 1000, "held"));
        // While signed in, deleteData returns true, removes the node, reports true and logs out.
        assertTrue(LDFirebaseHelper.deleteData());
        idle();
        assertFalse(read(uid).exists());
        assertEquals(Collections.singletonList("deleteDataResult(true)"), NativeGame.calls());
        assertFalse(LDJinSocialContactHelper.getFacebookLogState());

        node(uid).setValue(cloud(3, 1000, "held"));
        // Once signed out, deleteData returns false and the rewritten node survives.
        assertFalse(LDFirebaseHelper.deleteData());
        idle();
        assertTrue(read(uid).exists());
    }

    @Test
    public void logOutResetsTheSessionAndDropsLateAnswers() {
        String uid = login(cloud(3, 1000, "held"));
        node(uid).setValue(cloud(5, 2000, "cloud"));
        idle();
        // The logout comes before the looper runs, so the read's answer is dropped and the game
        // hears nothing.
        LDFirebaseHelper.getUserInfo();
        LDJinSocialContactHelper.logOutFacebook();
        idle();
        assertFalse(LDJinSocialContactHelper.getFacebookLogState());
        assertEquals(Collections.emptyList(), NativeGame.calls());
    }

    @Test
    public void remoteConfigGivesDefaultsThenFetchedValues() {
        // Before any fetch, known keys give their defaults, unknown keys give 0, false or "", and
        // a null key gives 0, false, 0f or null depending on the getter.
        assertEquals(5, LDJniHelper.getIntFirebaseRemoteConfig("ShowIntersitiaalLevelId"));
        assertFalse(LDJniHelper.getBooleanFirebaseRemoteConfig("DidEndlessFestival"));
        assertEquals("false", LDFirebaseHelper.getFireBaseRemoteConfig("DidEndlessFestival"));
        assertEquals(5f, LDFirebaseHelper.getFloatFirebaseRemoteConfig("LDCountryCode"), 0f);
        assertEquals(0, LDJniHelper.getIntFirebaseRemoteConfig("Unknown"));
        assertFalse(LDJniHelper.getBooleanFirebaseRemoteConfig("Unknown"));
        assertEquals("", LDFirebaseHelper.getFireBaseRemoteConfig("Unknown"));
        assertEquals(0, LDJniHelper.getIntFirebaseRemoteConfig(null));
        assertFalse(LDJniHelper.getBooleanFirebaseRemoteConfig(null));
        assertEquals(0f, LDFirebaseHelper.getFloatFirebaseRemoteConfig(null), 0f);
        assertNull(LDFirebaseHelper.getFireBaseRemoteConfig(null));
        Map<String, Object> published = new HashMap<>();
        published.put("ShowIntersitiaalLevelId", 9);
        published.put("DidEndlessFestival", true);
        published.put("AdPrice", 2.5);
        try {
            fetch(published);
            assertEquals(9, LDJniHelper.getIntFirebaseRemoteConfig("ShowIntersitiaalLevelId"));
            assertTrue(LDJniHelper.getBooleanFirebaseRemoteConfig("DidEndlessFestival"));
            assertEquals(2.5f, LDFirebaseHelper.getFloatFirebaseRemoteConfig("AdPrice"), 0f);
            // An unpublished key keeps its default, 1 here.
            assertEquals(1, LDJniHelper.getIntFirebaseRemoteConfig("ShowIntersitiaalInterval"));
        } finally {
            // Fetches an empty set so later tests don't inherit these published values.
            fetch(new HashMap<>());
        }
    }

    /** Publishes values and fetches them once the fetch interval has passed. */
    private static void fetch(Map<String, Object> values) {
        FirebaseRemoteConfig.publish(values);
        // Moves the clock just past one hour, so the fetch isn't skipped for being too soon.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3601));
        LDFirebaseHelper.remoteConfigFetchAndActivate();
        idle();
    }

    @Test
    public void analyticsLogsEachEventWithItsParameters() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // The analytics instance keeps events from earlier tests, so only events logged after this
        // count are compared.
        int before = analytics.getLoggedEvents().size();
        LDJniHelper.postFirebaseEvents("game_open");
        LDFirebaseHelper.firebasePostScore("1", "2", "300");
        LDFirebaseHelper.firebasePurchasedLevel(4);
        LDFirebaseHelper.levelStart("L1");
        LDFirebaseHelper.levelEnd("L1", 0);
        LDFirebaseHelper.levelEnd("L2", 1);
        LDFirebaseHelper.setUserLevel(3, "L3");
        LDFirebaseHelper.events("chest_open");
        LDFirebaseHelper.failLevel("L4");
        LDFirebaseHelper.finishLevel("L5");
        LDFirebaseHelper.exitLevel("L6");
        LDFirebaseHelper.earnVirtualCurrency("gold", 10);
        LDFirebaseHelper.spendVirtualCurrency("gold", 4);
        LDFirebaseHelper.selectContent("shop", "fish");
        LDFirebaseHelper.postUserTotalRevenue("total_revenue", 1.5f);
        idle();
        List<String> logged = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : analytics.getLoggedEvents().subList(before,
                analytics.getLoggedEvents().size())) {
            // A TreeMap sorts parameter keys, so each event's string form is stable.
            Map<String, Object> params = new TreeMap<>();
            for (String key : event.params.keySet()) {
                params.put(key, event.params.get(key));
            }
            logged.add(event.name + params);
        }
        // levelEnd adds Level_Failed for 0 and Level_Success for 1. Currency amounts are logged as
        // doubles, and postUserTotalRevenue adds currency USD.
        assertEquals(Arrays.asList("game_open{}",
                "post_score{character=1, level=2, score=300}",
                "unlock_achievement{achievement_id=Level4}",
                "level_start{level_name=L1}",
                "level_end{Level_Failed=L1, level_name=L1, success=0}",
                "level_end{Level_Success=L2, level_name=L2, success=1}",
                "level_up{level=3, level_name=L3}",
                "chest_open{levelId=chest_open}",
                "failLevel{levelId=L4}",
                "finishLevel{levelId=L5}",
                "exitLevel{levelId=L6}",
                "earn_virtual_currency{item_name=gold, value=10.0, virtual_currency_name=gold}",
                "spend_virtual_currency{item_name=gold, value=4.0, virtual_currency_name=gold}",
                "select_content{content_type=shop, item_id=fish}",
                "total_revenue{currency=USD, value=1.5}"), logged);
    }

    @Test
    public void networkCountryInLowerCaseGivesItsType() {
        // A lower-case network country code is still matched; "br" gives type 1.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso("br");
        assertEquals(1, LDJniHelper.getCountryType());
    }

    // The rules the cloud save rests on.

    @Test
    public void localDataAgainstHeldCloudData() {
        // cloud lv, cloud ts, local lv, local ts, protected purchase, local wins
        Object[][] cases = {
                {5, 1000L, 3, 2000L, false, false}, // higher held level wins over a newer time
                {3, 1000L, 5, 500L, false, true},   // higher local level
                {3, 1000L, 3, 2000L, false, true},  // same level, newer local
                {3, 1000L, 3, 1000L, false, true},  // a tie goes to local
                {3, 1000L, 3, 0L, false, true},     // an unused local time takes the cloud's
                {3, 1000L, 3, 500L, false, false},  // same level, older local
                {3, 1000L, 3, 500L, true, true},    // a protected purchase wins at the same level
                {5, 1000L, 3, 2000L, true, false},  // but not against a higher held level
        };
        // Calling the @Before method inside the loop gives each case its own sign-in and empty
        // cloud. For example, {3, 1000, 3, 0}: local time 0 takes the cloud's 1000, the tie goes
        // to local, and local is stored.
        for (Object[] c : cases) {
            signedOutWithEmptyCloud();
            String uid = login(cloud((int) c[0], (long) c[1], "cloud"));
            LDUserinfo mine = local((int) c[2], (long) c[3]);
            mine.mProtectLocalPurchase = (boolean) c[4];
            LDFirebaseHelper.updateLocalDate(mine);
            idle();
            String label = Arrays.toString(c);
            // When local wins, its data is stored and its revision confirmed once. Otherwise the
            // held cloud data stays and is pushed to the game with its own level and time.
            if ((boolean) c[5]) {
                assertEquals(label, "local", read(uid).getValue(LDUserinfo.class).mCurrency);
                assertEquals(label, 1, NativeGame.calls("confirmGoogleCloudRevision").size());
            } else {
                assertEquals(label, "cloud", read(uid).getValue(LDUserinfo.class).mCurrency);
                assertEquals(label, Collections.singletonList(cloudToGame(uid, (int) c[0], "cloud", (long) c[1])),
                        NativeGame.calls("updateUserInfoDate"));
            }
        }
    }

    @Test
    public void cloudDataReadAgainstHeldData() {
        // held lv, held ts, cloud lv, cloud ts (null: node removed), calls into the game
        String uid = login(null);
        Object[][] cases = {
                {5, 1000L, 3, 2000L, "confirmGoogleCloudRevision(-1)"}, // higher held level is written
                {3, 1000L, 3, 1000L, "confirmGoogleCloudRevision(-1)"}, // a tie goes to the held data
                {3, 500L, 3, 1000L, cloudToGame(uid, 3, "cloud", 1000)},  // same level, newer cloud
                {3, 1000L, null, null, "updateDateFinish()"},           // no cloud data: sync ends
        };
        for (Object[] c : cases) {
            signedOutWithEmptyCloud();
            login(cloud((int) c[0], (long) c[1], "held"));
            // The node changes after login, so getUserInfo compares the fresh cloud data against
            // the copy held since login.
            node(uid).setValue(c[2] == null ? null : cloud((int) c[2], (long) c[3], "cloud"));
            idle();
            LDFirebaseHelper.getUserInfo();
            idle();
            List<String> reports = NativeGame.calls();
            // Calls starting with get or can are dropped, so the first remaining call is the
            // decision being checked.
            reports.removeIf(call -> call.startsWith("get") || call.startsWith("can"));
            assertEquals(Arrays.toString(c), c[4], reports.get(0));
        }
        // Nothing held yet: the cloud data is kept and the game is asked for its own.
        signedOutWithEmptyCloud();
        login(null);
        // No cloud data was held from login, so the fetched data is kept and the game is only
        // asked for writeUserInfoDate.
        node(uid).setValue(cloud(3, 1000, "cloud"));
        LDFirebaseHelper.getUserInfo();
        idle();
        assertEquals(Collections.singletonList("writeUserInfoDate()"), NativeGame.calls());
    }

    @Test
    public void gameMayRefuseCloudData() {
        // Held level 5 beats local level 3, but the game's refusal, recorded with argument 0,
        // stops any updateUserInfoDate.
        login(cloud(5, 1000, "cloud"));
        NativeGame.set("canApplyGoogleCloudData", false);
        LDFirebaseHelper.updateLocalDate(local(3, 2000));
        idle();
        assertEquals(Collections.singletonList("canApplyGoogleCloudData(0)"), NativeGame.calls("canApplyGoogleCloudData"));
        assertEquals(0, NativeGame.calls("updateUserInfoDate").size());
    }

    @Test
    public void writesRunOneAtATimeReplayLaterDataAndStopAtTwo() {
        String uid = login(null);
        LDFirebaseHelper.updateLocalDate(local(3, 0));
        LDFirebaseHelper.updateLocalDate(local(4, 0));  // written at once
        LDFirebaseHelper.updateLocalDate(local(5, 0));  // waits for that write, then is written
        idle();
        // Two writes reached the node, the last one at level 5, each confirmed by one revision
        // call.
        assertEquals(5, read(uid).getValue(LDUserinfo.class).mLv);
        assertEquals(2, NativeGame.calls("confirmGoogleCloudRevision").size());

        NativeGame.reset();
        // A further write after those two isn't made: the node stays at level 5, and the game only
        // hears updateDateFinish.
        LDFirebaseHelper.updateLocalDate(local(6, 0));
        idle();
        assertEquals(5, read(uid).getValue(LDUserinfo.class).mLv);
        assertEquals(Collections.singletonList("updateDateFinish()"), NativeGame.calls());
    }

    @Test
    public void staleAnswersReachNobody() {
        // A write in flight when the player logs out is dropped.
        String uid = login(null);
        // Both writes are queued before logout, and neither reaches the node or the game.
        LDFirebaseHelper.updateLocalDate(local(3, 0));
        LDFirebaseHelper.updateLocalDate(local(4, 0));
        LDJinSocialContactHelper.logOutFacebook();
        idle();
        assertFalse(read(uid).exists());
        assertEquals(Collections.emptyList(), NativeGame.calls());

        // A read overtaken by a new listener is dropped: the listener alone merges.
        signedOutWithEmptyCloud();
        login(cloud(3, 1000, "held"));
        node(uid).setValue(cloud(5, 2000, "cloud"));
        idle();
        LDFirebaseHelper.getUserInfo();
        LDFirebaseHelper.addFirebaseDatabaseListener();
        idle();
        // The listener's single update carries the newer cloud data, and no revision is confirmed
        // because cloud level 5 beats held level 3.
        assertEquals(Collections.singletonList(cloudToGame(uid, 5, "cloud", 2000)), NativeGame.calls("updateUserInfoDate"));
        assertEquals(0, NativeGame.calls("confirmGoogleCloudRevision").size());
    }
}
