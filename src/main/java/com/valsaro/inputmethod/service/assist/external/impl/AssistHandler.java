/*
 * Builds the assist side in its constructor. It reads a fixed list of numbered entries from
 * ConfigStore, URL-decodes each, and stores the result in UrlAddressStore under a name. It then
 * creates the operation handler, a main-thread Handler, the alarm scheduler and the menu task
 * manager, and queues an anonymous login on a worker. shouldShowPrompt decides for each key
 * whether a prompt may show now, using two maps: a drawn due offset and an absolute deferral time.
 * Alarms scheduled here lead back into onAction, and MainHandler does the UI and alarm work on the
 * main looper.
 */
package com.valsaro.inputmethod.service.assist.external.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valsaro.common.alarm.AlarmScheduler;
import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.notification.NotificationHelper;
import com.valsaro.common.util.device.BrowserUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.assist.callback.OperationEventCallback;
import com.valsaro.inputmethod.service.assist.device.ConfigStore;
import com.valsaro.inputmethod.service.assist.device.ParcelRecord;
import com.valsaro.inputmethod.service.assist.operation.OperationHandler;
import com.valsaro.inputmethod.service.assist.external.binder.DeviceInfoProvider;
import com.valsaro.inputmethod.service.assist.menu.MenuTaskManager;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.SettingIntents;
import com.valsaro.inputx.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public final class AssistHandler implements OperationEventCallback, AlarmScheduler.ActionListener {

    /**
     * The application context, which every helper except OperationHandler receives.
     */
    Context context;
    /**
     * Remote settings; the constructor uses the personal speech id from it to decide whether the
     * personalize speech address is stored.
     */
    private DeviceInfoProvider settings;
    /**
     * Each decoded address is written here under a fixed name; an entry that is absent or fails to
     * decode is not written.
     */
    UrlAddressStore urlConfig;
    /**
     * Receives this as its OperationEventCallback and runs the anonymous login.
     */
    private OperationHandler requestManager;
    MainHandler handler;
    /**
     * Created with this as its ActionListener, so alarms set here lead back to onAction.
     */
    AlarmScheduler alarmManager;
    MenuTaskManager statsManager;
    /**
     * For each key, the due offset in ms drawn on the first check; shouldShowPrompt compares
     * timestamp with this plus addTimeZone.
     */
    private HashMap<String, Long> nextTimeMap;
    /**
     * For each key, an absolute time before which shouldShowPrompt returns false; set when a
     * prompt is deferred, removed by onAction or resetKey.
     */
    private HashMap<String, Long> delayedUntilMap;
    private UidPersistentHelper dataStore;
    /** Ready once the constructor has set up every part, the anonymous login included. */
    final State state = new State();

    static final class State {
        /**
         * volatile, so a thread other than the one that built the handler sees ready once it is
         * set.
         */
        volatile boolean ready;
    }

    /**
     * Creates the assist handler and loads the configured service addresses.<br>
     *
     * @param context backing context
     * @param remoteSettings remote settings
     * @param addressConfig address config
     */
    public AssistHandler(Context context, DeviceInfoProvider remoteSettings, UrlAddressStore addressConfig) {
        this.context = context.getApplicationContext();
        urlConfig = addressConfig;
        AssistSettings.getInstance(this.context);
        // ConfigStore needs its context before the getStringConfig reads below.
        ConfigStore.setContext(this.context);
        settings = remoteSettings;
        //读取基本配置信息
        String baseurl = ConfigStore.getStringConfig("300001");
        if (baseurl != null) {
            baseurl = decodeUrl(baseurl);
            if (baseurl != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mBaseUrl:" + baseurl);
                }
                urlConfig.putAddress("base", baseurl);
            }
        }
        String uplog = ConfigStore.getStringConfig("300002");
        if (uplog != null) {
            uplog = decodeUrl(uplog);
            if (uplog != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mUplogUrl:" + uplog);
                }
                urlConfig.putAddress("uplog", uplog);
            }
        }
        String loginurl = ConfigStore.getStringConfig("300003");
        if (loginurl != null) {
            loginurl = decodeUrl(loginurl);
            if (loginurl != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mLoginUrl:" + loginurl);
                }
                urlConfig.putAddress("login", loginurl);
            }
        }
        String registerurl = ConfigStore.getStringConfig("300004");
        if (registerurl != null) {
            registerurl = decodeUrl(registerurl);
            if (registerurl != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mRegisterUrl:" + registerurl);
                }
                urlConfig.putAddress("register", registerurl);
            }
        }
        String pyclurl = ConfigStore.getStringConfig("300005");
        if (pyclurl != null) {
            // Unlike decodeUrl, a failed decode does not skip the address: if an
            // UnsupportedEncodingException or an IllegalArgumentException from a malformed
            // escape occurs, the still-encoded value is stored.
            try {
                pyclurl = URLDecoder.decode(pyclurl, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
            if (DebugLog.isEnabled()) {
                DebugLog.debug("AssistHandler", "mPycldUrl:" + pyclurl);
            }
            urlConfig.putAddress("pinyincloud", pyclurl);
        }
        String noticeurl = ConfigStore.getStringConfig("300006");
        if (noticeurl != null) {
            noticeurl = decodeUrl(noticeurl);
            if (noticeurl != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mPycldUrl:" + noticeurl);
                }
                urlConfig.putAddress("notice", noticeurl);
            }
        }
        String upmdurl = ConfigStore.getStringConfig("300007");
        if (upmdurl != null) {
            upmdurl = decodeUrl(upmdurl);
            if (upmdurl != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mNoticeUrl:" + upmdurl);
                }
                urlConfig.putAddress("upmd", upmdurl);
            }
        }
        String uplog2_0url = ConfigStore.getStringConfig("300008");
        if (uplog2_0url != null) {
            uplog2_0url = decodeUrl(uplog2_0url);
            if (uplog2_0url != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mUplog2_0Url:" + uplog2_0url);
                }
                urlConfig.putAddress("redirect", uplog2_0url);
            }
        }
        String rediectUrl = ConfigStore.getStringConfig("300009");
        if (rediectUrl != null) {
            rediectUrl = decodeUrl(rediectUrl);
            if (rediectUrl != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mRediectUrl:" + rediectUrl);
                }
                urlConfig.putAddress("operationblc", rediectUrl);
            }
        }
        String speechdig = ConfigStore.getStringConfig("300010");
        if (speechdig != null) {
            speechdig = decodeUrl(speechdig);
            if (speechdig != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mOperationBlcUrl:" + speechdig);
                }
                urlConfig.putAddress("speechdig", speechdig);
            }
        }
        String defmspaddr = ConfigStore.getStringConfig("300011");
        if (defmspaddr != null) {
            defmspaddr = decodeUrl(defmspaddr);
            if (defmspaddr != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mDefMspAddrUrl:" + defmspaddr);
                }
                urlConfig.putAddress("defmspaddr", defmspaddr);
            }
        }


        String speadr = ConfigStore.getStringConfig("300012");
        if (speadr != null) {
            speadr = decodeUrl(speadr);
            if (speadr != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mSpeechTutorialAddrUrl:" + speadr);
                }
                urlConfig
                        .putAddress("speechtutorialaddr",
                                speadr);
            }
        }
        String tencentaddurl = ConfigStore.getStringConfig("300014");
        if (tencentaddurl != null) {
            tencentaddurl = decodeUrl(tencentaddurl);
            if (tencentaddurl != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mTencentAddUrl:" + tencentaddurl);
                }
                urlConfig
                        .putAddress("tencentapkurl", tencentaddurl);

            }
        }
        String perUrl = ConfigStore.getStringConfig("410001");
        if (perUrl != null) {
            perUrl = decodeUrl(perUrl);
            // The personalize speech address is stored only when the remote settings report a
            // non-empty personal speech id; otherwise it stays out of urlConfig.
            if (perUrl != null && !TextUtils.isEmpty(settings.getPersonalSpeechId())) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AssistHandler", "mPersionalizeSpeechUrl:" + perUrl);
                }
                urlConfig.putAddress("persionalizespeechaddr",
                        perUrl);
            }
        }

        // OperationHandler receives the context as passed, not the application context stored
        // above.
        requestManager = new OperationHandler(context, this);
        handler = new MainHandler(this);
        alarmManager = new AlarmScheduler(this.context,
                this);
        NotificationHelper.getInstance(this.context);
        statsManager = new MenuTaskManager(this.context,
                this, settings);
        // Both maps start empty, so the first shouldShowPrompt for any key draws a fresh due
        // offset.
        nextTimeMap = new HashMap<String, Long>();
        delayedUntilMap = new HashMap<String, Long>();
        dataStore = new UidPersistentHelper(this.context);
        // The login request is issued only after every field is assigned, since requestManager
        // holds this as its callback. It runs on a worker: the service is created on the main
        // thread, where the network is refused; the response still comes back on the main thread.
        TaskRunner.execute(requestManager::requestAnonymousLogin);
        // Set after the login has only been queued, so ready does not mean the login has finished.
        state.ready = true;
    }

    /** The network came back: the client info goes out again. */
    final void onNetworkChanged() {
        sendClientInfo();
    }

    /**
     * A missing map entry becomes 0, which shouldShowPrompt reads as no deferral and no drawn
     * offset yet.
     */
    private static long longOrZero(Long counter) {
        return (counter == null) ? 0L : counter.longValue();
    }

    /**
     * Returns null on any failure, including a malformed escape, so callers skip that address;
     * NoSuchMethodError is caught as well.
     */
    private static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception | NoSuchMethodError e) {
        }
        return null;
    }

    /**
     * Does nothing when ConfigStore is disabled. Otherwise it posts SCHEDULE_ALARM for the
     * clientinfo key, so the alarm is set on the main thread and only if none is pending.
     */
    final void sendClientInfo() {
        if (!ConfigStore.isEnabled()) {
            return;
        }
        handler.sendMessage(
                handler.obtainMessage(MainHandler.SCHEDULE_ALARM,
                        "BlcAlarmManager.clientinfo"));
    }

    /**
     * Forgets both the deferral and the offset, so the next shouldShowPrompt for the key draws a
     * new offset of 16 to 32 hours.
     */
    public final void resetKey(String key) {
        delayedUntilMap.remove(key);
        nextTimeMap.remove(key);
    }

    /** A deferral alarm set by shouldShowPrompt fired: the deferral is over, the cycle stays due. */
    @Override
    public final void onAction(String action) {
        delayedUntilMap.remove(action);
    }

    @Override
    public final void onOperation(String body, int operation, long requestId, String className,
            String resultClassName) {
    }

    /**
     * Return true if should display alert to user.<br>
     *
     * @param key
     *            key
     * @param timestamp
     *            timemillis
     * @param addTimeZone
     *            base time the scheduled delay is counted from
     * @return true if should display alert to user.
     */
    final boolean shouldShowPrompt(String key, long timestamp, long addTimeZone) {
        long nextTime;
        boolean displayTimeAlert;
        boolean firePending;
        long delayedUntil;

        // A running deferral blocks the prompt: with a stored 1000 and timestamp 999 the result is
        // false, while a stored 0 never blocks a positive timestamp.
        long delatyed = longOrZero(delayedUntilMap.get(key));
        if (timestamp < delatyed) {
            return false;
        }
        nextTime = longOrZero(nextTimeMap.get(key));
        displayTimeAlert = nextTime <= 0;
        if (displayTimeAlert) {
            // The offset is uniform in [57,600,000, 115,200,000) ms, 16 to 32 hours after the base
            // time.
            nextTime = (long) (57600000 /*16h*/+ Math.random() * 57600000 /*16h*/);
            // With a base time, a due time before 08:00 local time (default time zone) may be
            // moved. For example, a landing at 03:00 that misses the 40% draw becomes 08:00 that
            // day minus the base, plus 0 to 16 hours. With addTimeZone 0 the raw offset is kept.
            if (addTimeZone > 0) {
                Calendar zero = Calendar.getInstance(Locale.CHINA);
                zero.setTimeInMillis(nextTime + addTimeZone);
                if (zero.get(Calendar.HOUR_OF_DAY) < 8) {
                    if (Math.random() < 0.4) {
                        // 60%可能性调整到8点进行提示
                    } else {
                        zero.set(Calendar.HOUR_OF_DAY, 8);
                        zero.set(Calendar.MINUTE, 0);
                        zero.set(Calendar.SECOND, 0);
                        zero.set(Calendar.MILLISECOND, 0);
                        nextTime = zero.getTimeInMillis()
                                - addTimeZone
                                + (long) (Math.random() * 16/*h*/ * 3600000/*ms of 1h*/);
                    }
                }
            }
            // Only a freshly drawn offset is stored; later calls reuse it until resetKey clears
            // it.
            nextTimeMap.put(key, nextTime);
        }
        // Not yet due: the result is false, and only the call that drew the offset arms the
        // getConfig alarm, unless one is already pending.
        if (timestamp < nextTime + addTimeZone) {
            if (displayTimeAlert && !alarmManager.hasPendingIntent("BlcAlarmManager.getConfig")) {
                alarmManager.schedule("BlcAlarmManager.getConfig",
                        nextTime + addTimeZone);
            }
            return false;
        }

        // Due: the current local hour decides, and outside 06:00 to 07:59 the prompt shows at
        // once.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(timestamp);
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        // 仅在06:00-07:59期间作为候选项
        if (hourOfDay >= 6 && hourOfDay < 8) {
            int minute = cal.get(Calendar.MINUTE);
            int minuteDisplacement;
            if ((minute >= 5 && minute <= 25)
                    || (minute >= 35 && minute <= 55)) {
                // 处于[05-25]或[35-55]分钟内时不推迟
                firePending = true;
            } else {
                // Outside those minute ranges, a 10% draw still shows the prompt now.
                firePending = Math.random() < 0.1;
            }
            long adjust;
            if (firePending) {
                adjust = -1;
            } else {
                // Otherwise the deferral moves to a nearby slot start plus up to 30 min: minutes 0
                // to 4 go back to :00, minutes 26 to 34 go to :30, and minutes 56 to 59 go to the
                // next hour. For example, 06:58 becomes 07:00 plus 0 to 30 min.
                if (minute < 5) {
                    minuteDisplacement = -minute;
                } else if (minute > 25 && minute < 35) {
                    minuteDisplacement = 30 - minute;
                } else {
                    minuteDisplacement = 60 - minute;
                }
                adjust = (long) (timestamp + (long) (minuteDisplacement * 60 * 1000)
                        + Math.random() * 30 * 60 * 1000);
            }
            delayedUntil = adjust;
        } else {
            delayedUntil = -1;
        }
        // A negative value means show now: both maps are cleared for the key, so the next cycle
        // starts fresh.
        if (delayedUntil < 0) {
            resetKey(key);
            return true;
        }

        // Deferred: an alarm named after the key is set for that time. Because nextTime stays
        // stored, the first call after the deferral ends is due at once.
        delayedUntilMap.put(key, delayedUntil);
        alarmManager.schedule(key, delayedUntil);
        return false;
    }

    /**
     *
     * 异步处理分发器.
     * <p>
     * 用以在handler 主线程中操作各异步任务
     */
    static final class MainHandler extends Handler {

        /**
         * Assist requesting.
         */
        static final int ASSIST_REQUESTER = 0x01;
        /**
         * Send client info.
         */
        static final int SEND_STATS = 0x02;
        /**
         * Schedule an alarm for the key in msg.obj unless one is set.
         */
        static final int SCHEDULE_ALARM = 0x03;

        /**
         * Held weakly so queued messages do not keep the AssistHandler alive; messages that arrive
         * after it is collected are dropped.
         */
        private WeakReference<AssistHandler> owner;

        MainHandler(AssistHandler agent) {
            // Bound to the main looper, so every case runs on the main thread whichever thread
            // posts the message.
            super(Looper.getMainLooper());
            owner = new WeakReference<AssistHandler>(agent);
        }

        @Override
        public final void handleMessage(Message msg) {
            AssistHandler robot =  owner.get();
            if (robot == null) {
                return;
            }
            switch (msg.what) {
                case ASSIST_REQUESTER:
                    // For this case msg.obj must be a ParcelRecord; its protocol version picks the
                    // action, and other versions do nothing.
                    ParcelRecord priority = (ParcelRecord) msg.obj;
                    int protocolVersion = priority.getProtocolVersion();
                    switch(protocolVersion) {
                        case 2001: // notification
                            if (priority != null && priority.getUrl() != null) {
                                Intent intent;
                                // Level 3001 with a description opens that description in a
                                // browser. Otherwise a settings intent is built, with 512 for code
                                // 1018 and 256 for any other code.
                                if (priority.getLevel() == 3001
                                        && priority.getDescription() != null) {
                                    intent = BrowserUtils.buildBrowserIntent(robot.context,
                                            priority.getDescription());
                                } else {
                                    if (priority.getCode() == 1018) {
                                        intent = SettingIntents.createIntent(
                                                robot.context, null, 512);
                                    } else {
                                        intent = SettingIntents.createIntent(
                                                robot.context, null, 256);
                                    }
                                }
                                // NEW_TASK is needed to start an activity from the application
                                // context.
                                final int launchFlag =
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                                intent.setFlags(launchFlag);
                                NotificationHelper helper = NotificationHelper
                                        .getInstance(robot.context);
                                // The notification under this tag and id 0 is cancelled before the
                                // new one is posted under the same tag and id.
                                helper.cancelNotification(
                                        AssistService.class.getSimpleName(), 0L);
                                String title;
                                // The title falls back to the app name; the record's url field
                                // becomes the notification text.
                                if (priority.getName() != null) {
                                    title = priority.getName();
                                } else {
                                    title = robot.context.getString(R.string.app_name);
                                }
                                helper.postNotification(AssistService.class.getSimpleName(), 0L,
                                        robot.context, R.drawable.app_high_icon,
                                        intent, title, priority.getUrl());
                            }
                            break;
                        case 2003: // assist activity
                            if (priority != null && priority.getUrl() != null) {
                                // The record's url goes in as extra_assist_prompt and its
                                // description as extra_assist_url.
                                Intent intent = new Intent(robot.context, AssistActivity.class);
                                final int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK;
                                intent.setFlags(flag);
                                intent.putExtra("extra_assist_prompt", priority.getUrl());
                                intent.putExtra("extra_assist_url",
                                        priority.getDescription());
                                robot.context.startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }

                    break;
                case SEND_STATS:
                    // Leads back to sendClientInfo, which in turn posts SCHEDULE_ALARM for the
                    // clientinfo key.
                    robot.sendClientInfo();
                    break;
                case SCHEDULE_ALARM:
                    String key = (String) msg.obj;
                    // The alarm is set only when none is pending for the key, 12 hours plus up to
                    // 24 hours of jitter from now. For example, a draw of 0.5 gives 43,200,000 +
                    // 43,200,000 ms, 24 hours ahead.
                    if (!robot.alarmManager.hasPendingIntent(key)) {
                        long jitter = (long) (Math.random() * 8.64E07);
                        long delay = 43200000L + jitter;
                        long millis = System.currentTimeMillis() + delay;
                        robot.alarmManager.schedule(key, millis);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
