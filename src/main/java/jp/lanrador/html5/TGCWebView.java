/*
 * Embeds a LanraDor scanner in a WebView. The constructor requires an apikey layout attribute and
 * builds a WebBridge whose ready callback starts the manager with that key. It also passes a
 * listener that turns each discovery, scan batch, state change and error into JSON or text and
 * sends it to the page. Page script reaches native code through three handlers registered on the
 * bridge, which call startScan, stopScan and setOptimizationMode on the same manager. init()
 * fetches the manager at the end of the constructor, and scanning stops when the view leaves its
 * window.
 */
package jp.lanrador.html5;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import jp.lanrador.bleservice.TGCErrorCode;
import jp.lanrador.bleservice.TGCScanListener;
import jp.lanrador.bleservice.TGCState;
import jp.lanrador.bleservice.LanraDor;
import jp.lanrador.bleservice.LanraDorManager;
import jp.lanrador.h.LanradorLogger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * WebView that relays LanraDor scan events to the page through WebBridge and lets page script call
 * startScan, stopScan and setOptimizationMode. The layout must set an "apikey" attribute.
 */
public class TGCWebView extends WebView  {

    /**
     * True until the first setWebViewClient call; that call goes to the WebView itself, and later
     * calls are handed to the bridge instead.
     */
    private boolean mSetBaseWebViewClient = true;
    /**
     * The same first-call rule applies to setWebChromeClient.
     */
    private boolean mSetBaseWebChromeClient = true;

    private String mApiKey;
    private LanraDorManager mLanraDor;
    private WebBridge mBridge;
    /**
     * Optional gate consulted by the page's startScan; while it is null, every request starts
     * scanning.
     */
    private TGCWebViewScanListener mTGCWebViewScanListener;

    public TGCWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Looked up with no namespace, so it must be a plain apikey attribute, not one under a
        // prefix; if it is absent, the throw aborts construction of the view.
        mApiKey = attributeSet.getAttributeValue(null, "apikey");
        if (mApiKey == null) {
            throw new RuntimeException("Required to provide APIKey.");
        }

        WebBridge bridge = WebBridge.create(this, new ReadyCallback() {
            @Override
            public void onReady(boolean done) {
                // This relies on mLanraDor having been assigned by init(), which runs at the end of
                // the constructor. The key is read when onReady fires, so setAPIkey only matters
                // if it is called before then. The done flag is ignored.
                mLanraDor.start(mApiKey, false, false, new TGCScanListener() {
                    @Override
                    public void didDiscoverdLanrador(LanraDor lanrador) {
                        try {
                            String arg = lanrador.toJson().toString();
                            mBridge.sendLanrador(arg);
                        } catch (JSONException e) {
                            // NOP
                        }
                    }

                    @Override
                    public void didScannedTagcasts(List<LanraDor> list) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            // Each element is converted in list order; a JSONException on any one
                            // of them drops the whole batch, and an empty list sends "[]".
                            for (LanraDor lanraDor : list)
                                jsonArray.put(lanraDor.toJson());;
                            String arg = jsonArray.toString();
                            mBridge.sendScanned(arg);
                        } catch (JSONException e) {
                            // NOP
                        }
                    }

                    @Override
                    public void didScannedStrengthOrderTagcasts(List<LanraDor> list) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            for (LanraDor lanraDor : list)
                                jsonArray.put(lanraDor.toJson());;
                            String arg = jsonArray.toString();
                            mBridge.sendStrengthOrder(arg);
                        } catch (JSONException e) {
                            // NOP
                        }
                    }

                    @Override
                    public void changeState(TGCState tgcState) {
                        // State and error codes reach the page as the text from their static
                        // toString helpers, not as JSON.
                        String arg = TGCState.toString(tgcState);
                        mBridge.sendState(arg);
                    }

                    @Override
                    public void didFailWithError(TGCErrorCode tgcErrorCode) {
                        String arg = TGCErrorCode.toString(tgcErrorCode);
                        mBridge.sendError(arg);
                    }
                });
            }
        });

        bridge.register("startScan", new JsHandler() {
            @Override
            public void handle(Object... args) {
                // Defaults to starting; a listener that returns false vetoes this request without
                // telling the page.
                boolean start = true;

                if (mTGCWebViewScanListener != null) {
                    start = mTGCWebViewScanListener.startScan();
                }

                if (start) {
                    mLanraDor.startScan();
                }
            }
        });

        bridge.register("stopScan", new JsHandler() {
            @Override
            public void handle(Object... args) {
                mLanraDor.stopScan();
            }
        });

        bridge.register("setOptimizationMode", new JsHandler() {
            @Override
            public void handle(Object... args) {
                boolean arg = false;
                try {
                    // Boolean.parseBoolean is true only for "true" in any case, so "TRUE" enables
                    // the mode and "1" disables it; a missing or null first argument throws, is
                    // logged, and the mode is set to false.
                    arg = Boolean.parseBoolean(args[0].toString());
                } catch (Exception e) {
                    LanradorLogger.error("", e);
                }
                mLanraDor.setOptimizationMode(arg);
            }
        });

        // Assigned only after all handlers are registered; the listener callbacks read it when
        // events arrive, and the client setters drop forwarded clients while it is still null.
        mBridge = bridge;

        init();
    }

    public static String getSdkVersion() {
        return "3.0.5";
    }

    public void init(){
        // Public and reassigns the manager on every call; the handlers and the ready callback read
        // the field at call time, so they follow the latest value.
        mLanraDor = LanraDorManager.getInstance(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mLanraDor != null) {
            mLanraDor.stopScan();
        }
    }

    public void setAPIkey(String apiKey) {
        mApiKey = apiKey;
    }

    public void setTGCWebViewScanListener(TGCWebViewScanListener listener) {
        mTGCWebViewScanListener = listener;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (mSetBaseWebChromeClient) {
            super.setWebChromeClient(client);
            mSetBaseWebChromeClient = false;
        }
        else {
            if (mBridge != null)
                mBridge.setWebChromeClient(client);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        if (mSetBaseWebViewClient) {
            super.setWebViewClient(client);
            mSetBaseWebViewClient = false;
        }
        else {
            if (mBridge != null)
                mBridge.setWebViewClient(client);
        }
    }
}
