/*
 * FragmentActivity base that sets up LanraDorManager with this Activity as context and relays its
 * scan callbacks to abstract methods through runOnUiThread. Prepare and start calls register a new
 * listener through prepareScan. When the manager reports Prepared for a non-debug scan that asked
 * to start immediately, that listener calls startScan itself. onDestroy stops scanning and
 * reflectively invokes the manager's sendWholeLogs before the superclass runs. Below API level 18
 * all manager calls are skipped and isScanning returns false.
 */
package jp.lanrador.helper;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.lang.reflect.Method;
import java.util.List;

import jp.lanrador.b.b.a_2;
import jp.lanrador.bleservice.TGCErrorCode;
import jp.lanrador.bleservice.TGCScanListener;
import jp.lanrador.bleservice.TGCState;
import jp.lanrador.bleservice.LanraDor;
import jp.lanrador.bleservice.LanraDorManager;

/**
 * タグキャストSDKをFragmentActivityに組み込むためのクラスです。<br>
 * {@link LanraDorManager}のコールバックはUIスレッドで呼び出されます。
 */
@Deprecated
public abstract class AbstractTGCv4FragmentActivity extends FragmentActivity {

    /**
     * Written by prepare, startScan and startDebugScan, and read when the Prepared state arrives,
     * so the latest of those calls decides whether scanning starts automatically.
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
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // This Activity itself is the context for the manager lookup.
            return LanraDorManager.getInstance(this).isScanning();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanraDorManager manager = LanraDorManager.getInstance(this);
            // Stops scanning before the log step, whether or not the log method is found.
            manager.stopScan();
            // ログ送信メソッド取得
            Method mthLogSend = null;
            // Matches by name only, among the runtime class's declared methods. The first match is
            // used, and a missing method simply skips the log step.
            for (Method method : manager.getClass().getDeclaredMethods()) {
                if (method.getName().equals("sendWholeLogs")) {
                    mthLogSend = method;
                    break;
                }
            }
            // Activity廃棄時にログ送信
            if (mthLogSend != null) {
                try {
                    // Lets invoke reach the method even if it is not public.
                    mthLogSend.setAccessible(true);
                    // The only argument is whatever a_2.f() returns.
                    mthLogSend.invoke(manager, a_2.f());
                } catch (Exception e) {
                    // Every exception from access or from the invoked method is caught and passed
                    // to jp.lanrador.h.a_2.c, so super.onDestroy still runs.
                    jp.lanrador.h.a_2.c("", e, new Object[0]);
                }
            }
        }
        super.onDestroy();
    }

    private void prepareScan(String key, final boolean immediatelyStart) {
        // Each call registers a new listener with the manager; immediatelyStart is captured for
        // the Prepared check below.
        LanraDorManager.getInstance(this).start(key, isDebug, immediatelyStart, new TGCScanListener() {

            @Override
            public void didScannedTagcasts(final List<LanraDor> tagCasts) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4FragmentActivity.this.didScannedLanrador(tagCasts);
                    }
                });
            }

            @Override
            public void didScannedStrengthOrderTagcasts(final List<LanraDor> tagCasts) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4FragmentActivity.this.didScannedStrengthOrderTagcasts(tagCasts);
                    }
                });
            }

            @Override
            public void didFailWithError(final TGCErrorCode errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4FragmentActivity.this.didFailWithError(errorCode);
                    }
                });
            }

            @Override
            public void didDiscoverdLanrador(final LanraDor lanraDor) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4FragmentActivity.this.didDiscoverLanrador(lanraDor);
                    }
                });
            }

            @Override
            public void changeState(final TGCState state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTGCv4FragmentActivity.this.changeState(state);
                    }
                });
                // Evaluated on the manager's callback thread right after posting, so scanning can
                // begin before the subclass's changeState runs. For example, startScan(key) gives
                // isDebug false and immediatelyStart true, which starts the scan here.
                // prepare(key) passes immediatelyStart false and startDebugScan leaves isDebug
                // true, so neither does.
                if (state == TGCState.TGCLanradorManagerStatePrepared && isDebug == false && immediatelyStart) {
                    LanraDorManager.getInstance(AbstractTGCv4FragmentActivity.this).startScan();
                }
            }
        });
    }

    /**
     * スキャンを開始せずに準備します。
     *
     * @param key 
     */
    protected void prepare(String key) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDebug = false;
            // false means prepare only, with no automatic startScan on Prepared.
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
            LanraDorManager.getInstance(this).setAutoMasterUpdateInterval(sec);
        }
    }

    /**
     * スキャン間隔を設定
     *
     * @param mills スキャン間隔
     */
    protected void setScanInterval(long mills) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanraDorManager.getInstance(this).setScanInterval(mills);
        }
    }

    /**
     * デバッグモードでスキャンを開始します。
     */
    protected void startDebugScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDebug = true;
            // A null key; with isDebug true, the Prepared branch never calls startScan.
            prepareScan(null, true);
        }
    }

    /**
     * 指定したキーでスキャンを開始します。<br>
     * キーがnullの場合は何もしません。
     */
    protected void startScan(String key) {
        // A null key makes this a no-op.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && key != null) {
            isDebug = false;
            prepareScan(key, true);
        }
    }

    protected void stopScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanraDorManager lanraDorManager = LanraDorManager.getInstance(this);
            // Stopping leaves isDebug as it was.
            lanraDorManager.stopScan();
        }
    }
}
