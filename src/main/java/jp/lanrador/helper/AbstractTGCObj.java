/*
 * Bridges scan and UUID callbacks from LanraDorManager to a subclass's abstract methods. Each
 * callback is reposted through a main-looper Handler, so subclasses handle it on the UI thread.
 * The public methods prepare, start, stop or tune the manager. On API level 18 and above they
 * delegate to LanraDorManager.getInstance with the stored application context; below it they make
 * no manager call and isScanning reports false. The isDebug flag holds whatever the last prepare
 * or start call set, and it is passed to the manager when scanning is set up.
 */
package jp.lanrador.helper;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import jp.lanrador.bleservice.TGCErrorCode;
import jp.lanrador.bleservice.TGCScanListener;
import jp.lanrador.bleservice.TGCState;
import jp.lanrador.bleservice.TGCUuidListener;
import jp.lanrador.bleservice.LanraDor;
import jp.lanrador.bleservice.LanraDorManager;

/**
 * Base class that forwards LanraDorManager callbacks to the abstract methods below, always on the
 * main thread. It holds only the application context, so it does not keep an Activity alive.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractTGCObj {
    /**
     * Set by prepare, startScan or startDebugScan. prepare clears it even when the API check
     * fails, while startScan and startDebugScan change it only inside their checks.
     */
    private boolean isDebug;
    private Context mContext = null;
    /**
     * Bound to the main looper when the object is built, so every post below runs on the UI
     * thread, whichever thread the manager calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AbstractTGCObj(Context context) {
        super();
        // Only the application context is kept, so every manager lookup in this class receives it
        // rather than the component that was passed in.
        this.mContext = context.getApplicationContext();
    }

    public abstract void changeState(final TGCState state);

    public abstract void didDiscoverLanrador(final LanraDor lanraDor);

    public abstract void didFailWithError(final TGCErrorCode errorCode);

    public abstract void didScannedStrengthOrderTagcasts(final List<LanraDor> tagCasts);

    public abstract void didScannedLanrador(final List<LanraDor> tagCasts);

    public static String getSdkVersion() {
        return "3.0.5";
    }

    public boolean isDebugScan() {
        return isDebug;
    }

    public boolean isScanning() {
        // API level 18 and above; below it the manager is never touched and scanning is reported
        // as false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return LanraDorManager.getInstance(mContext).isScanning();
        }
        return false;
    }

    /**
     * Registers a fresh listener on each call. The key is null for debug scans, and
     * immediatelyStart tells the manager whether to begin scanning after setup or only prepare.
     * Each callback captures its argument and posts it, so the subclass sees events on the main
     * thread in posting order.
     */
    private void prepareScan(String key, final boolean immediatelyStart) {
        LanraDorManager.getInstance(mContext).start(key, isDebug, immediatelyStart, new TGCScanListener() {

            @Override
            public void didScannedTagcasts(final List<LanraDor> tagCasts) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener's didScannedTagcasts feeds the subclass's
                        // didScannedLanrador; only the name differs, and the same list reference
                        // is handed on.
                        AbstractTGCObj.this.didScannedLanrador(tagCasts);
                    }
                });
            }

            @Override
            public void didScannedStrengthOrderTagcasts(final List<LanraDor> tagCasts) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCObj.this.didScannedStrengthOrderTagcasts(tagCasts);
                    }
                });
            }

            @Override
            public void didFailWithError(final TGCErrorCode errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCObj.this.didFailWithError(errorCode);
                    }
                });
            }

            @Override
            public void didDiscoverdLanrador(final LanraDor lanraDor) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener's didDiscoverdLanrador is routed to the subclass's
                        // didDiscoverLanrador.
                        AbstractTGCObj.this.didDiscoverLanrador(lanraDor);
                    }
                });
            }

            @Override
            public void changeState(final TGCState state) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCObj.this.changeState(state);
                    }
                });
            }
        });
    }

    /**
     * スキャンを開始せずに準備します。
     *
     * @param key
     */
    public void prepare(String key) {
        // Cleared before the version check, so the flag changes even on devices where nothing is
        // prepared.
        isDebug = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // false asks the manager to set up without starting a scan.
            prepareScan(key, false);
        }
    }

    /**
     * UUIDの取得
     * 取得結果をメインスレッドでリスナーに通知します。
     *
     * @param listener {@link TGCUuidListener}
     */
    public void requestLanradorUuid(final TGCUuidListener listener) {
        // This manager call has no version check, unlike the others here. Both the result and the
        // error are posted to the main thread before they reach the caller's listener.
        LanraDorManager.getInstance(mContext).requestLanradorUuid(new TGCUuidListener() {

            @Override
            public void onReceivedLanradorUuid(final String uuid) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's listener is called without a null check, so callers must
                        // pass a non-null one.
                        listener.onReceivedLanradorUuid(uuid);
                    }
                });
            }

            @Override
            public void onErrorLanradorUuid(final TGCErrorCode errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onErrorLanradorUuid(errorCode);
                    }
                });
            }
        });
    }

    /**
     * 自動マスタ更新間隔を設定します。
     *
     * @param sec 更新間隔
     */
    public void setAutoMasterUpdateInterval(int sec) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanraDorManager cast = LanraDorManager.getInstance(mContext);
            // The value is forwarded without any range check here.
            cast.setAutoMasterUpdateInterval(sec);
        }
    }

    public void setOptimizationMode (boolean mode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanraDorManager lanraDorManager = LanraDorManager.getInstance(mContext);
            lanraDorManager.setOptimizationMode(mode);
        }
    }

    /**
     * スキャン間隔を設定
     *
     * @param mills スキャン間隔
     */
    public void setScanInterval(long mills) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanraDorManager lanraDorManager = LanraDorManager.getInstance(mContext);
            // Passed through unchanged; this class does not validate the interval.
            lanraDorManager.setScanInterval(mills);
        }
    }

    /**
     * デバッグモードでスキャンを開始します。
     */
    public void startDebugScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDebug = true;
            // Debug scans pass a null key and ask the manager to start scanning immediately.
            prepareScan(null, true);
        }
    }

    /**
     * 指定したキーでスキャンを開始します。<br>
     * キーがnullの場合は何もしません。
     */
    public void startScan(String key) {
        // A null key makes the whole call a no-op, leaving isDebug and any running scan untouched.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && key != null) {
            isDebug = false;
            prepareScan(key, true);
        }
    }

    public void stopScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanraDorManager lanraDorManager = LanraDorManager.getInstance(mContext);

            // Only the manager is stopped; isDebug keeps its last value, so isDebugScan still
            // reports the previous mode.
            lanraDorManager.stopScan();
        }
    }
}
