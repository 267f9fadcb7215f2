/*
 * Exposes the TGCAdapter scanner to Cordova page script. execute dispatches each action name: some
 * pass settings straight to the adapter, and some store the caller's CallbackContext. The listener
 * installed in pluginInitialize later streams discoveries, scan batches, states and errors to
 * those stored contexts with keepCallback set. startScan, prepare and requestLanradorUuid go
 * through requestAction, which runs them only once the needed permissions are held. Otherwise the
 * request code goes through the permission dialog and back into onRequestPermissionResult, which
 * retries the same action. A broadcast receiver reports device time differences in seconds.
 */
package jp.lanrador.sdk;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.lanrador.bleservice.TGCErrorCode;
import jp.lanrador.bleservice.TGCScanListener;
import jp.lanrador.bleservice.TGCState;
import jp.lanrador.bleservice.TGCUuidListener;
import jp.lanrador.bleservice.LanraDor;
import jp.lanrador.helper.TGCAdapter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanradorPlugin extends CordovaPlugin {

    /** 権限パーミッション要求のリクエストコード */
    private static final int REQUEST_PERMISSION_CODE_PREPARE = 1;
    /**
     * Request codes double as action selectors: requestAction switches on them, and the same code
     * comes back in onRequestPermissionResult to resume the action.
     */
    private static final int REQUEST_PERMISSION_CODE_START = 2;
    private static final int REQUEST_PERMISSION_CODE_UUID = 3;

    /** json key error. */
    private static final String JSON_KEY_ERROR = "error";

    /** lanrador realtime key. */
    private static final String TGC_SPOT_ID = "spot_id";

    /** lanrador realtime key. */
    private static final String TGC_ENTITY_NUMBER = "entity_number";

    /** lanrador realtime key. */
    private static final String TGC_DATA = "data";

    /** lanrador realtime key. */
    private static final String TGC_DISTANCE_LEVEL = "distanceLevel";

    /** type. */
    private static final String TGC_TYPE = "type";

    /** json key uuid. */
    private static final String JSON_KEY_UUID = "uuid";

    /** 端末とタグキャストの時間差異 */
    private MyBroadcastReceiver myBroadcastReceiver = null;

    /**
     * Forwards the device-to-LanraDor time difference to the differenceDeviceTimeInterval callback.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // getLong returns 0 when the key is absent, so a broadcast without a value
                    // reports a difference of 0.
                    long value = extras.getLong("value");
                    // Truncates toward zero, so 1999 ms becomes 1 and -1500 ms becomes -1.
                    long intervalTime = TimeUnit.MILLISECONDS.toSeconds(value);
                    if (differenceDeviceTimeInterval != null) {
                        PluginResult result = new PluginResult(PluginResult.Status.OK, intervalTime);
                        // Keeping the callback lets the same JavaScript callback receive every
                        // later broadcast instead of only the first.
                        result.setKeepCallback(true);
                        differenceDeviceTimeInterval.sendPluginResult(result);
                    }
                }
            }
        }
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        myBroadcastReceiver = new MyBroadcastReceiver();
        // The receiver only sees broadcasts that carry this exact action string.
        IntentFilter mIntentFilter = new IntentFilter("jp.lanrador.bleservice.intent.action.DETECT_TIME_CHANGE");
        Context applicationContext = cordova.getActivity().getApplicationContext();
        applicationContext.registerReceiver(myBroadcastReceiver, mIntentFilter);
        TGCAdapter tgcAdapter = TGCAdapter.getInstance(cordova.getActivity().getApplicationContext());
        // Installed once per plugin; each event goes only to the context currently stored for it,
        // so events that arrive before page script registers a callback are dropped.
        tgcAdapter.setTGCScanListener(new TGCScanListener() {
            @Override
            public void changeState(TGCState tgcState) {
                if (didChangeStateCallbackContext != null ) {
                    // The state is sent as its toString text inside an OK result.
                    PluginResult result = new PluginResult(PluginResult.Status.OK, tgcState.toString());
                    result.setKeepCallback(true);
                    didChangeStateCallbackContext.sendPluginResult(result);
                }
            }

            @Override
            public void didDiscoverdLanrador(LanraDor lanraDor) {
                if (didDiscoveredLanradorCallbackContext != null) {
                    PluginResult result = null;
                    try {
                        result = new PluginResult(PluginResult.Status.OK, convertJSONObjectWithLanrador(lanraDor));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // convertJSONObjectWithLanrador catches its own errors, so a failed conversion
                    // still sends a partly filled object rather than dropping the event.
                    if (result != null) {
                        result.setKeepCallback(true);
                        didDiscoveredLanradorCallbackContext.sendPluginResult(result);
                    }
                }
            }

            @Override
            public void didScannedTagcasts(List<LanraDor> list) {
                if (didScannedTagcastsCallbackContext != null) {
                    PluginResult result = null;
                    try {
                        // A null list makes the loop inside the converter throw, which the
                        // converter catches, so an empty array is sent rather than nothing.
                        result = new PluginResult(PluginResult.Status.OK, convertJSONArrayWithTagcasts(list));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    if (result != null) {
                        result.setKeepCallback(true);
                        didScannedTagcastsCallbackContext.sendPluginResult(result);
                    }
                }
            }

            @Override
            public void didScannedStrengthOrderTagcasts(List<LanraDor> list) {
                if (didScannedStrengthOrderTagcastsCallbackContext != null) {
                    PluginResult result = null;
                    try {
                        // Strength-ordered batches reuse the same converter, so the page receives
                        // them in the order the list arrives.
                        result = new PluginResult(PluginResult.Status.OK, convertJSONArrayWithTagcasts(list));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    if (result != null) {
                        result.setKeepCallback(true);
                        didScannedStrengthOrderTagcastsCallbackContext.sendPluginResult(result);
                    }
                }
            }

            @Override
            public void didFailWithError(TGCErrorCode tgcErrorCode) {
                // Scan errors share the didFailWithError callback with permission denials from
                // onRequestPermissionResult.
                callbackError(tgcErrorCode);
            }
        });
    }

    /**
     * Callback object for Signal State Changed.
     */
    private CallbackContext didChangeStateCallbackContext = null;

    /**
     *  Called when a BLE Signal received.
     */
    private CallbackContext didDiscoveredLanradorCallbackContext = null;

    /**
     *  Callback object for Error.
     */
    private CallbackContext didFailWithErrorCallbackContext = null;

    /**
     *  Callback object for BLE Packet Scanning End.
     */
    private CallbackContext didScannedTagcastsCallbackContext = null;

    /**
     *  Callback object for the device time difference.
     */
    private CallbackContext differenceDeviceTimeInterval = null;

    /**
     *  Called The DidScannedStrengthOrderTagcasts event from sdk.
     */
    private CallbackContext didScannedStrengthOrderTagcastsCallbackContext = null;

    /**
     *  request LanradorUuid callback.
     */
    private CallbackContext requestLanradorUuidCallbackContext = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Unknown action names return false, which Cordova treats as an unsupported action.
        boolean result = true;
        TGCAdapter tgcAdapter = TGCAdapter.getInstance(cordova.getActivity().getApplicationContext());
        if (action.equals("setScanInterval")) {
            // The page passes seconds and the adapter receives milliseconds, so 5 becomes 5000; a
            // missing or non-numeric argument throws JSONException out of execute.
            Long scanInterval = args.getLong(0) * 1000;
            tgcAdapter.setScanInterval(scanInterval);
        } else if (action.equals("startDebugScan")) {
            tgcAdapter.startDebugScan();
        } else if (action.equals("startScan")) {
            // The key is stored before the permission check, so a start that waits for the
            // permission dialog still uses it.
            tgcAdapter.setApiKey(args.getString(0));
            requestAction(REQUEST_PERMISSION_CODE_START);
        } else if (action.equals("stopScan")) {
            tgcAdapter.stopScan();
        } else if (action.equals("didChangeState")) {
            // Registration actions keep the context open for later events; calling one again
            // replaces the earlier context, so only the latest callback receives events.
            this.didChangeStateCallbackContext = callbackContext;
        } else if (action.equals("didDiscoveredLanrador")) {
            this.didDiscoveredLanradorCallbackContext = callbackContext;
        } else if (action.equals("didFailWithError")) {
            this.didFailWithErrorCallbackContext = callbackContext;
        } else if (action.equals("didScannedTagcasts")) {
            this.didScannedTagcastsCallbackContext = callbackContext;
        } else if (action.equals("differenceDeviceTimeInterval")) {
            // The broadcast receiver reads this field on each broadcast, so time differences that
            // arrive before registration are dropped.
            differenceDeviceTimeInterval = callbackContext;
        } else if (action.equals("isDebugScan")) {
            callbackContext.success(tgcAdapter.isDebugScan() ? 1 : 0);
        } else if (action.equals("getSDKVersion")) {
            callbackContext.success(TGCAdapter.getSdkVersion());
        } else if (action.equals("prepare")) {
            tgcAdapter.setApiKey(args.getString(0));
            requestAction(REQUEST_PERMISSION_CODE_PREPARE);
        } else if (action.equals("setAutoMasterUpdateInterval")) {
            int interval = args.getInt(0);
            // Unlike setScanInterval, the value is passed on without unit conversion.
            tgcAdapter.setAutoMasterUpdateInterval(interval);
        } else if (action.equals("didScannedStrengthOrderTagcasts")) {
            didScannedStrengthOrderTagcastsCallbackContext = callbackContext;
        } else if (action.equals("setOptimizationMode")) {
            // getBoolean accepts a JSON boolean or the strings "true" and "false", and throws
            // otherwise.
            boolean isOptimize = args.getBoolean(0);
            tgcAdapter.setOptimizationMode(isOptimize);
        } else if (action.equals("requestLanradorUuid")) {
            tgcAdapter.setApiKey(args.getString(0));
            // Stored before requestAction because the adapter answers through a listener, possibly
            // after a permission dialog.
            requestLanradorUuidCallbackContext = callbackContext;
            requestAction(REQUEST_PERMISSION_CODE_UUID);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
            throws JSONException {
        boolean isAllGranted = true;

        // An empty grantResults array leaves isAllGranted true, so the action is retried;
        // requestAction then rechecks permissions and asks again if any are still missing.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }

        if(isAllGranted) {
            requestAction(requestCode);
        } else {
            // A denial for any of the three actions is reported only through the didFailWithError
            // callback.
            callbackError(TGCErrorCode.TGCErrorCodePermissionDenied);
        }

    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if(myBroadcastReceiver != null) {
            IntentFilter mIntentFilter = new IntentFilter("jp.lanrador.bleservice.intent.action.DETECT_TIME_CHANGE");
            Context applicationContext = cordova.getActivity().getApplicationContext();
            applicationContext.registerReceiver(myBroadcastReceiver, mIntentFilter);
        }
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        if(myBroadcastReceiver != null) {
            Context applicationContext = cordova.getActivity().getApplicationContext();
            // Because the receiver is unregistered on pause, time differences broadcast while the
            // activity is paused are not reported.
            applicationContext.unregisterReceiver(myBroadcastReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TGCAdapter tgcAdapter = TGCAdapter.getInstance(cordova.getActivity().getApplicationContext());
        // Scanning is stopped when the plugin is destroyed, so the shared adapter does not keep
        // scanning for a page that is gone.
        tgcAdapter.stopScan();
    }

    /**
     * LanraDor instance convert JSONObject.
     * @param lanrador LanraDor instance.
     * @return JSONObject object from LanraDor instance.
     * @throws JSONException LanraDor instance convert JSONObject failure.
     */
    private JSONObject convertJSONObjectWithLanrador(LanraDor lanrador) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys are filled in order inside one try, so a failure partway keeps the earlier
            // keys: if the details cannot be converted, spot_id and entity_number are present but
            // data, distanceLevel and type are absent.
            jsonObject.put(TGC_SPOT_ID, lanrador.getSpotId());
            jsonObject.put(TGC_ENTITY_NUMBER, lanrador.getEntityNumber());
            JSONObject details = new JSONObject(lanrador.getDetails());
            // The details are nested as an object under data, not as a string.
            jsonObject.put(TGC_DATA, details);
            jsonObject.put(TGC_DISTANCE_LEVEL, lanrador.getDistanceLevel());
            jsonObject.put(TGC_TYPE, lanrador.getTgcType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * List instance convert JSONArray.
     * @param tagcasts List instance.
     * @return JSONArray object from List instance.
     */
    private JSONArray convertJSONArrayWithTagcasts(List<LanraDor> tagcasts) {
        JSONArray jsonArray = new JSONArray();
        try {
            // The output keeps the list order, one object per element.
            for (LanraDor lanrador : tagcasts) {
                jsonArray.put(convertJSONObjectWithLanrador(lanrador));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * This function will request actions.
     * @param requestId request code.
     */
    private void requestAction(int requestId) {
        // checkPermission both tests and, when anything is missing, opens the permission request
        // and returns false; the action then runs later from onRequestPermissionResult.
        boolean checkPermission = checkPermission(requestId);
        if(checkPermission) {
            TGCAdapter tgcAdapter = TGCAdapter.getInstance(cordova.getActivity().getApplicationContext());
            switch(requestId) {
                case REQUEST_PERMISSION_CODE_START:
                    tgcAdapter.startScan();
                    break;
                case REQUEST_PERMISSION_CODE_PREPARE:
                    tgcAdapter.prepare();
                    break;
                case REQUEST_PERMISSION_CODE_UUID:
                    // Each listener outcome calls callbackLanradorUuid with exactly one of uuid
                    // and error set.
                    tgcAdapter.requestLanradorUuid(new TGCUuidListener() {
                        @Override
                        public void onReceivedLanradorUuid(String uuid) {
                            callbackLanradorUuid(uuid, null);
                        }

                        @Override
                        public void onErrorLanradorUuid(TGCErrorCode error) {
                            callbackLanradorUuid(null, error);
                        }
                    });
                    break;
                default: break;
            }
        }
    }

    /**
     * Checking permission.
     * @param requestId request code.
     * @return checking result.
     */
    private boolean checkPermission(int requestId) {
        Boolean ret = false;
        List<String> permissions = new ArrayList<>();

        // Storage permission is needed for every request, location permissions only for start and
        // prepare; a UUID request with storage granted therefore runs at once even without
        // location.
        if(!cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if( requestId != REQUEST_PERMISSION_CODE_UUID) {
            if (!cordova.hasPermission((Manifest.permission.ACCESS_COARSE_LOCATION))) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!cordova.hasPermission((Manifest.permission.ACCESS_FINE_LOCATION))) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
        // An empty list means every needed permission is already held, which is the only case that
        // returns true.
        if(permissions.size() == 0) {
            ret = true;

        } else {
            // Only the missing permissions are requested, under the action's request code.
            String[] permissionArray = permissions.toArray(new String[permissions.size()]);
            cordova.requestPermissions(this, requestId, permissionArray);
        }
        return ret;
    }

    /**
     * when error occurred then this method will callback.
     * @param error error code.
     */
    private void callbackError(TGCErrorCode error) {
        if(didFailWithErrorCallbackContext != null) {
            // The error text goes out with OK status, so the page tells errors apart by which
            // callback fires; keepCallback keeps it open for later errors.
            PluginResult result = new PluginResult(PluginResult.Status.OK, error.toString());
            result.setKeepCallback(true);
            didFailWithErrorCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * This method will callback for the requested lanrador uuid.
     * @param uuid Lanrador uuid.
     * @param error error code.
     */
    private void callbackLanradorUuid(String uuid, TGCErrorCode error) {
        // Results are dropped when no requestLanradorUuid call has stored a context.
        if(requestLanradorUuidCallbackContext != null) {
            PluginResult result = null;
            try {
                result = new PluginResult(PluginResult.Status.OK, createLanradorUuidJSONObject(uuid, error));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (result != null) {
                result.setKeepCallback(true);
                requestLanradorUuidCallbackContext.sendPluginResult(result);
            }
        }
    }

    /**
     * Create JSONObject from uuid and error.
     * @param uuid lanrador uuid.
     * @param error error code.
     * @return json object.
     * @throws JSONException error occurred.
     */
    private JSONObject createLanradorUuidJSONObject(String uuid, TGCErrorCode error) throws JSONException {
        JSONObject uuidObject = new JSONObject();
        try {
            // Both keys are always present, with JSON null for the missing one, so a success looks
            // like {"uuid": "<value>", "error": null}.
            if(uuid != null) {
                uuidObject.put(JSON_KEY_UUID, uuid);
            } else {
                uuidObject.put(JSON_KEY_UUID, JSONObject.NULL);
            }

            if(error != null) {
                uuidObject.put(JSON_KEY_ERROR, error.toString());
            } else {
                uuidObject.put(JSON_KEY_ERROR, JSONObject.NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuidObject;
    }
}
