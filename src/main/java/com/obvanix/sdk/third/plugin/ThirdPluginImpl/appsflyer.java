/*
 * Forwards game, login and payment events to AppsFlyer as analytics events. init reads the SDK key
 * and a JSON config, fills the static event map and the level, retention-day and online-minute
 * lists, then schedules online-minute events on the main looper. The login callback in
 * onCallAnysis stores the first-login time in shared preferences, and gameStarted later measures
 * retention days against it. onCallAnysis also reports purchases, with a first-pay event sent once
 * per stored flag. Every event goes through printAppsflyerEvent, which sends nothing until init
 * has set the activity.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class appsflyer implements ThirdPluginlAccessible, AnalysisAccessible {

    /**
     * Shared-preference key prefix; the retention day number is appended, so
     * "pd_appsflyer_remain_7" marks day 7 as already sent.
     */
    public static final String REMAIN_PREX_SP= "pd_appsflyer_remain_";
    public static final String REMAIN_2= "pd_appsflyer_remain_2";
    public static final String REMAIN_3= "pd_appsflyer_remain_3";
    public static final String REMAIN_7= "pd_appsflyer_remain_7";
    public static final String REMAIN_14= "pd_appsflyer_remain_14";
    public static final String REMAIN_30= "pd_appsflyer_remain_30";
    public static final String FIRSTLOGINTIMEKEY= "pd_appsflyer_first_time";
    public static final String FIRSTPAYKEY= "pd_appsflyer_first_pay_flag";


    /**
     * checkForRemain builds retention event names as prefix + day + suffix, so day 7 gives
     * "AF_REMAIN_7DAYS".
     */
    public static final String AF_REMAIN_PREX= "AF_REMAIN_";
    public static final String AF_REMAIN_SUBX= "DAYS";
    public static final String AF_REMAIN_2= "AF_REMAIN_2DAYS";
    public static final String AF_REMAIN_3= "AF_REMAIN_3DAYS";
    public static final String AF_REMAIN_7= "AF_REMAIN_7DAYS";
    public static final String AF_REMAIN_14= "AF_REMAIN_14DAYS";
    public static final String AF_REMAIN_30= "AF_REMAIN_30DAYS";
    /**
     * Level and online event names get the level or minute count appended, e.g.
     * "AF_ONLINE_MINUTE_30".
     */
    public static final String AF_LEVEL_UP= "AF_Level_";
    public static final String AF_ONLINE= "AF_ONLINE_MINUTE_";

    public static final String AF_LOGIN= "AF_LOGIN";
    public static final String AF_FIREST_LOGIN= "AF_REGISTER";
    public static final String AF_CREATE_ORDER= "AF_ORDER";
    public static final String AF_FIRST_PURCHASE= "AF_FIRSTPAY";
    public static final String AF_PURCHASE= "AF_PURCHASE";
    private static final Long FIVE_MIN = 1000 * 60 * 5L;
    private static final Long THIRTY_MIN = 1000 * 60 * 30L;
    /**
     * Milliseconds per minute; startOnlineLoginTimer multiplies each online entry by it to get the
     * delay.
     */
    private static final Long MIN = 1000 * 60L;
    private static final String REMOTE_PREX = "remote_";
    private static final String PREDICTION_PREX = "prediction_";
    private static final String PREDICTION_FALSE_END = "_false";
    /**
     * Static, so the map and lists are shared by every instance; init appends to them without
     * clearing, so a second init adds entries again.
     */
    private static HashMap<String,String> mAppsflyersGameEventMap = new HashMap<>();
    private static ArrayList<String> mAFLevelList = new ArrayList<>();
    private static ArrayList<String> mAFRemainList = new ArrayList<>();
    private static ArrayList<String> mAFOnLineList = new ArrayList<>();
    /**
     * Raw JSON config text, read from the channel parameter "af_eventpoint" in init.
     */
    String af_eventpoint ;
    String af_currency = "";
    /**
     * Set in init and used for every event and most preference writes; it stays null until init
     * runs.
     */
    private Activity mActivity ;
    /**
     * Starts the AppsFlyer SDK, then parses the event config; any parse error returns early,
     * leaving the lists as filled so far and no online timer started.
     */
    @Override
    public void init(final Activity activity, PlatformConfig config) {
        PlatformLog.d("appsflyer init ->start");
        mActivity = activity;
        String pd_appslfyer_key = PlatformConfig.getChannelParam("pd_appslfyer_key");
        // Turns on AppsFlyer debug logging unconditionally.
        AppsFlyerLib.getInstance().setDebugLog(true);

        // The conversion listener only logs; no attribution data is kept.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                PlatformLog.d("appsflyer onInstallConversionDataLoaded here");
            }

            @Override
            public void onInstallConversionFailure(String s) {
                PlatformLog.d("appsflyer onInstallConversionFailure "+s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                PlatformLog.d("appsflyer onInstallConversionFailure ");
            }

            @Override
            public void onAttributionFailure(String s) {
                PlatformLog.d("appsflyer onAttributionFailure ");
            }
        };
        AppsFlyerLib.getInstance().init(pd_appslfyer_key,conversionListener,activity);
        // Tracking is started on the Application, after init has registered the key and listener.
        AppsFlyerLib.getInstance().startTracking(activity.getApplication());
        af_eventpoint = PlatformConfig.getChannelParam("af_eventpoint");
        // An empty value is only logged here. The parse below then throws, and init returns before
        // the timer starts.
        if (TextUtils.isEmpty(af_eventpoint)) {
            PlatformLog.d("appsflyer 打点信息没有配置");
        }
        // An empty currency is still sent later as the "af_currency" value of purchase events.
        af_currency = PlatformConfig.getChannelParam("af_currency");
        if (TextUtils.isEmpty(af_currency)) {
            PlatformLog.d("appsflyer 没有配置币种信息");
        }

        // parse the event map and the level, remain and online lists
        try {
            // Expected shape:
            // {"event":{gameId:afName,...},"level":"a,b,...","remain":"step,end","online":"step,end"};
            // a missing "event" object throws here.
            JSONObject object = new JSONObject(af_eventpoint);
            JSONObject gamevents = object.getJSONObject("event");
            Iterator<String> iterator = gamevents.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                String valuse = gamevents.getString(key);
                PlatformLog.d("appsflyers 列表 gameevent:"+key+"--appsflyersevnet :"+valuse);
                mAppsflyersGameEventMap.put(key,valuse);
            }
            // An absent "level" or "unlimit" leaves the level list empty, which doSetExtData
            // treats as reporting every level.
            String level_info = object.optString("level", "unlimit");
            if (!level_info.equalsIgnoreCase("unlimit")) {
                String[] buffer = level_info.split(",");
                for (String level :buffer) {
                    mAFLevelList.add(level.trim());
                }
            }




            // optString gives "" for a missing key, which falls into the default branch below.
            String remain_info = object.optString("remain");
            String[] remain_buffer = remain_info.split(",");
            if (TextUtils.isEmpty(remain_info)) {
                mAFRemainList.add("2");
                mAFRemainList.add("3");
                mAFRemainList.add("7");
                mAFRemainList.add("14");
                mAFRemainList.add("30");
            }else if (remain_buffer.length < 2){
                mAFRemainList.add("2");
                mAFRemainList.add("3");
                mAFRemainList.add("7");
                mAFRemainList.add("14");
                mAFRemainList.add("30");
            }else {
                // A non-numeric entry throws and ends init before the timer starts.
                int remainStep = Integer.parseInt(remain_buffer[0]);
                int remainendDate = Integer.parseInt(remain_buffer[1]);
                if (remainendDate < remainStep) {
                    mAFRemainList.add("2");
                    mAFRemainList.add("3");
                    mAFRemainList.add("7");
                    mAFRemainList.add("14");
                    mAFRemainList.add("30");
                }else {
                    // Days start at 2, not at the step: "5,30" gives 2, 7, 12, 17, 22, 27.
                    for (int i = 2; i<= remainendDate; i+=remainStep) {
                        mAFRemainList.add(String.valueOf(i));
                    }
                }
            }


            PlatformLog.d("af remain list :"+mAFRemainList.toString());

            String online_info = object.optString("online");
            String[] online_buffer = online_info.split(",");
            if (TextUtils.isEmpty(online_info)) {
                // Defaults are one event at 5 minutes and one at 180 minutes.
                mAFOnLineList.add("5");
                mAFOnLineList.add("180");
            }else if (online_buffer.length < 2){
                mAFOnLineList.add("5");
                mAFOnLineList.add("180");
            } else {
                int step = Integer.parseInt(online_buffer[0]);
                int endOnline = Integer.parseInt(online_buffer[1]);
                if (endOnline < step) {
                    mAFOnLineList.add("5");
                    mAFOnLineList.add("180");
                }else {
                    // Minutes start at the step: "30,120" gives 30, 60, 90, 120.
                    for (int i = step; i<= endOnline; i+=step) {
                        mAFOnLineList.add(String.valueOf(i));
                    }
                }
            }


            PlatformLog.d("af online list :"+mAFOnLineList.toString());



        }catch (Exception e) {
            PlatformLog.e("appsflyers 打点信息解析出错");
            return;
        }
        // Reached only after a successful parse.
        startOnlineLoginTimer();

        PlatformLog.d("appsflyer init ->end");

    }

    /**
     * Posts one runnable per online entry, each timed from init. It is never re-posted or
     * cancelled, and it reports only if the app is in the foreground when it fires. Time spent in
     * the background still counts toward the delay.
     */
    private void startOnlineLoginTimer() {
        PlatformLog.d("start Online check");
        Handler handler = new Handler(Looper.getMainLooper());
        if (mAFOnLineList.size() == 0) {
            PlatformLog.d("Online list is empty ");
        }else {
            for (String online: mAFOnLineList) {
                PlatformLog.d("add af Online event :"+online);
                // For example, "30" becomes 30 × 60,000 = 1,800,000 ms.
                Long delaytime = Long.parseLong(online.trim()) * MIN;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SystemUtils.isAppOnForeground(mActivity)) {
                            printAppsflyerEvent(AF_ONLINE + online,new HashMap<String,Object>());
                        }
                    }
                }, delaytime);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void login(Activity activity, boolean auto) {

    }

    /**
     * Sends the start event, then checks whether today is a retention day worth reporting.
     */
    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        PlatformLog.d("appsflyers gameStarted ->start");
        /**
         * 上报游戏启动
         */
        printAppsflyerEvent("AF_STARTGAME", new HashMap<String, Object>());
        checkForRemain(activity);
        PlatformLog.d("appsflyers gameStarted ->start");
    }



    /**
     * Counts the current day from the first-login day, and sends the matching retention event
     * once. With no stored time, the default 0 places the first login at the 1970 epoch, giving a
     * count far beyond the default list, so nothing is sent.
     */
    private void checkForRemain(Activity activity ) {
        try {
            // The stored time is written by the login branch of onCallAnysis. A game start before
            // the first login callback therefore finds only the default.
            Long firstlgointime = (Long) PlatformPropertySP.GetValueFormSP(activity, FIRSTLOGINTIMEKEY, 0L);
            if (mAFRemainList.size() == 0) {
                PlatformLog.d("appsflyers remain list is empty ");
            }else {
                Calendar calendarNow = Calendar.getInstance();
                Calendar calendarday = Calendar.getInstance();
                calendarday.setTimeInMillis(firstlgointime);


                // Only a first-login time in the past is checked.
                if (calendarNow.after(calendarday)){
                    int nowDay = calendarNow.get(Calendar.DAY_OF_YEAR);
                    int beforDay = calendarday.get(Calendar.DAY_OF_YEAR);
                    // Count the days of each year from the first login's on, so a new year doesn't reset the count.
                    for (Calendar year = (Calendar) calendarday.clone(); year.get(Calendar.YEAR) < calendarNow.get(Calendar.YEAR); year.add(Calendar.YEAR, 1)) {
                        nowDay += year.getActualMaximum(Calendar.DAY_OF_YEAR);
                    }
                    // The count includes both ends: first login on day 100, now on day 106 gives
                    // 106 - 100 + 1 = 7, which becomes "AF_REMAIN_7DAYS". The same day gives 1.
                    String eventId =AF_REMAIN_PREX + (nowDay - beforDay + 1) + AF_REMAIN_SUBX;

                    if (mAFRemainList.contains("" + (nowDay - beforDay + 1))) {
                        // The per-day preference key keeps each retention event to a single send
                        // while the preferences persist.
                        if (!PlatformPropertySP.HasKeyFormSP(activity, REMAIN_PREX_SP + (nowDay - beforDay + 1))) {
                            printAppsflyerEvent(eventId,new HashMap<String, Object>());
                            PlatformLog.d("set appsflyers :"+eventId+" successed");
                            PlatformPropertySP.SetValueFormSP(mActivity, REMAIN_PREX_SP + (nowDay - beforDay + 1),"1");
                        }else {
                            PlatformLog.d("appsflyers " +eventId+ " already upload");
                        }
                    }else {
                        PlatformLog.d("appsflyers " +eventId+ " not contain");
                    }
                }

            }
        }catch (Exception e) {
            PlatformLog.e("appsflyers check remain error!");
            PlatformLog.e(e.toString());
        }



    }

    /**
     * Reports an order event when payment starts. Revenue is the price rounded half-up to two
     * decimals, so 6 becomes "6.00", and quantity is always "1".
     */
    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
        PlatformLog.d("appsflyers pay start");
        /*
        发起支付
         */
        if (goodsItem != null) {
            double price = goodsItem.getGoodsPrice();
            Map<String, Object> maps = new HashMap<>();

            String amount = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            maps.put("af_revenue",amount);
            maps.put("af_currency",af_currency);
            maps.put("af_quantity","1");

            printAppsflyerEvent(AF_CREATE_ORDER,maps);
        } else {
            PlatformLog.d("appsflyer goodsItem 的数据不为GoodsItem类型，无法提取数据，不上传");
        }
        PlatformLog.d("firebase pay end");
    }

    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void floatWindow(Activity activity, boolean show, int x, int y) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }

    @Override
    public boolean apiAvailable(int api) {
        return false;
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    /**
     * Acts only on type "RoleLevelUp" with data like {"RoleLevel":"10"}. It returns "" when that
     * data can't be parsed and null in every other case.
     */
    @Override
    public String doSetExtData(Activity activity, String data, String type) {
        PlatformLog.d("appsflyers doSetExtData start data:"+data+"type :"+type);
        if (type.equals("RoleLevelUp")) {
            PlatformLog.d("check update for level list");
            try {
                String levelup = new JSONObject(data).getString("RoleLevel").trim();
                //需要上传
                PlatformLog.d("find af upload level ,do upload");
                // An empty level list means no filter: every level-up is reported.
                if (mAFLevelList.size() == 0) {
                    printAppsflyerEvent(AF_LEVEL_UP + levelup ,new HashMap<String, Object>());
                }else if(mAFLevelList.contains(levelup)){
                    printAppsflyerEvent(AF_LEVEL_UP + levelup ,new HashMap<String, Object>());
                }

            }catch (Exception e) {
                e.printStackTrace();
                PlatformLog.d("appsflyers 解析levelup 数据失败");
                return "";
            }
        }
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    /**
     * Forwards a game event only if init's "event" map has it, sending the mapped AppsFlyer name
     * instead of the game's ID.
     */
    @Override
    public void onPrintAdGameEvent(Activity activity, String eventID, String remark) {
        PlatformLog.d("appsflyers onPrintAdGameEvent start evenid: "+eventID);
        if (mAppsflyersGameEventMap.containsKey(eventID)) {
            PlatformLog.d("找到对应的eventID："+eventID);
            printAppsflyerEvent(mAppsflyersGameEventMap.get(eventID),new HashMap<String, Object>());
        }else {
            PlatformLog.d("对应ID不需要上传appsflyers");
        }
    }

    /**
     * Code 0 means a successful payment and code 1 a login; any other code is ignored.
     */
    @Override
    public void onCallAnysis(int ret_code, Object data) {
        PlatformLog.d("appsflyer onCallAnysis! code :"+ret_code);
        if (ret_code == 0) {//>pay success
            if (data instanceof  GoodsItem) {
                double price = ((GoodsItem) data).getGoodsPrice();
                Map<String, Object> maps = new HashMap<>();

                // Same revenue rounding and fields as in pay. The one map is reused for both the
                // first-pay and the purchase event.
                String amount = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                maps.put("af_revenue",amount);
                maps.put("af_currency",af_currency);
                maps.put("af_quantity","1");
                // The first-pay event is sent at most once, guarded by its preference flag.
                // AF_PURCHASE is still sent on every successful payment, including the first.
                if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTPAYKEY)) {
                    PlatformLog.d("处理支付回调的AppsFlyer打点");
                    PlatformLog.d("第一次支付需要打点");
                    printAppsflyerEvent(AF_FIRST_PURCHASE, maps);
                    PlatformPropertySP.SetValueFormSP(mActivity, FIRSTPAYKEY, "1");
                }else {
                    PlatformLog.d("已经上传过了,不再上传打点");
                }
                printAppsflyerEvent(AF_PURCHASE, maps);

            }else {
                PlatformLog.d("appsflyer onCallAnysis 的数据不为GoodsItem类型，无法提取数据，不上传");

            }
        }else if (1 == ret_code) {//>login
            printAppsflyerEvent(AF_LOGIN,new HashMap<String, Object>());
            // Only the first login stores its time and sends the register event; later logins send
            // only AF_LOGIN.
            if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTLOGINTIMEKEY)) {
                Long localtime = System.currentTimeMillis();
                PlatformLog.d("appsflyers set firstlogin time :"+localtime);
                printAppsflyerEvent(AF_FIREST_LOGIN,new HashMap<String, Object>());
                PlatformPropertySP.SetValueFormSP(mActivity, FIRSTLOGINTIMEKEY, localtime);
            }

        }
    }

    /**
     * All events pass through here. Anything sent before init sets mActivity is dropped, with only
     * the log line written.
     */
    private void printAppsflyerEvent(String EventID, Map<String, Object> map) {
        PlatformLog.d("appsflyers printevent ："+EventID);
        if (mActivity != null) {
            AppsFlyerLib.getInstance().trackEvent(mActivity,EventID,map);
        }
    }
}
