/*
 * Support-library Fragment base that relays LanraDorManager scan callbacks to abstract methods,
 * moving to the UI thread through the host Activity's runOnUiThread. onCreate caches the host
 * Activity, and prepareScan uses it both for the manager lookup and for the thread hop, so
 * scanning can only be set up after onCreate. The other methods look the Activity up again through
 * getActivity. When a non-debug scan asks to start immediately, the manager's Prepared state
 * triggers startScan from inside the callback. onDestroy stops scanning and reflectively calls the
 * manager's sendWholeLogs before the superclass runs.
 */
package jp.lanrador.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.reflect.Method;
import java.util.List;

import jp.lanrador.b.b.a_2;
import jp.lanrador.bleservice.TGCErrorCode;
import jp.lanrador.bleservice.TGCScanListener;
import jp.lanrador.bleservice.TGCState;
import jp.lanrador.bleservice.LanraDor;
import jp.lanrador.bleservice.LanraDorManager;

@Deprecated
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("deprecation")
public abstract class AbstractTGCv4Fragment extends Fragment {

    /**
     * Set in onCreate and never cleared. prepareScan and every posted callback use it, so calling
     * prepareScan before onCreate would leave it null.
     */
    private Activity activity;
    /**
     * Read again inside changeState when a callback arrives, so the latest prepare or start call
     * decides whether Prepared triggers startScan.
     */
    private boolean isDebug;

    public abstract void changeState(final TGCState state);

    public abstract void didDiscoverLanrador(final LanraDor lanraDor);

    public abstract void didFailWithError(final TGCErrorCode errorCode);

    public abstract void didScannedStrengthOrderTagcasts(final List<LanraDor> tagCasts);

    public abstract void didScannedLanrador(final List<LanraDor> tagCasts);

    protected String getSdkVersion() {
        return "3.0.5";
    }

    protected boolean isDebugScan() {
        return isDebug;
    }

    protected boolean isScanning() {
        // API level 18 and above; otherwise returns false without touching the manager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return LanraDorManager.getInstance(getActivity()).isScanning();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so that prepareScan and its callbacks do not depend on what getActivity returns
        // when a callback arrives.
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Runs before super.onDestroy while the fragment is still attached, so getActivity
            // still returns the host.
            LanraDorManager manager = LanraDorManager.getInstance(getActivity());
            manager.stopScan();
            // ログ送信メソッド取得
            Method mthLogSend = null;
            // Searches only the methods declared on the manager's runtime class, by exact name. If
            // several overloads match, the first one returned is used; if none exists, the log
            // step is skipped.
            for (Method method : manager.getClass().getDeclaredMethods()) {
                if (method.getName().equals("sendWholeLogs")) {
                    mthLogSend = method;
                    break;
                }
            }
            // Fragment破棄時にログ送信
            if (mthLogSend != null) {
                try {
                    // Lets invoke reach the method even if it is not public.
                    mthLogSend.setAccessible(true);
                    // The only argument is whatever a_2.f() returns.
                    mthLogSend.invoke(manager, a_2.f());
                } catch (Exception e) {
                    // Any exception from access, from argument checks, or thrown inside the
                    // invoked method is caught and handed to jp.lanrador.h.a_2.c, so
                    // super.onDestroy still runs.
                    jp.lanrador.h.a_2.c("", e, new Object[0]);
                }
            }
        }
        super.onDestroy();
    }

    private void prepareScan(String key, final boolean immediatelyStart) {
        // Uses the cached activity, not getActivity, both as the manager's context and for
        // runOnUiThread.
        LanraDorManager.getInstance(activity).start(key, isDebug, immediatelyStart, new TGCScanListener() {

            @Override
            public void didScannedTagcasts(final List<LanraDor> tagCasts) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4Fragment.this.didScannedLanrador(tagCasts);
                    }
                });
            }

            @Override
            public void didScannedStrengthOrderTagcasts(final List<LanraDor> tagCasts) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4Fragment.this.didScannedStrengthOrderTagcasts(tagCasts);
                    }
                });
            }

            @Override
            public void didFailWithError(final TGCErrorCode errorCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4Fragment.this.didFailWithError(errorCode);
                    }
                });
            }

            @Override
            public void didDiscoverdLanrador(final LanraDor lanraDor) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4Fragment.this.didDiscoverLanrador(lanraDor);
                    }
                });
            }

            @Override
            public void changeState(final TGCState state) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4Fragment.this.changeState(state);
                    }
                });
                // Checked on the manager's callback thread, not inside the posted Runnable, so
                // startScan can run before the subclass's changeState sees Prepared. For example,
                // startScan(key) sets isDebug false and immediatelyStart true, so Prepared starts
                // the scan. prepare(key) passes immediatelyStart false and startDebugScan sets
                // isDebug true, so neither starts the scan here.
                if (state == TGCState.TGCLanradorManagerStatePrepared && isDebug == false && immediatelyStart) {
                    LanraDorManager.getInstance(activity).startScan();
                }
            }
        });
    }

    protected void prepare(String key) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDebug = false;
            // Prepares only: immediatelyStart is false, so the Prepared state will not start
            // scanning.
            prepareScan(key, false);
        }
    }

    /**
     * 自動マスタ更新間隔を設定します。
     *
     * @param sec 更新間隔
     */
    protected void setAutoMasterUpdateInterval(int sec) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forwarded unchanged to the manager looked up through the current getActivity.
            LanraDorManager.getInstance(getActivity()).setAutoMasterUpdateInterval(sec);
        }
    }

    /**
     * スキャン間隔を設定
     *
     * @param mills スキャン間隔
     */
    protected void setScanInterval(long mills) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanraDorManager.getInstance(getActivity()).setScanInterval(mills);
        }
    }

    /**
     * デバッグモードでスキャンを開始します。
     */
    protected void startDebugScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDebug = true;
            // A null key, and isDebug true keeps the Prepared branch from calling startScan
            // itself.
            prepareScan(null, true);
        }
    }

    /**
     * 指定したキーでスキャンを開始します。<br>
     * キーがnullの場合は何もしません。
     */
    protected void startScan(String key) {
        // A null key returns without changing isDebug or the manager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && key != null) {
            isDebug = false;
            prepareScan(key, true);
        }
    }

    protected void stopScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanraDorManager lanraDorManager = LanraDorManager.getInstance(getActivity());
            // Stopping does not reset isDebug.
            lanraDorManager.stopScan();
        }
    }
}
