/*
 * Process-wide singleton that wraps LanraDorManager. Callers set an API key and a TGCScanListener,
 * then prepare or start scanning. Each manager callback goes to whichever listener is current,
 * posted through a main-looper Handler so it arrives on the UI thread, and the listener may be
 * swapped or cleared at any time. prepare and startScan reuse the key stored by setApiKey and pass
 * null if it was never set, while startDebugScan always passes null. Manager calls are skipped
 * below API level 18, except in setApiKey and requestLanradorUuid.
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
 * タグキャストSDKを組み込む為のアダプタです。
 */
public class TGCAdapter {

    /**
     * Created lazily by getInstance and never cleared here, so it lasts for the whole process.
     */
    private static TGCAdapter sInstance;
    private Context mContext = null;
    /**
     * Main-looper Handler used for every callback and UUID hop.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setApiKey; prepare and startScan pass it to the manager as it stands.
     */
    private String mApiKey;
    /**
     * May be null; while it is, callbacks are dropped rather than queued.
     */
    private TGCScanListener mTgcScanListener;
    /**
     * Passed to the manager by prepareScan and reported by isDebugScan.
     */
    private boolean mIsDebug;

    private TGCAdapter(Context context) {
        super();
        this.mContext = context.getApplicationContext();
    }

    /**
     * シングルトンインスタンスを取得
     *
     * @param context コンテキスト（内部ではアプリケーションコンテキストを保持します）
     * @return {@link TGCAdapter} シングルトンインスタンス
     */
    public static TGCAdapter getInstance(Context context) {
        // Double-checked: the first test skips locking once the instance exists, and the second
        // test inside the lock stops two first callers from both building one. Only the first
        // caller's context is kept; later context arguments are ignored.
        if (sInstance == null) {
            synchronized (TGCAdapter.class) {
                if (sInstance == null) {
                    sInstance = new TGCAdapter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * SDKのバージョンを取得する
     *
     * @return SDKバージョン
     */
    public static String getSdkVersion() {
        return "3.0.5";
    }

    /**
     * Each call registers a new listener with the manager, and every callback below applies the
     * same two-step null check.
     */
    private void prepareScan(String key, final boolean immediatelyStart) {
        LanraDorManager.getInstance(mContext).start(key, mIsDebug, immediatelyStart, new TGCScanListener() {

            @Override
            public void didScannedTagcasts(final List<LanraDor> tagCasts) {
                // The first check avoids posting any work when no listener is set.
                if (mTgcScanListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read again on the main thread because setTGCScanListener may have
                            // replaced or cleared the listener after the post. The local copy
                            // keeps the null check and the call on the same object; for example,
                            // if the listener is set to null between post and run, the event is
                            // dropped instead of failing.
                            TGCScanListener listener = mTgcScanListener;
                            if (listener != null) listener.didScannedTagcasts(tagCasts);
                        }
                    });
                }
            }

            @Override
            public void didScannedStrengthOrderTagcasts(final List<LanraDor> tagCasts) {
                if (mTgcScanListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TGCScanListener listener = mTgcScanListener;
                            if (listener != null) listener.didScannedStrengthOrderTagcasts(tagCasts);
                        }
                    });
                }
            }

            @Override
            public void didFailWithError(final TGCErrorCode errorCode) {
                if (mTgcScanListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TGCScanListener listener = mTgcScanListener;
                            if (listener != null) listener.didFailWithError(errorCode);
                        }
                    });
                }
            }

            @Override
            public void didDiscoverdLanrador(final LanraDor lanraDor) {
                if (mTgcScanListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TGCScanListener listener = mTgcScanListener;
                            if (listener != null) listener.didDiscoverdLanrador(lanraDor);
                        }
                    });
                }
            }

            @Override
            public void changeState(final TGCState state) {
                if (mTgcScanListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TGCScanListener listener = mTgcScanListener;
                            if (listener != null) listener.changeState(state);
                        }
                    });
                }
            }
        });
    }

    /**
     * デバッグスキャンかどうかを取得します。
     */
    public boolean isDebugScan() {
        return mIsDebug;
    }

    /**
     * 現在のスキャン状態を取得します。
     */
    public boolean isScanning() {
        // Below API level 18 this returns false without touching the manager.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                false : LanraDorManager.getInstance(mContext).isScanning();
    }

    /**
     * スキャンを開始せずに準備します。
     */
    public void prepare() {
        // Cleared even below API level 18, where nothing else happens.
        mIsDebug = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Uses the stored key, which is null if setApiKey was never called; false means set up
            // without scanning.
            prepareScan(mApiKey, false);
        }
    }

    /**
     * UUIDの取得
     * 取得結果をメインスレッドでリスナーに通知します。
     *
     * @param listener {@link TGCUuidListener}
     */
    public void requestLanradorUuid(final TGCUuidListener listener) {
        // No version check here. The caller's listener is called without a null check, so it must
        // be non-null.
        LanraDorManager.getInstance(mContext).requestLanradorUuid(new TGCUuidListener() {

            @Override
            public void onReceivedLanradorUuid(final String uuid) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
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
     * apiキーをセットします。
     *
     * @param key APIキー
     */
    public void setApiKey(String key) {
        // The key is stored for later prepare and startScan calls and also passed to the manager
        // at once, with no API-level check, unlike the other setters.
        mApiKey = key;
        final LanraDorManager lanraDorManager = LanraDorManager.getInstance(mContext);
        lanraDorManager.setApiKey(key);
    }

    /**
     * 自動マスタ更新間隔を設定します。
     *
     * @param sec 更新間隔
     */
    public void setAutoMasterUpdateInterval(int sec) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final LanraDorManager lanraDorManager = LanraDorManager.getInstance(mContext);
            lanraDorManager.setAutoMasterUpdateInterval(sec);
        }
    }

    public void setOptimizationMode(boolean isOptMode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final LanraDorManager lanraDorManager = LanraDorManager.getInstance(mContext);
            lanraDorManager.setOptimizationMode(isOptMode);
        }
    }

    /**
     * スキャン間隔を設定します。
     *
     * @param mills スキャン間隔
     */
    public void setScanInterval(long mills) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final LanraDorManager lanraDorManager = LanraDorManager.getInstance(mContext);
            lanraDorManager.setScanInterval(mills);
        }
    }

    /**
     * タグキャスト関連のコールバックを受け取るリスナーを設定します。
     *
     * @param tgcScanListener {@link TGCScanListener}
     */
    public void setTGCScanListener(TGCScanListener tgcScanListener) {
        // Also applies to callbacks already posted but not yet run, since each Runnable reads this
        // field when it runs.
        mTgcScanListener = tgcScanListener;
    }

    /**
     * デバッグモードでスキャンを開始します。
     */
    public void startDebugScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mIsDebug = true;
            // Debug scans pass a null key, ignoring any stored API key.
            prepareScan(null, true);
        }
    }

    /**
     * 設定済みのAPIキーでスキャンを開始します。
     */
    public void startScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mIsDebug = false;
            // The stored key is forwarded without a null check, so a key never set reaches the
            // manager as null.
            prepareScan(mApiKey, true);
        }
    }

    /**
     * スキャンを停止します。
     */
    public void stopScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The API key, listener and debug flag stay as they were, so a later startScan reuses
            // the same settings.
            LanraDorManager.getInstance(mContext).stopScan();
        }
    }
}
