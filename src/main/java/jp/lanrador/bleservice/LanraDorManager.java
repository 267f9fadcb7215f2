/*
 * Coordinates a singleton BLE scanning session: reports tags to one listener, buffers sensor logs
 * and sends them, and fetches master data. Each advertisement from the scanner callback is stamped
 * using a server-anchored clock and wrapped in a task for the scanned-task manager, which calls
 * back into mScannedObserver. That observer filters by an RSSI threshold, reports each tag at once
 * and groups accepted tags in scannedTagcasts. NotifyScannedThread flushes that map to the
 * listener every scanInterval. Sensor logs go through registerLog into mLogList, are saved by
 * preserveLog and sent by sendLog. A one-second handler tick drives timed sends, periodic saves
 * and repeated error notices, and the state field, set only through notifyChangeState, gates most
 * of this through isScanning.
 */
package jp.lanrador.bleservice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("DefaultLocale")
public class LanraDorManager {

    /**
     * Thread that sent logs most recently; sendLog checks its state so a second send is not
     * started while this one is RUNNABLE.
     */
    private Thread mLogTask;

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static LanraDorManager instance = null;

    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep an Activity alive.
     */
    private Context context;

    /**
     * The "lanrador_pref" store: apiKey, the has_access_uuid and access_uuid flags, cur_dt, master
     * update markers and the config strings that updateConfig parses.
     */
    private SharedPreferences prefi;

    /**
     * Listener set by start; each notify path checks it for null before calling.
     */
    private TGCScanListener observer;

    /**
     * Set right after the master task is executed and cleared in its callback; together with
     * mMasterGetTask it keeps prepare from starting a second fetch.
     */
    private boolean mIsPreparing;

    private LocationManager mLocationManager;

    /**
     * Keeps startGps from registering the location listener twice and stopGps from removing it
     * when it was never added.
     */
    private boolean mIsRunningGps;
    /**
     * setScanInterval clamps requests to the range between this 1 second and the 60 second upper
     * limit below.
     */
    private static final long SCAN_TIME_LOWER_LIMIT = 1000;

    private static final long SCAN_TIME_UPPER_LIMIT = 60 * 1000;


    /**
     * Mock-adding task of a debug scan; stopDebugScan cancels it and clears the field.
     */
    private TimerTask timerTask;

    /**
     * Mock flush task of a debug scan, cancelled together with timerTask.
     */
    private TimerTask timerTaskScanned;

    /**
     * Current state, changed only by notifyChangeState; Starting is the one value isScanning
     * treats as scanning.
     */
    private TGCState state;

    /**
     * Sensor logs waiting for preserveLog. The reference is swapped for a new list under
     * mLogListLock, and volatile makes the new list visible to other threads.
     */
    private volatile List<jp.lanrador.f.d> mLogList = new ArrayList<jp.lanrador.f.d>();

    /**
     * Guards adds to mLogList and its swap in preserveLog.
     */
    private final Object mLogListLock = new Object();

    //Key is spotUUId+entityNumber
    private ConcurrentHashMap<String, List<LanraDor>> scannedTagcasts = new ConcurrentHashMap<String, List<LanraDor>>();

    /**
     * Milliseconds between timed log sends; updateConfig sets it to log_interval seconds times
     * 1000, and 0 turns timed sending off in the tick.
     */
    private long perRequestInterval = 3000;

    /**
     * Number of buffered logs in registerLog that triggers a send; also the count passed to
     * sendLog from start, prepare and the tick.
     */
    private int perRequestCount = 1000;

    /**
     * Count handed to sendLog by sendWholeLogs; updateConfig reads it from log_count_bulk.
     */
    private int wholeLogSendRequestCount = 10000;

    /**
     * Filter mode for registerLog: 0 keeps every log, 1 keeps sensors of kind "TGC", 2 keeps logs
     * with a tag, 3/4/5 keep one tag type each, 999 keeps none.
     */
    private int sendOnlyTgc = 1;

    /**
     * Period of NotifyScannedThread and the mock flush timer, and the minimum time between
     * location updates in startGps.
     */
    private volatile long scanInterval = 3000;

    /**
     * MASTERの自動更新間隔(ミリ秒)
     */
    private volatile long mAutoMasterUpdateInterval = 21600000L;

    /**
     * MasterGetタスク
     */
    private jp.lanrador.e.e mMasterGetTask;

    /**
     * スキャン後のマスタ更新クラス
     */
    private jp.lanrador.e.g mMasterPartGetManager;

    /**
     * logCount: number of logs registered since the last send
     */
    private volatile int logCount;

    /**
     * Milliseconds since the last send, advanced by the tick while scanning and reset to 0 inside
     * sendLog's thread.
     */
    private volatile long logTime = 0;

    /**
     * Milliseconds since the last preserveLog; the tick saves logs once it reaches 10000.
     */
    private volatile long mLogRegistTime = 0;

    /**
     * Advanced on every tick, scanning or not; when it reaches the threshold in
     * jp.lanrador.realm.b.a it resets and both managers' b() are called.
     */
    private volatile long mRealmCacheTime = 0;

    /**
     * Wall-clock milliseconds when the last master fetch or scan started; the scanner's periodic
     * callback compares it with mAutoMasterUpdateInterval.
     */
    private volatile long mGetMasterTime = -1;

    /**
     * Minutes a tag stays valid. The expiry check subtracts it from the timestamp before turning
     * that into a yyyyMMddHHmmss number.
     */
    private long mExpireMinute = 10;

    /**
     * Expiry handed to every scanned task; updateConfig sets it from expire_minute_unregister in
     * minutes, so 10 becomes 600000 ms.
     */
    private long mUnregisterExpireMills = 10 * 60 * 1000L;

    /**
     * Fallback RSSI threshold; 0 until updateConfig runs, then default_rssi parsed with a default
     * of -99.
     */
    private int defaultRssi;

    /**
     * With mConnectElapsedDeviceTime this forms a clock: timestamp = base + (elapsedRealtime now -
     * elapsedRealtime saved with the base). Example: base 1,000,000, saved 5,000, now 8,000 gives
     * 1,003,000. elapsedRealtime does not move when the user changes the wall clock.
     */
    private volatile long mConnectBaseTime = -1;
    private volatile long mConnectElapsedDeviceTime = -1;

    /**
     * Wall time of the last timestamp sanity check; the scan callback runs that check at most once
     * every 60 seconds.
     */
    private volatile long mCorrectionTime = -1;

    /**
     * Periodic flush thread; startScan creates a new one after the previous one has terminated,
     * because a Thread cannot be started twice.
     */
    private NotifyScannedThread mNotifyScannedThread;

    /**
     * A Thread subclass, checked with getState in startScan and replaced there once terminated.
     */
    private f scanner;

    private e mScannedTaskManager;

    private jp.lanrador.d.c mSendLogManager;

    /**
     * When true, the paper beacon threshold comes from paperbeacon_rssi_loose instead of
     * paperbeacon_rssi; setMitigationMode changes it only when access_uuid is set.
     */
    private boolean mMitigationMode;

    /**
     * When true, start requires the optimization permission and startScan begins Wi-Fi frequency
     * monitoring.
     */
    private boolean mOptimizationMode;

    private jp.lanrador.i.a_2 mWifiFrequencyManager;

    /**
     * One ErrorState per error code that has occurred; setNotifyErrorTimer fills it, the tick
     * re-notifies or drops entries, and removeNotifyErrorTimer clears them.
     */
    private EnumMap<TGCErrorCode, ErrorState> mErrorMap = new EnumMap<TGCErrorCode, ErrorState>(TGCErrorCode.class);


    /**
     * Private constructor
     */
    private LanraDorManager(Context context) {
        // The application context is kept, never the caller's, since the instance outlives any
        // Activity.
        this.context = context.getApplicationContext();
        prefi = this.context.getSharedPreferences("lanrador_pref", Context.MODE_PRIVATE);
        final Object locationService = this.context.getSystemService(Context.LOCATION_SERVICE);

        // Without a location service mLocationManager stays null, and startGps and stopGps then
        // return at once.
        if (locationService != null) {
            mLocationManager = (LocationManager) locationService;
        }
        // Seeds the timestamp clock from the device time so scan timestamps have a base before any
        // server time arrives.
        setDeviceTimeStamp();

        // Starts the one-second tick that keeps running for the life of the singleton.
        timeStampTimerStart();
    }

    /**
     * Registered by startGps on the main looper; passes each fix's time, latitude and longitude on
     * with the context.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            long time = location.getTime();
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            jp.lanrador.a.b.a(context, time, lat, lng);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Callback surface shared by the scanned tasks and the master part manager: tag results,
     * master fetches for unknown sensors, log registration, a scanning query and tag expiry
     * checks.
     */
    private jp.lanrador.g.b mScannedObserver = new jp.lanrador.g.b() {
        @Override
        public void a(jp.lanrador.f.b tag, String lanradorId, int rssi) {
            // Results from tasks still running after stopScan, which sets state to Stopped first,
            // are dropped here.
            if (!isScanning()) {
                return;
            }
            LanraDor lanrador = LanraDor.createLanraDor(tag, rssi, g.a(rssi, context));
            lanrador.setLanradorId(lanradorId);
            int criteriaRssi;
            // Picks the RSSI threshold a tag must reach, either from preferences (paper beacons)
            // or from the tag's own value.
            switch (lanrador.getTgcType()) {
                // Paper beacons use a preference value whose default is -59; mitigation mode
                // switches the key to the loose one.
                case TGCTypePaperBeacon:
                    criteriaRssi = 0;
                    try {
                        jp.lanrador.h.a_2.a("mitigation mMitigationMode:" + mMitigationMode, new Object[0]);
                        if (mMitigationMode) {
                            criteriaRssi = Integer.parseInt(prefi.getString("paperbeacon_rssi_loose", "-59"));
                        } else {
                            criteriaRssi = Integer.parseInt(prefi.getString("paperbeacon_rssi", "-59"));
                        }
                        jp.lanrador.h.a_2.a("mitigation criteriaRssi:" + criteriaRssi, new Object[0]);
                    } catch (Exception e) {
                        // If the preference cannot be parsed, tag.i() is tried; if that fails too,
                        // criteriaRssi stays 0 and the check below falls back to defaultRssi.
                        jp.lanrador.h.a_2.b("", e);
                        try {
                            criteriaRssi = Integer.parseInt(tag.i());
                        } catch (NumberFormatException ex) {
                            jp.lanrador.h.a_2.b("", e);
                        }
                    }
                    break;
                default:
                    // Other types use tag.i(); an empty value means defaultRssi and an unparsable
                    // one 0, which the check below also maps to defaultRssi.
                    if (TextUtils.isEmpty(tag.i())) {
                        criteriaRssi = defaultRssi;
                    } else {
                        try {
                            criteriaRssi = Integer.parseInt(tag.i());
                        } catch (NumberFormatException e) {
                            jp.lanrador.h.a_2.b("", e);
                            criteriaRssi = 0;
                        }
                    }
                    break;
            }
            // A threshold of 0 means defaultRssi. Example: threshold -70 accepts rssi -65 (-70 <=
            // -65) and rejects -80; with threshold 0 and defaultRssi -99, anything at -99 or
            // stronger passes.
            if ((criteriaRssi == 0 ? defaultRssi : criteriaRssi) <= rssi) {
                // Paper beacons still reach didDiscoverdLanrador below but are not collected for
                // the periodic lists.
                if (lanrador.getTgcType() != TGCType.TGCTypePaperBeacon) {
                    // tag.a() is the grouping key; every accepted reading is appended, so one tag
                    // can hold several readings per flush.
                    String key = tag.a();
                    // The get, add and put steps run under the manager's monitor, the lock that
                    // addLanradorWithMock and notifyScannedTagcasts also hold, because the list
                    // inside the concurrent map is a plain ArrayList.
                    synchronized (LanraDorManager.this) {
                        List<LanraDor> list = scannedTagcasts.get(key);
                        if (list == null) {
                            list = new ArrayList<LanraDor>();
                        }
                        list.add(lanrador);
                        scannedTagcasts.put(key, list);
                    }
                }
                // Immediate per-tag report, separate from the grouped lists sent by
                // notifyScannedTagcasts.
                if (observer != null) {
                    observer.didDiscoverdLanrador(lanrador);
                }
            }
        }

        @Override
        public void a(jp.lanrador.f.d sensor) {
            // Without the network check passing, the fetch is skipped and a MasterDataFailedUpdate
            // notice is raised.
            if (!g.a(context)) {
                setNotifyErrorTimer(TGCErrorCode.TGCErrorCodeMasterDataFailedUpdate);
                return;
            }
            // Created here when a sensor needs master data before startScan has built the manager.
            if (mMasterPartGetManager == null) {
                mMasterPartGetManager = new jp.lanrador.e.g(context, mScannedObserver);
            }
            mMasterPartGetManager.a(sensor, new jp.lanrador.e.f() {
                @Override
                public void a(boolean result, String resultString, int statusCode, jp.lanrador.f.b resultTag, jp.lanrador.f.d resultSensor) {
                    // On success the config is reloaded and the clock is re-based from cur_dt.
                    if (result) {
                        updateConfig();
                        setServerTimeStamp();
                    } else if (statusCode != 400 && isScanning()) {
                        if (TextUtils.isEmpty(resultString)) {
                            setNotifyErrorTimer(TGCErrorCode.TGCErrorCodeMasterDataFailedUpdate);
                        } else if (resultString.equals("1")) {
                            setNotifyErrorTimer(TGCErrorCode.TGCErrorCodeAPIKeyNotRegistered);
                            prefi.edit().putBoolean("has_access_uuid", false).apply();
                        } else {
                            setNotifyErrorTimer(TGCErrorCode.TGCErrorCodeDatabase);
                        }
                    }
                }
            });
        }

        @Override
        public void a(jp.lanrador.f.d sensor, jp.lanrador.f.b tag) {
            // Sensor logs found by the scanned tasks go through the sendOnlyTgc filter in
            // registerLog.
            registerLog(sensor, tag);
        }

        @Override
        public boolean a() {
            // Lets the tasks ask whether scanning is still on before doing work.
            return isScanning();
        }

        @Override
        public boolean a(jp.lanrador.f.b tag, long timeStamp) {
            // A null tag is invalid, and while the network check fails every tag counts as valid;
            // otherwise tag.k() must be at or after timeStamp minus mExpireMinute. Example:
            // timestamp 12:30:00 with 10 minutes gives 12:20:00 in yyyyMMddHHmmss form, and a tag
            // at 12:25:00 passes.
            if (tag == null) {
                return false;
            }
            if (!g.a(context)) {
                return true;
            }
            //有効期限(分)を差し引いた時刻をyyyyMMddHHmmss形式の数値にして比較する
            return tag.k() >= jp.lanrador.b.b.g.a(timeStamp - mExpireMinute * 60 * 1000, "yyyyMMddHHmmss");
        }
    };

    /**
     * @brief インスタンスの取得
     */
    public static LanraDorManager getInstance(Context context) {
        // Double-checked locking: the unsynchronized null test skips the lock once the instance
        // exists.
        if (instance == null) {
            synchronized (LanraDorManager.class) {
                if (instance == null) {
                    instance = new LanraDorManager(context);
                }
            }
        }
        return instance;
    }

    //////////////////////////////////////////////////////
    //
    // Call by app
    //
    //////////////////////////////////////////////////////
    /**
     * 1. この段階でログ送信やマスタ取得が発生する
     * 2. 設定時間(mAutoMasterUpdateInterval)にマスタの更新が発生する
     * @param license
     * @param isDebug
     */
    public void start(final String license, final boolean isDebug, final boolean isAutoStart, final TGCScanListener listener) {
        // A null listener leaves the previous observer and state untouched.
        if (listener == null) {
            return;
        }
        boolean willUpdateMaster = true;
        // Stored before the checks below so their failure notices reach this listener.
        observer = listener;
        // A manual start during Preparing is ignored, as is an auto or debug start while scanning
        // is already on.
        if (state == TGCState.TGCLanradorManagerStatePreparing && !isAutoStart) {
            return;
        } else if (isScanning() && (isAutoStart || isDebug)) {
            return;
        }
        if (!jp.lanrador.bleservice.b.a(context, jp.lanrador.bleservice.b.a_2.START)) {
            notifyDidfailWithError(TGCErrorCode.TGCErrorCodePermissionDenied);
            return;
        }
        if (mOptimizationMode && !jp.lanrador.bleservice.b.a(context, jp.lanrador.bleservice.b.a_2.OPTIMIZATION_MODE)) {
            notifyDidfailWithError(TGCErrorCode.TGCErrorCodePermissionDenied);
            return;
        }
        // Debug mode skips license, master and log handling: state goes to Prepared, then
        // debugScan runs mock tags.
        if (isDebug) {
            notifyChangeState(TGCState.TGCLanradorManagerStatePrepared);
            debugScan();
            return;
        }

        if (TextUtils.isEmpty(license)) {
            notifyDidfailWithError(TGCErrorCode.TGCErrorCodeAPIKeyNotRegistered);
            return;
        }
        // An auto start after a successful prepare reuses the master data and only sends logs.
        if (state == TGCState.TGCLanradorManagerStatePrepared && isAutoStart) {
            willUpdateMaster = false;
        } else {
            // When the stored last_sdk_ver differs from the version string in this code,
            // lastupdate is removed so the next prepare reloads master data.
            final String lastSdkVer = prefi.getString("last_sdk_ver", null);
            if (lastSdkVer == null || !lastSdkVer.equals("3.0.5")) {
                final SharedPreferences.Editor editor = prefi.edit();
                editor.remove("lastupdate");
                editor.putString("last_sdk_ver", "3.0.5");
                editor.apply();
            } else if (isAutoStart) {
                final String mastersum = prefi.getString("lastupdate", null);
                boolean hasChecksum = !TextUtils.isEmpty(mastersum);
                long masterReadTime = prefi.getLong("master_read_time", 0);
                long interval = mAutoMasterUpdateInterval;
                if (interval <= 0) {
                    interval = 1000 * 60 * 60 * 24; //otherwise set 24 * 60 * 60 * 1000
                }
                if (hasChecksum && Math.abs(System.currentTimeMillis() - masterReadTime) < interval) {
                    willUpdateMaster = false;
                }
            }
        }
        // An auto start begins scanning at once with the stored config instead of waiting for the
        // master fetch.
        if (isAutoStart) {
            updateConfig();
            startScan();
        }

        // cur_dt is removed so setServerTimeStamp falls back to the device time until a fresh
        // value is stored. The second prepare argument is isAutoStart when not scanning, which
        // covers startScan's state change still pending on its thread.
        if (willUpdateMaster) {
            SharedPreferences.Editor editor = prefi.edit();
            editor.putString("apiKey", license);
            editor.remove("cur_dt");
            editor.apply();
            prepare(false, !isScanning() ? isAutoStart : true);
        } else {
            // Without a master fetch, pending logs are sent right away.
            sendLog(perRequestCount);
        }
    }

    public void setApiKey(String key) {
        SharedPreferences.Editor editor = prefi.edit();
        // An empty key removes apiKey, which requestLanradorUuid then reports as not registered.
        if (TextUtils.isEmpty(key)) {
            editor.remove("apiKey");
        } else {
            editor.putString("apiKey", key);
        }
        editor.apply();
    }

    /**
     * @brief スキャン開始
     */
    public void startScan() {
        PackageManager pm = context.getPackageManager();
        // Devices without BLE only get a log line; the listener gets no error and the state does
        // not change.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            jp.lanrador.h.a_2.b("BLE Unsupported");
            return;
        }
        if (isScanning()) {
            return;
        }
        // Existing managers get b() then a() before being replaced, so tasks from the last session
        // do not reach the new one.
        if (mMasterPartGetManager != null) {
            mMasterPartGetManager.b();
            mMasterPartGetManager.a();
        }
        if (mScannedTaskManager != null) {
            mScannedTaskManager.b();
            mScannedTaskManager.a();
        }

        // A new pair of managers is created for each scan session.
        mMasterPartGetManager = new jp.lanrador.e.g(context, mScannedObserver);
        mScannedTaskManager = new e(context);

        // Setup runs on its own thread under the manager's monitor, the lock stopScan's thread
        // also takes, so a start and a stop run one after the other.
        Thread t = new Thread(new Runnable() {
            public void run() {
                synchronized (LanraDorManager.this) {
                    // Resetting this makes the auto master update interval count from the start of
                    // the scan.
                    mGetMasterTime = System.currentTimeMillis();
                    startGps();
                    // Starting must be set before the scanner runs, because mScannedObserver drops
                    // results whenever isScanning is false.
                    notifyChangeState(TGCState.TGCLanradorManagerStateStarting);
                    if (scanner == null || scanner.getState() == Thread.State.TERMINATED) {
                        scanner = new f(context, new d() {
                            @Override
                            public void a() {
                                // Refetches master data once mAutoMasterUpdateInterval has passed
                                // since mGetMasterTime; 0 turns this off. Example: a 6 hour
                                // interval triggers prepare(true, true) on the first callback 6
                                // hours after the last fetch.
                                if (mAutoMasterUpdateInterval != 0 && Math.abs(mGetMasterTime - System.currentTimeMillis()) >= mAutoMasterUpdateInterval) {
                                    prepare(true, true);
                                }
                            }

                            @Override
                            public void b() {
                            }

                            @Override
                            public void a(TGCState state) {
                                notifyChangeState(state);
                            }

                            @Override
                            public void a(BluetoothDevice device, int rssi, byte[] scanRecord) {
                                // Stamps each advertisement with the server-anchored clock instead
                                // of System.currentTimeMillis.
                                final long elapsedRealtime = SystemClock.elapsedRealtime();
                                long timeStamp = mConnectBaseTime + (elapsedRealtime - mConnectElapsedDeviceTime);

                                g.c("timeStamp:" + jp.lanrador.b.b.g.b(timeStamp, "yyyyMMddHHmmss") + " mConnectBaseTime:" + jp.lanrador.b.b.g.b(mConnectBaseTime, "yyyyMMddHHmmss") + " elapsedRealtime:" + elapsedRealtime + " mConnectElapsedDeviceTime:" + mConnectElapsedDeviceTime);
                                // The sanity check runs at most once a minute; a timestamp at or
                                // below the fixed bound re-seeds the clock from the device time
                                // and uses that base.
                                if (Math.abs(System.currentTimeMillis() - mCorrectionTime) >= 60 * 1000) {
                                    mCorrectionTime = System.currentTimeMillis();
                                    //タイムスタンプが不正な値であれば端末時刻で補正
                                    if (timeStamp <= 31503600) {
                                        setDeviceTimeStamp();
                                        timeStamp = mConnectBaseTime;
                                        g.c("Correction timeStamp:" + jp.lanrador.b.b.g.b(timeStamp, "yyyyMMddHHmmss"));
                                    }
                                }

                                // Each advertisement becomes a task carrying its timestamp, the
                                // shared observer and the unregister expiry; the task manager runs
                                // it.
                                mScannedTaskManager.a(new jp.lanrador.g.c(context, device, rssi, scanRecord, timeStamp, mScannedObserver, mUnregisterExpireMills));
                            }

                            @Override
                            public void a(TGCErrorCode code) {
                                // Scanner errors go through the error timer so a repeating error
                                // is re-notified by the tick rather than on every event.
                                setNotifyErrorTimer(code);
                            }

                            @Override
                            public void b(TGCErrorCode code) {
                                removeNotifyErrorTimer(code);
                            }
                        });
                    }
                    scanner.a();

                    // A terminated flush thread is replaced and given the current scanInterval;
                    // startOnce starts each instance at most once.
                    if (mNotifyScannedThread == null || mNotifyScannedThread.getState() == Thread.State.TERMINATED) {
                        mNotifyScannedThread = new NotifyScannedThread();
                        mNotifyScannedThread.setIntervalMillis(scanInterval);
                    }
                    mNotifyScannedThread.startOnce();

                    // Returns at once unless optimization mode is on.
                    initiateOptimizationMode();
                }
            }
        });

        t.start();
    }

    /**
     * @brief スキャン停止
     */
    public void stopScan() {
        // Managers are torn down on every call, even when the state is already Stopped.
        if (mMasterPartGetManager != null) {
            mMasterPartGetManager.b();
            mMasterPartGetManager.a();
        }

        if (mScannedTaskManager != null) {
            mScannedTaskManager.b();
            mScannedTaskManager.a();
        }

        if (state == TGCState.TGCLanradorManagerStateStopped) {
            return;
        }
        // The state changes synchronously, before the thread below, so isScanning turns false at
        // once and later results are dropped.
        notifyChangeState(TGCState.TGCLanradorManagerStateStopped);

        // Saves buffered logs to the database before the scanner stops.
        preserveLog();

        Thread t = new Thread(new Runnable() {
            public void run() {
                synchronized (LanraDorManager.this) {
                    stopGps();
                    stopDebugScan();
                    try {
                        if (scanner != null) {
                            scanner.b();
                        }
                        if (mNotifyScannedThread != null) {
                            // The interrupt ends the flush loop through InterruptedException from
                            // its sleep.
                            mNotifyScannedThread.stopThread();
                        }

                        if (mWifiFrequencyManager != null) {
                            mWifiFrequencyManager.b();
                        }
                    } catch (InterruptedException e) {
                        jp.lanrador.h.a_2.b("", e);
                    }
                }
            }
        });

        t.start();
    }

    public boolean isScanning(){
        // Preparing, Prepared, Suspend and Stopped all count as not scanning.
        return state == TGCState.TGCLanradorManagerStateStarting;
    }

    /**
     * @brief 現在のスキャンステータス取得
     */
    public TGCState getState() {
        return state;
    }

    /**
     * @brief 残っているログを一括送信する
     */
    private void sendWholeLogs(int appKind) {
        // A caller whose appKind differs from jp.lanrador.b.b.a_2.f() needs the access_uuid flag;
        // without it nothing is sent.
        if (appKind != jp.lanrador.b.b.a_2.f()) {
            boolean isAccess = prefi.getBoolean("access_uuid", false);
            jp.lanrador.h.a_2.a("Is allow access remain count your application:" + isAccess, new Object[0]);
            if (isAccess == false) {
                jp.lanrador.h.a_2.a("Your application can't access");
                return;
            }
        }
        sendLog(wholeLogSendRequestCount); //更新待ちのタグログを全て転送する
    }

    public void setScanInterval(long interval) {
        boolean isFail = false;
        long lower = SCAN_TIME_LOWER_LIMIT;
        long upper = SCAN_TIME_UPPER_LIMIT;
        // Values out of range are clamped, not rejected, and an error is also reported. Example:
        // 500 becomes 1000 and 90000 becomes 60000, each with InvalidScanInterval.
        if (interval < lower) {
            interval = lower;
            isFail = true;
        } else if (interval > upper) {
            interval = upper;
            isFail = true;
        }
        if (isFail) {
            notifyDidfailWithError(TGCErrorCode.TGCErrorCodeInvalidScanInterval);
        }
        // Taken under the manager's monitor, as startScan's thread is, so the flush thread built
        // there cannot miss the new value; a running thread picks it up on its next sleep.
        synchronized (LanraDorManager.this) {
            scanInterval = interval;
            if (mNotifyScannedThread != null) {
                mNotifyScannedThread.setIntervalMillis(scanInterval);
            }
        }
    }

    /**
     * 自動で更新したいMASTER更新間隔
     * 0未満は全て0とみなす
     * 0は停止を意味する。
     *
     * @param hour
     */
    public void setAutoMasterUpdateInterval(int hour) {
        // Values above 24 are clamped to 24. Example: 6 becomes 21600000 ms, 30 becomes 24, which
        // is 86400000 ms.
        if (hour < 0) {
            hour = 0;
        } else if (hour > 24) {
            hour = 24;
        }
        mAutoMasterUpdateInterval = hour == 0 ? hour : hour * 60 * 60 * 1000;
    }

    //////////////////////////////////////////////////////
    //
    // Debug Scan
    //
    //////////////////////////////////////////////////////
    private void debugScan() {
        // Mock tags come from an array resource named "lanrador". When it is missing, the state
        // moves to Suspend with a debug-data error.
        int id = context.getResources().getIdentifier("lanrador", "array", context.getPackageName());
        if (id == 0) {
            notifyChangeState(TGCState.TGCLanradorManagerStateSuspend);
            notifyDidfailWithError(TGCErrorCode.TGCErrorCodeDebugDataInvalid);
            return;
        }
        // Mocks are read from that resource once per debug start.
        List<LanraDor> mocks = g.a(context, id);
        // Cancels any earlier mock timers so repeated debug starts do not stack.
        stopDebugScan();
        debugScanStart(mocks);
        // Starting lets the mock flushes run through notifyScannedTagcasts like real scans.
        notifyChangeState(TGCState.TGCLanradorManagerStateStarting);
    }

    /**
     * Internal only.
     * Handle in {@link #debugScan()}
     *
     * @param mocks
     * @see #debugScan()
     */
    private void debugScanStart(List<LanraDor> mocks) {
        Timer timer = new Timer();
        timerTask = new DebugMockTask(context, mocks);
        // Every 2 seconds each mock is added again, as if it had been seen again.
        timer.scheduleAtFixedRate(timerTask, 0, 2000);

        Timer scannedTimer = new Timer();
        timerTaskScanned = new MockScanTask();
        // The flush period is read once here; a later setScanInterval does not change this timer.
        scannedTimer.scheduleAtFixedRate(timerTaskScanned, 0, scanInterval);
    }

    /**
     * @brief debugタイマタスクを停止
     */
    private void stopDebugScan() {
        // Safe to call with no debug scan running: null tasks are skipped and both fields end
        // null.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timerTaskScanned != null) {
            timerTaskScanned.cancel();
        }
        timerTask = null;
        timerTaskScanned = null;
    }

    /**
     * mockのTagcastをスキャン結果に追加する
     *
     * @param mock
     */
    private synchronized void addLanradorWithMock(LanraDor mock) {
        // Runs under the same monitor as the scan callback's add and the flush, so the plain lists
        // in the map are not changed during a flush.
        String key = mock.getSpotId() + mock.getEntityNumber();
        List<LanraDor> list = scannedTagcasts.get(key);
        if (list == null) {
            list = new ArrayList<LanraDor>();
        }
        list.add(mock);
        scannedTagcasts.put(key, list);
        if (observer != null) {
            observer.didDiscoverdLanrador(mock);
        }
    }

    //////////////////////////////////////////////////////

    /**
     * @brief Request Lanrador UUID
     */
    public void requestLanradorUuid(final TGCUuidListener listener) {
        // Checks run in order: permission, the jp.lanrador.b.b.e.a() check, a stored apiKey, then
        // network; the first one that fails reports and returns.
        if (listener == null) {
            return;
        }
        if (!jp.lanrador.bleservice.b.a(context, jp.lanrador.bleservice.b.a_2.LANRADOR_UUID)) {
            listener.onErrorLanradorUuid(TGCErrorCode.TGCErrorCodePermissionDenied);
            return;
        }
        if (!jp.lanrador.b.b.e.a()) {
            listener.onErrorLanradorUuid(TGCErrorCode.TGCErrorCodePermissionDenied);
            return;
        }
        if (TextUtils.isEmpty(prefi.getString("apiKey", ""))) {
            listener.onErrorLanradorUuid(TGCErrorCode.TGCErrorCodeAPIKeyNotRegistered);
            prefi.edit().putBoolean("has_access_uuid", false).apply();
            return;
        }
        // While offline, a UUID is returned only if access was granted before (has_access_uuid).
        if (!g.a(context)) {
            if (prefi.getBoolean("has_access_uuid", false)) {
                String uuid = jp.lanrador.b.b.e.a(context);
                listener.onReceivedLanradorUuid(uuid);
            } else {
                listener.onErrorLanradorUuid(TGCErrorCode.TGCErrorCodeNetwork);
            }
            return;
        }
        // A result string of "1" clears has_access_uuid; otherwise a stored grant or a 200 success
        // returns the UUID, and any other result is a network error.
        new jp.lanrador.e.a_2(context, new jp.lanrador.g.d() {
            @Override
            public void a(boolean result, String resultString, int statusCode) {
                if (resultString != null && resultString.equals("1")) {
                    listener.onErrorLanradorUuid(TGCErrorCode.TGCErrorCodeAPIKeyNotRegistered);
                    prefi.edit().putBoolean("has_access_uuid", false).apply();
                } else if (prefi.getBoolean("has_access_uuid", false) || (result && statusCode == 200)) {
                    String uuid = jp.lanrador.b.b.e.a(context);
                    listener.onReceivedLanradorUuid(uuid);
                } else {
                    listener.onErrorLanradorUuid(TGCErrorCode.TGCErrorCodeNetwork);
                }
            }
        }).a();
    }


    /**
     * Returns -1 when a caller of another app kind lacks access_uuid, and 0 when no counter is
     * available.
     */
    private int getRemainCount(int appKind) {
        if (appKind != jp.lanrador.b.b.a_2.f()) {
            boolean isAccess = prefi.getBoolean("access_uuid", false);
            jp.lanrador.h.a_2.a("Is allow access remain count your application:" + isAccess, new Object[0]);
            if (isAccess == false) {
                jp.lanrador.h.a_2.a("Your application can't access");
                return -1;
            }
        }
        jp.lanrador.b.a.c counter = jp.lanrador.b.a.c.a(context);
        return counter != null ? counter.a() : 0;
    }

    /**
     * Same access rule as getRemainCount, read from a different counter.
     */
    private int getSendingCount(int appKind) {
        if (appKind != jp.lanrador.b.b.a_2.f()) {
            boolean isAccess = prefi.getBoolean("access_uuid", false);
            jp.lanrador.h.a_2.a("Is allow access remain count your application:" + isAccess, new Object[0]);
            if (isAccess == false) {
                jp.lanrador.h.a_2.a("Your application can't access");
                return -1;
            }
        }
        jp.lanrador.b.a.g counter = jp.lanrador.b.a.g.a(context);
        return counter != null ? counter.a() : 0;
    }


    private void notifyDidfailWithError(TGCErrorCode errorCode) {
        if (observer != null) {
            observer.didFailWithError(errorCode);
        }
    }

    private void notifyChangeState(TGCState nextState) {
        // Listeners hear only real changes; an exception in their callback becomes an Unknown
        // error notice instead of reaching the caller.
        try {
            if (state != nextState) {
                state = nextState;
                if (observer != null) {
                    observer.changeState(state);
                }
            }
        } catch (Exception e) {
            jp.lanrador.h.a_2.b("", e);
            g.a(Log.getStackTraceString(e), "error");
            setNotifyErrorTimer(TGCErrorCode.TGCErrorCodeUnknown);
        }
    }

    /**
     * Each flush sends two lists built from the collected tags, one for scanned tags and one for
     * strength order, then clears the map, so each list covers one interval. The location access
     * state is checked on every flush.
     */
    private synchronized void notifyScannedTagcasts() {
        try {
            jp.lanrador.h.a_2.a("notifyScannedTagcasts", new Object[0]);
            List<LanraDor> newList = g.a(scannedTagcasts, context);
            if (observer != null) {
                observer.didScannedTagcasts(newList);
            }
            List<LanraDor> strengthList = g.a(context, scannedTagcasts);
            if (observer != null) {
                observer.didScannedStrengthOrderTagcasts(strengthList);
            }
            scannedTagcasts.clear();
            if (g.b(context)) {
                removeNotifyErrorTimer(TGCErrorCode.TGCErrorCodeLocationAccess);
            } else {
                setNotifyErrorTimer(TGCErrorCode.TGCErrorCodeLocationAccess);
            }
        } catch (Exception e) {
            jp.lanrador.h.a_2.b("", e);
            g.a(Log.getStackTraceString(e), "error");
            setNotifyErrorTimer(TGCErrorCode.TGCErrorCodeUnknown);
        }
    }

    /**
     * マスタの取得処理
     */
    private void prepare(final boolean tagLogFinish, final boolean isScanningNow) {
        //prepareの割り込みを禁止としmasterの更新時間を記録しておく
        if (!mIsPreparing && mMasterGetTask == null) {
            mGetMasterTime = System.currentTimeMillis();
            mMasterGetTask = new jp.lanrador.e.e(new jp.lanrador.g.d() {
                @Override
                public void a(boolean result, String resultString, int statusCode) {
                    // Both flags are cleared first so a later prepare, such as the scanner's
                    // periodic refetch, can start again.
                    mIsPreparing = false;
                    mMasterGetTask = null;
                    boolean isUpdate = !TextUtils.isEmpty(prefi.getString("lastupdate", null));
                    // Treated as scanning if the caller said so or if scanning started while the
                    // fetch ran.
                    boolean scanningNow = !isScanningNow ? isScanning() : true;
                    if (resultString != null && resultString.equals("1")) {
                        notifyDidfailWithError(TGCErrorCode.TGCErrorCodeAPIKeyNotRegistered);
                        prefi.edit().putBoolean("has_access_uuid", false).apply();
                        // An unregistered key stops scanning as well as reporting the error.
                        stopScan();
                    } else if (result) {
                        // Prepared is shown only while not scanning and not stopped, so a running
                        // scan keeps Starting.
                        if (!scanningNow && state != TGCState.TGCLanradorManagerStateStopped) {
                            notifyChangeState(TGCState.TGCLanradorManagerStatePrepared);
                        }
                        setServerTimeStamp();

                        String latestVer = prefi.getString("latest_sdk_version", null);
                        if (!TextUtils.isEmpty(latestVer) && !latestVer.equals("3.0.5")) {
                            Log.i("LANRADOR-SDK", "Version " + latestVer + " of LANRADOR-SDK is now available");
                        }

                        updateConfig();
                        // Logs are sent after a successful fetch only when no scan is running.
                        if (!scanningNow) {
                            sendLog(perRequestCount);
                        }
                    } else {
                        if (!scanningNow && state != TGCState.TGCLanradorManagerStateStopped) {
                            // With master data already stored the manager can still work, so a
                            // failed refresh goes to Prepared; without it the state is Suspend.
                            if (isUpdate == true) {
                                notifyChangeState(TGCState.TGCLanradorManagerStatePrepared); //すでにDBを取得できている時は使えるので、Preparedにする
                            } else {
                                notifyChangeState(TGCState.TGCLanradorManagerStateSuspend);
                            }
                        }
                        // A first load (not a scan-time refresh) with no stored master reports
                        // Network for a non-200 status and Database for 200; every other failure
                        // reports MasterDataFailedUpdate.
                        if (tagLogFinish == false && isUpdate == false) {
                            if (statusCode != 200) {
                                notifyDidfailWithError(TGCErrorCode.TGCErrorCodeNetwork);
                            } else {
                                notifyDidfailWithError(TGCErrorCode.TGCErrorCodeDatabase);
                            }
                        } else {
                            notifyDidfailWithError(TGCErrorCode.TGCErrorCodeMasterDataFailedUpdate);
                        }
                    }
                }
            });
            mMasterGetTask.execute(context);
            mIsPreparing = true;
            // While scanning the state stays Starting instead of Preparing.
            if (!isScanningNow) {
                notifyChangeState(TGCState.TGCLanradorManagerStatePreparing);
            }
        }
    }

    /**
     * 現在のログ一覧をDBに保存する
     */
    private void preserveLog() {
        // Resetting the timer first keeps the tick from saving again right after this save.
        mLogRegistTime = 0;
        final List<jp.lanrador.f.d> logs;
        // The list is swapped under the lock, so registerLog adds to the new list while the old
        // one is written to the database outside the lock.
        synchronized (mLogListLock) {
            logs = mLogList;
            mLogList = new ArrayList<jp.lanrador.f.d>();
        }
        jp.lanrador.h.a_2.b("preserveLog\u3000Log size:" + logs.size());
        jp.lanrador.d.b.a(context).a(logs);
    }

    private void registerLog(jp.lanrador.f.d sensor, jp.lanrador.f.b tag) {
        boolean passLimit = false;
        // Example: with mode 1 a sensor whose e() is "TGC" is kept; with mode 4 a log is kept only
        // when its tag's serial_id maps to a paper beacon.
        switch (sendOnlyTgc) {
            case 0:
                passLimit = true;
                break;
            case 1:
                if (sensor.e().equals("TGC")) {
                    passLimit = true;
                }
                break;
            case 2:
                if (tag != null) {
                    passLimit = true;
                }
                break;
            case 3:
            case 4:
            case 5:
                if (tag == null) {
                    break;
                }
                Map<String, String> map = tag.h();
                if (map == null) {
                    break;
                } else if (map.size() == 0) {
                    break;
                }
                // The tag type comes from the serial_id entry; a missing or unknown type keeps
                // passLimit false.
                TGCType type = g.b(map.get("serial_id"));
                if (type != null) {
                    switch (type) {
                        case TGCTypePaperBeacon:
                            if (sendOnlyTgc == 4) {
                                passLimit = true;
                            }
                            break;
                        case TGCTypeLEDBeacon:
                            if (sendOnlyTgc == 3) {
                                passLimit = true;
                            }
                            break;
                        case TGCTypeSensorBeacon:
                            if (sendOnlyTgc == 5) {
                                passLimit = true;
                            }
                            break;
                        default:
                            passLimit = false;
                            break;
                    }

                }
                break;
            case 999:
                passLimit = false;
                break;
            // Any mode not listed behaves like mode 1.
            default:
                if (sensor.e().equals("TGC")) {
                    passLimit = true;
                }
                break;
        }
        if (passLimit) {
            // Reaching perRequestCount triggers a send. Example: with 1000, the 1000th kept log
            // starts sendLog, whose thread resets logCount to 0.
            logCount++;
            synchronized (mLogListLock) {
                mLogList.add(sensor);
            }
            if (logCount >= perRequestCount) {
                jp.lanrador.h.a_2.a("Send Access Log executed by count: " + logCount, new Object[0]);
                sendLog(perRequestCount);
            }
        }
    }

    /**
     * firstTime is when the error was last notified; lastTime is its most recent occurrence.
     */
    private class ErrorState {
        long firstTime;
        long lastTime;
    }

    private void setNotifyErrorTimer(TGCErrorCode code) {
        if (code == null) {
            return;
        }
        final long currentTime = System.currentTimeMillis();

        ErrorState timestamps = mErrorMap.get(code);
        // Only the first occurrence notifies at once; repeats just move lastTime, and the tick
        // decides whether to notify again.
        if (timestamps == null) {
            notifyDidfailWithError(code); //first notify
            timestamps = new ErrorState();
            timestamps.firstTime = currentTime;
        }
        timestamps.lastTime = currentTime;
        mErrorMap.put(code, timestamps);
    }

    private void removeNotifyErrorTimer(TGCErrorCode code) {
        if (code != null) {
            mErrorMap.remove(code);
        }
    }

    /**
     * @param count 送信するログ件数
     */
    private void sendLog(final int count) {
        // Only a thread in RUNNABLE state blocks a new send; otherwise a new thread replaces the
        // reference.
        if (mLogTask != null && mLogTask.getState() == Thread.State.RUNNABLE) {
            return;
        }
        mLogTask = new Thread(new Runnable() {
            @Override
            public void run() {
                // Created on the first send, with mLogSendHandler receiving the server time from
                // each send.
                if (mSendLogManager == null) {
                    mSendLogManager = new jp.lanrador.d.c(context, mLogSendHandler);
                }
                //カウントと時間をリセット
                logTime = 0;
                logCount = 0;
                //DBにも登録しておく
                preserveLog();
                mSendLogManager.a(count);
            }
        });
        mLogTask.start();
    }

    /**
     * Each send that returns a server time re-bases the timestamp clock on it, then compares it
     * with the device time and broadcasts the difference when it reaches time_change_criteria
     * (milliseconds, default 60000). Example: server 12:05:00 and device 12:03:00 differ by
     * 120000, so +120000 is broadcast.
     */
    jp.lanrador.d.a_2 mLogSendHandler = new jp.lanrador.d.a_2() {
        @Override
        public void a(String serverTime) {
            if (!TextUtils.isEmpty(serverTime)) {
                mConnectBaseTime = jp.lanrador.b.b.g.a(serverTime, "yyyyMMddHHmmss");
                mConnectElapsedDeviceTime = SystemClock.elapsedRealtime();

                long deviceTime = jp.lanrador.b.b.g.a(jp.lanrador.b.b.g.a("yyyyMMddHHmmss"), "yyyyMMddHHmmss");
                long threshold_second = Long.parseLong(prefi.getString("time_change_criteria", "60000"));

                if (Math.abs(mConnectBaseTime - deviceTime) >= threshold_second) {
                    sendDetectTimeChangeBroadcast(mConnectBaseTime - deviceTime);
                }
                jp.lanrador.h.a_2.a("LogSendHandler sendFinish mConnectBaseTime: " + mConnectBaseTime, new Object[0]);
            }
        }
    };

    public void setMitigationMode(boolean mode) {
        // Ignored unless access_uuid is set, so the mode stays as it was.
        boolean isAccess = prefi.getBoolean("access_uuid", false);
        jp.lanrador.h.a_2.a("Is allow access setMitigationMode your application:" + isAccess, new Object[0]);
        if (isAccess == false) {
            jp.lanrador.h.a_2.a("Your application can't access setMitigationMode");
            return;
        }
        mMitigationMode = mode;
    }

    public void setOptimizationMode(boolean enable) {
        // The flag is stored even without the permission; start then fails with PermissionDenied
        // while it stays set.
        mOptimizationMode = enable;
        if (mOptimizationMode && !jp.lanrador.bleservice.b.a(context, jp.lanrador.bleservice.b.a_2.OPTIMIZATION_MODE)) {
            notifyDidfailWithError(TGCErrorCode.TGCErrorCodePermissionDenied);
        }
    }

    private void initiateOptimizationMode() {
        if (!mOptimizationMode) {
            return;
        }
        // The monitor is created and given its callback once, then a() is called on every scan
        // start.
        if (mWifiFrequencyManager == null) {
            mWifiFrequencyManager = new jp.lanrador.i.a_2(context);
            mWifiFrequencyManager.a(new jp.lanrador.i.a_2.a_3() {
                @Override
                public void a(int freq) {
                    jp.lanrador.h.a_2.b("Wi-Fi frequency: " + freq);
                    if (scanner != null) {
                        //Wi-FiとBLEが干渉する周波数帯の場合スキャン間隔をあける
                        if (freq >= 2401 && freq <= 2495) {
                            scanner.a(3000, 3000);
                            stopMasterGetTask();
                        } else {
                            scanner.a(0, 0);
                        }
                    }
                }
            });
        }
        mWifiFrequencyManager.a();
    }

    private void setDeviceTimeStamp() {
        // Base and elapsed time are taken together so the clock reads the device time at this
        // moment.
        mConnectBaseTime = jp.lanrador.b.b.g.a(jp.lanrador.b.b.g.a("yyyyMMddHHmmss"), "yyyyMMddHHmmss");
        mConnectElapsedDeviceTime = SystemClock.elapsedRealtime();
    }

    private void setServerTimeStamp() {
        try {
            final String nowTime = jp.lanrador.b.b.g.a("yyyyMMddHHmmss");
            // cur_dt is used when present, otherwise the current device time; if parsing fails the
            // previous base stays in place.
            final String curTime = prefi.getString("cur_dt", nowTime);
            mConnectBaseTime = jp.lanrador.b.b.g.a(curTime, "yyyyMMddHHmmss");
            mConnectElapsedDeviceTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            jp.lanrador.h.a_2.b("", e);
        }
    }

    private void timeStampTimerStart() {
        try {
            // A dedicated looper thread runs the tick, so the work never blocks the main thread.
            HandlerThread tr = new HandlerThread("logThread");
            tr.start();
            final Handler handler = new Handler(tr.getLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posting the next run first keeps the one-second cadence whatever this run
                    // does.
                    handler.postDelayed(this, 1000);
                    mRealmCacheTime += 1000;
                    if (mRealmCacheTime >= jp.lanrador.realm.b.a) {
                        mRealmCacheTime = 0;
                        if (mScannedTaskManager != null) {
                            mScannedTaskManager.b();
                        }

                        if (mMasterPartGetManager != null) {
                            mMasterPartGetManager.b();
                        }
                    }
                    if (isScanning()) {
                        final long currentTime = System.currentTimeMillis();
                        logTime += 1000;
                        mLogRegistTime += 1000;
                        // Outside production builds the database file size is logged on each tick.
                        if (jp.lanrador.b.b.a_2.a != c.PRODUCTION) {
                            final File file = new File(context.getFilesDir() + "/lanrador.realm");
                            if (file != null && file.exists()) {
                                g.c("lanrador.realm size:" + file.length() / 1024 + "KB");
                            }
                        }
                        if (mLogRegistTime >= 10000) {
                            preserveLog();
                        }
                        // Example: log_interval "300" gives 300000, so while scanning a send
                        // starts after every 5 minutes of ticks.
                        if (perRequestInterval != 0 && logTime >= perRequestInterval) {
                            jp.lanrador.h.a_2.a("Send Access Log executed by timer: " + perRequestInterval, new Object[0]);
                            sendLog(perRequestCount);
                        }
                        Set<TGCErrorCode> keys = mErrorMap.keySet();
                        for (final TGCErrorCode key : keys) {
                            ErrorState timestamps = mErrorMap.get(key);
                            if (timestamps == null) {
                                continue;
                            } else if (timestamps.firstTime + (1000 * 10) > currentTime) { //no notify intarval
                                continue;
                            }
                            if (timestamps.lastTime + (1000 * 10) >= currentTime) { //interval
                                notifyDidfailWithError(key);
                                timestamps.firstTime = currentTime;
                                mErrorMap.put(key, timestamps);
                            } else {
                                removeNotifyErrorTimer(key);
                            }
                        }
                    }
                }
            }, 1000);
        } catch (Exception e) {
            jp.lanrador.h.a_2.c("", e);
        }
    }

    private void startGps() {
        if (mLocationManager == null || mIsRunningGps) {
            return;
        }
        // Coarse, low-power criteria choose the best enabled provider; no provider or a disabled
        // one means no updates and the flag stays false.
        Criteria cri = new Criteria();
        cri.setAccuracy(Criteria.ACCURACY_COARSE);
        cri.setPowerRequirement(Criteria.POWER_LOW);
        cri.setSpeedRequired(false);
        cri.setAltitudeRequired(false);
        cri.setBearingRequired(false);
        cri.setCostAllowed(false);
        final String provider = mLocationManager.getBestProvider(cri, true);
        if (TextUtils.isEmpty(provider)) {
            return;
        }
        if (!mLocationManager.isProviderEnabled(provider)) {
            return;
        }
        try {
            // Updates arrive at most every scanInterval with no distance limit, on the main
            // looper.
            mLocationManager.requestLocationUpdates(provider, scanInterval, 0.0F, mLocationListener, context.getMainLooper());
            mIsRunningGps = true;
        } catch (SecurityException e) {
            jp.lanrador.h.a_2.b("", e);
            mIsRunningGps = false;
        } catch (Exception e) {
            jp.lanrador.h.a_2.b("", e);
            mIsRunningGps = false;
        }

    }

    private void stopGps() {
        if (mLocationManager == null || !mIsRunningGps) {
            return;
        }
        try {
            // The flag is cleared only when removal succeeds, so a failed removal can be tried
            // again.
            mLocationManager.removeUpdates(mLocationListener);
            mIsRunningGps = false;
        } catch (SecurityException e) {
            jp.lanrador.h.a_2.b("", e);
        } catch (IllegalArgumentException e) {
            jp.lanrador.h.a_2.b("", e);
        }
    }

    private void stopMasterGetTask() {
        // The task is copied to a local first, since the prepare callback can null the field while
        // the thread runs.
        final jp.lanrador.e.e task = mMasterGetTask;
        if (task != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    task.a();
                }
            }).start();
        }
    }

    //////////////////////////////////////////////////////
    //
    // PRIVATE TASK
    //
    //////////////////////////////////////////////////////
    public class MockScanTask extends TimerTask {

        /**
         * Mock flushes use the same path as real scans.
         */
        @Override
        public void run() {
            jp.lanrador.h.a_2.a("notify lanrador create by mock", new Object[0]);
            notifyScannedTagcasts();
        }

    }

    public class DebugMockTask extends TimerTask {

        private List<LanraDor> mocks;

        public DebugMockTask(Context context, List<LanraDor> mocks) {
            this.mocks = mocks;
            jp.lanrador.h.a_2.a("Mocks for debug:" + mocks, new Object[0]);
        }

        @Override
        public void run() {
            // Each run adds every mock again, so each flush lists all mocks.
            for (LanraDor tag : mocks) {
                addLanradorWithMock(tag);
            }
        }

    }

    private class NotifyScannedThread extends Thread {

        /**
         * Actually means "not yet started"; startOnce clears it so a second call does nothing.
         */
        private boolean running = true;
        private long intervalMillis = 3000;

        public void startOnce() {
            if (running) {
                running = false;
                this.start();
            }
        }

        public void setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Sleeps before each flush, so the first flush comes one interval after the
                    // start.
                    Thread.sleep(intervalMillis);
                    notifyScannedTagcasts();
                }
            } catch (InterruptedException e) {
                jp.lanrador.h.a_2.b("", e);
            } catch (Exception e) {
                jp.lanrador.h.a_2.b("", e);
            }
        }

        public void stopThread() {
            this.interrupt();
        }

    }

    private void updateConfig() {
        // default_rssi is parsed outside the try, so its exception reaches the caller; the try
        // below leaves later fields unchanged after the first value that fails.
        defaultRssi = Integer.parseInt(prefi.getString("default_rssi", "-99"));

        try {
            // Example: log_interval "300", log_count "1000" and log_count_bulk "10000" give a
            // 300000 ms timed send, a 1000-log count trigger and 10000 for bulk sends.
            perRequestInterval = Integer.parseInt(prefi.getString("log_interval", "300")) * 1000;
            perRequestCount = Integer.parseInt(prefi.getString("log_count", "1000"));
            wholeLogSendRequestCount = Integer.parseInt(prefi.getString("log_count_bulk", "10000"));
        } catch (Exception e) {
            jp.lanrador.h.a_2.b("", e);
        }
        String val3 = prefi.getString("send_only_tgc", "1");
        try {
            // An empty send_only_tgc means mode 1; an unparsable one keeps the previous mode.
            sendOnlyTgc = TextUtils.isEmpty(val3) ? 1 : Integer.parseInt(val3);
        } catch (Exception e) {
            jp.lanrador.h.a_2.b("", e);
        }

        mExpireMinute = prefi.getLong("expire_minute", 10);
        mUnregisterExpireMills = prefi.getLong("expire_minute_unregister", 10) * 60 * 1000;
    }

    private void sendDetectTimeChangeBroadcast(long range) {
        // The extra "value" holds server minus device time in milliseconds, positive when the
        // device clock is behind.
        final Intent intent = new Intent("jp.lanrador.bleservice.intent.action.DETECT_TIME_CHANGE");
        intent.putExtra("value", range);
        context.sendBroadcast(intent);
    }

    public String getUUID() {
        // Returns null unless access_uuid is set.
        boolean isAccess = prefi.getBoolean("access_uuid", false);
        jp.lanrador.h.a_2.a("Is allow access LANRADOR-UUID your application:" + isAccess, new Object[0]);
        if (isAccess == false) {
            jp.lanrador.h.a_2.a("Your application can't access LANRADOR-UUID");
            return null;
        }
        return jp.lanrador.b.b.e.a(context);
    }
}
