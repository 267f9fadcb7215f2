/*
 * Deprecated base Fragment that offers the same wrapper as the Activity helper. prepare,
 * startScan, startDebugScan and stopScan drive LanraDorManager only above JELLY_BEAN_MR1, and the
 * five abstract callbacks run on the UI thread. Most calls look the manager up through
 * getActivity(), but prepareScan and its listener use the Activity saved in onCreate. prepareScan
 * therefore needs onCreate to have run, and it keeps posting to that saved Activity afterwards.
 * onDestroy stops scanning and invokes the manager's sendWholeLogs by reflection.
 */
package jp.lanrador.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.List;

import jp.lanrador.b.b.a_2;
import jp.lanrador.bleservice.TGCErrorCode;
import jp.lanrador.bleservice.TGCScanListener;
import jp.lanrador.bleservice.TGCState;
import jp.lanrador.bleservice.LanraDor;
import jp.lanrador.bleservice.LanraDorManager;

/**
 * 抽象TGC(LanraDor)フラグメント
 * <p>
 * この抽象フラグメントを使えば簡単にスキャンを行うことができます。<br>
 * コマンドだけ紹介すれば、prepareメソッド->startScanメソッドで開始、stopScanメソッドで停止ができます。<br>
 * ただし、詳細な設定ができませんので上級者の方は{@link LanraDorManager}をそのままお使いください。
 * 
 * @see LanraDorManager
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@Deprecated
public abstract class AbstractTGCFragment extends Fragment {
	/**
	 * デバッグかどうかを保持
	 */
	private boolean isDebug;
	/**
	 * Set once in onCreate and never cleared. prepareScan uses it both for getInstance and for
	 * every runOnUiThread post, so prepare, startScan and startDebugScan must come after onCreate.
	 */
	private Activity activity;

	public abstract void changeState(TGCState state);

	public abstract void didDiscoverLanrador(LanraDor lanrador);

	public abstract void didFailWithError(TGCErrorCode errorcode);

	public abstract void didScannedStrengthOrderTagcasts(List<LanraDor> tagcasts);

	public abstract void didScannedLanrador(List<LanraDor> tagcasts);

	protected String getSdkVersion() {
		return "3.0.5";
	}

	protected boolean isDebugScan() {
		return isDebug;
	}

	/**
	 * On JELLY_BEAN_MR1 and older, every manager call in this class is skipped and this method
	 * reports false.
	 */
	protected boolean isScanning() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return LanraDorManager.getInstance(getActivity()).isScanning();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeping this reference gives listener callbacks an Activity to post to even after the
		// fragment is detached, when getActivity() returns null.
		activity = getActivity();
	}

	@Override
	public void onDestroy() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			LanraDorManager manager = LanraDorManager.getInstance(getActivity());
			manager.stopScan();
			// Same shutdown as the Activity helper: only the first declared method named
			// sendWholeLogs on the manager's runtime class is made accessible and invoked with
			// a_2.f(). Any exception is caught and passed to jp.lanrador.h.a_2.c, and
			// super.onDestroy still runs.
			Method[] methods = manager.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("sendWholeLogs")) {
					try {
						method.setAccessible(true);
						method.invoke(manager, a_2.f());
					} catch (Exception e) {
						jp.lanrador.h.a_2.c("", e, new Object[0]);
					}
					break;
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * スキャンを開始させるためにTagCastManagerを準備状態にさせます。
	 * <p>
	 * <b>※注意</b><br>
	 * この抽象フラグメントを継承したフラグメントでのみ有効なメソッドです。
	 * 
	 * @param apiKey
	 *            APIキー
	 */
	protected void prepare(String apiKey) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Unlike the Activity helper, isDebug is left untouched on JELLY_BEAN_MR1 and older;
			// immediatelyStart false keeps the listener from calling startScan itself.
			isDebug = false;
			prepareScan(apiKey, false);
		}
	}

	/**
	 * マスターデータの自動更新間隔を設定します。
	 * 
	 * @param interval
	 *            更新間隔
	 * @see LanraDorManager#setAutoMasterUpdateInterval(int)
	 */
	protected void setAutoMasterUpdateInterval(int interval) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			LanraDorManager.getInstance(getActivity()).setAutoMasterUpdateInterval(interval);
		}
	}

	/**
	 * スキャンインターバル時間を設定します。
	 * 
	 * @param interval
	 *            設定する時間
	 * @see LanraDorManager#setScanInterval(long)
	 */
	protected void setScanInterval(long interval) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			LanraDorManager.getInstance(getActivity()).setScanInterval(interval);
		}
	}

	/**
	 * デバッグスキャンを開始します。
	 */
	protected void startDebugScan() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Set first so the listener skips its automatic startScan when the Prepared state
			// arrives; no API key is passed.
			isDebug = true;
			prepareScan(null, true);
		}
	}

	/**
	 * スキャンを開始します。
	 * 
	 * @see LanraDorManager#startScan()
	 */
	protected void startScan(String apiKey) {
		// No-op for a null apiKey, which also leaves isDebug unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && apiKey != null) {
			isDebug = false;
			prepareScan(apiKey, true);
		}
	}

	/**
	 * スキャンを停止します。
	 * 
	 * @see LanraDorManager#stopScan()
	 */
	protected void stopScan() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			LanraDorManager.getInstance(getActivity()).stopScan();
		}
	}

	private void prepareScan(final String apiKey, final boolean immediatelyStart) {
		// Each call registers a fresh listener. isDebug is read from the field when a callback
		// fires, so a later start call also changes this listener's auto-start decision.
		LanraDorManager.getInstance(activity).start(apiKey, isDebug, immediatelyStart, new TGCScanListener() {
			@Override
			public void changeState(final TGCState state) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractTGCFragment.this.changeState(state);
					}
				});
				// Runs on the callback's thread without waiting for the posted changeState, so the
				// manager's startScan can begin before the subclass sees the Prepared state.
				if (state == TGCState.TGCLanradorManagerStatePrepared && !isDebug && immediatelyStart) {
					LanraDorManager.getInstance(activity).startScan();
				}
			}

			@Override
			public void didDiscoverdLanrador(final LanraDor lanraDor) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractTGCFragment.this.didDiscoverLanrador(lanraDor);
					}
				});
			}

			@Override
			public void didFailWithError(final TGCErrorCode code) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractTGCFragment.this.didFailWithError(code);
					}
				});
			}

			@Override
			public void didScannedStrengthOrderTagcasts(final List<LanraDor> lanraDorList) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractTGCFragment.this.didScannedStrengthOrderTagcasts(lanraDorList);
					}
				});
			}

			@Override
			public void didScannedTagcasts(final List<LanraDor> lanraDorList) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The manager's didScannedTagcasts reaches the subclass as
						// didScannedLanrador.
						AbstractTGCFragment.this.didScannedLanrador(lanraDorList);
					}
				});
			}
		});
	}
}
