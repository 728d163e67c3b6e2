/*
 * Tests the appsflyer analytics plug-in by reading what the analytics library logs. events() keeps
 * each "trackEvent " message as "NAME {values}", and platformLogged looks for the plug-in's own
 * messages under the "Platform" tag. init first empties the plug-in's four static tables and the
 * log, then builds a new plug-in from a PlatformConfig. That config's af_eventpoint JSON maps game
 * event ids to event names and gives comma-separated level, remain and online lists. Each test
 * calls init before anything else, then drives online minutes through the main looper and
 * first-pay and first-login marks through shared preferences.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsflyerTest {
    /**
     * With this config, remain "1,7" is logged as days [2, 3, 4, 5, 6, 7] and online "1,3" gives a
     * first mark after one minute.
     */
    private static final String EVENT_POINT = "{\"event\":{\"e_tutorial\":\"AF_TUTORIAL\",\"e_shop\":\"AF_SHOP\"},"
            + "\"level\":\"5,10\",\"remain\":\"1,7\",\"online\":\"1,3\"}";
    private Activity activity;
    private appsflyer plugin;

    @Before
    public void openGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** As the host does it: a fresh plug-in and config. The plug-in's tables are static, so a
     * test's own init starts them empty. */
    private void init(String eventPoint) throws Exception {
        // The names must match the plug-in's static fields; a renamed field makes getDeclaredField
        // throw NoSuchFieldException.
        for (String name : new String[]{"mAppsflyersGameEventMap", "mAFLevelList", "mAFRemainList", "mAFOnLineList"}) {
            Field field = appsflyer.class.getDeclaredField(name);
            field.setAccessible(true);
            Object table = field.get(null);
            // The event table is a Map and the three lists are Collections; each is cleared in
            // place, so the same objects stay in use.
            if (table instanceof Map) {
                ((Map<?, ?>) table).clear();
            } else {
                ((Collection<?>) table).clear();
            }
        }
        // Clearing the log here means events() and platformLogged see only output from this init
        // onward.
        ShadowLog.clear();
        Map<String, String> params = new HashMap<>();
        params.put("pd_appslfyer_key", "dev-key");
        params.put("af_eventpoint", eventPoint);
        params.put("af_currency", "VND");
        plugin = new appsflyer();
        plugin.init(activity, new PlatformConfig(params));
    }

    /** The events the AppsFlyer stand-in wrote, each as "NAME {values}". */
    private static List<String> events() {
        // substring(11) drops the 11-character "trackEvent " prefix, so "trackEvent AF_SHOP {}"
        // becomes "AF_SHOP {}".
        return ShadowLog.getLogsForTag(AppsFlyerLib.TAG).stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("trackEvent ")).map(msg -> msg.substring(11)).collect(Collectors.toList());
    }

    private static long count(String event) {
        // The trailing space keeps a longer name from matching, so "AF_Level_1" does not count
        // "AF_Level_10 {}".
        return events().stream().filter(e -> e.startsWith(event + " ")).count();
    }

    private static boolean platformLogged(String message) {
        return ShadowLog.getLogsForTag("Platform").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void initSendsOnlineMinutesOnlyInTheForeground() throws Exception {
        init(EVENT_POINT);
        assertTrue(platformLogged("af remain list :[2, 3, 4, 5, 6, 7]"));

        // One minute on the main looper runs the online timer once while the app counts as
        // foreground, which sends the 1-minute mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(List.of("AF_ONLINE_MINUTE_1 {}"), events());

        // A single cached-importance process for this package makes the app look backgrounded, so
        // five more minutes send nothing, not even the 3-minute mark.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(List.of("AF_ONLINE_MINUTE_1 {}"), events());
    }

    @Test
    public void gameStartedSendsStartAndARetentionDayOnce() throws Exception {
        // The expected day is DAY_OF_YEAR + 1. On 1 January this gives day 2, with the first login
        // counting as day 1, and on 31 December it gives 366 or 367, which the widened range
        // 1..400 still covers.
        init(EVENT_POINT.replace("1,7", "1,400"));
        // First login on last year's 31 December: the count goes on across the new year.
        Calendar firstLogin = Calendar.getInstance();
        firstLogin.set(firstLogin.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
        // gameStarted computes the retention day from the first-login time stored under this key.
        PlatformPropertySP.SetValueFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY, firstLogin.getTimeInMillis());

        plugin.gameStarted(activity, new ChannelGameInfo());
        plugin.gameStarted(activity, new ChannelGameInfo());

        // Every call sends AF_STARTGAME, but the retention event for the day goes out only on the
        // first.
        assertEquals(2, count("AF_STARTGAME"));
        assertEquals(1, count("AF_REMAIN_" + (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + 1) + "DAYS"));
    }

    @Test
    public void paySendsTheOrderWithItsRevenue() throws Exception {
        init(EVENT_POINT);
        plugin.pay(activity, "order-1", new GoodsItem(12.5));
        // Currency comes from af_currency, quantity is 1 and revenue is shown with two decimals
        // (12.5 becomes 12.50); the values map is printed with its keys sorted.
        assertEquals(List.of("AF_ORDER {af_currency=VND, af_quantity=1, af_revenue=12.50}"), events());
    }

    @Test
    public void payAndLoginResultsMarkTheFirstOnlyOnce() throws Exception {
        init(EVENT_POINT);
        // Code 0 is a pay result. The first GoodsItem also sends AF_FIRSTPAY, the second sends
        // only AF_PURCHASE, and a value that is not a GoodsItem sends neither, giving two
        // purchases.
        plugin.onCallAnysis(0, new GoodsItem(20000));
        plugin.onCallAnysis(0, new GoodsItem(20000));
        plugin.onCallAnysis(0, "not goods");
        assertEquals(1, count("AF_FIRSTPAY"));
        assertEquals(2, count("AF_PURCHASE"));

        // Code 1 is a login. Each call sends AF_LOGIN, only the first sends AF_REGISTER, and a
        // positive first-login time ends up stored.
        plugin.onCallAnysis(1, null);
        plugin.onCallAnysis(1, null);
        assertEquals(2, count("AF_LOGIN"));
        assertEquals(1, count("AF_REGISTER"));
        assertTrue((Long) PlatformPropertySP.GetValueFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY, 0L) > 0);
    }

    @Test
    public void levelUpSendsListedLevelsOrAllWhenUnlimited() throws Exception {
        init(EVENT_POINT);
        // 10 is in the level list "5,10", so it is sent and the call returns null.
        assertNull(plugin.doSetExtData(activity, "{\"RoleLevel\":\"10\"}", "RoleLevelUp"));
        // 7 is not listed, so it sends nothing.
        plugin.doSetExtData(activity, "{\"RoleLevel\":\"7\"}", "RoleLevelUp");
        // Text that is not JSON returns an empty string and sends nothing.
        assertEquals("", plugin.doSetExtData(activity, "oops", "RoleLevelUp"));
        assertEquals(List.of("AF_Level_10 {}"), events());

        // "UNLIMIT" sends every level, so 7 now goes out.
        init("{\"event\":{},\"level\":\"UNLIMIT\"}");
        plugin.doSetExtData(activity, "{\"RoleLevel\":\"7\"}", "RoleLevelUp");
        assertEquals(List.of("AF_Level_7 {}"), events());
    }

    @Test
    public void gameEventsGoOutUnderTheirMappedName() throws Exception {
        init(EVENT_POINT);
        // Only mapped ids go out, under their mapped name; an unlisted id sends nothing.
        plugin.onPrintAdGameEvent(activity, "e_shop", "");
        plugin.onPrintAdGameEvent(activity, "e_unlisted", "");
        assertEquals(List.of("AF_SHOP {}"), events());
    }

    @Test
    public void badListsFallBackAndABadEventPointStopsInit() throws Exception {
        // Missing lists, a single value and a descending pair each make init log the default
        // remain and online lists.
        for (String lists : new String[]{"", "\"remain\":\"5\",\"online\":\"9\",", "\"remain\":\"7,2\",\"online\":\"9,3\","}) {
            init("{" + lists + "\"event\":{}}");
            assertTrue(lists, platformLogged("af remain list :[2, 3, 7, 14, 30]"));
            assertTrue(lists, platformLogged("af online list :[5, 180]"));
        }
        // An empty string and JSON without an "event" object both make init log the parse error
        // and skip the online check; init clears the log first, so each round sees only its own
        // messages.
        for (String eventPoint : new String[]{"", "{\"level\":\"5\"}"}) {
            init(eventPoint);
            assertFalse(eventPoint, platformLogged("start Online check"));
            assertTrue(platformLogged("appsflyers 打点信息解析出错"));
        }
    }
}
