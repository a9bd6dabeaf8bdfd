/*
 * Shows the real-name page from the url extra that start builds, and reports the outcome to a
 * listener held in a static field: finish from the page's WelvarenJs bridge, a load error, or a
 * timeout. The timeout is posted in onCreate and removed when the page finishes loading, on a load
 * error, on a bridge finish and in onDestroy, so it fires only if loading never completes. start
 * must run before the activity is created, because it stores the listener that every callback
 * uses.
 */
package com.welvaren.base.plugin.base.extension.realname.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 实名制页面：页面完成后调用 WelvarenJs.finish()
 */
public class RealNameWebViewActivity extends Activity {
    private static final long TIMEOUT_MS = 15000;
    /**
     * Static so that start can hand it over before the activity exists; a later start replaces it
     * for whichever page is open.
     */
    private static IRealNameWebViewListener sListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = () -> {
        sListener.onRealNameTimeOut();
        finish();
    };

    public interface IRealNameWebViewListener {
        void onRealNameFinish();

        void onRealNameLoadError();

        void onRealNameTimeOut();
    }

    public static void start(Activity activity, String url, String type, IRealNameWebViewListener listener) {
        sListener = listener;
        Intent intent = new Intent(activity, RealNameWebViewActivity.class);
        // Adds type as a query parameter, so a url ending in /rn with type "a" becomes
        // .../rn?type=a.
        intent.putExtra("url", Uri.parse(url).buildUpon().appendQueryParameter("type", type).build().toString());
        activity.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void finish() {
                // Bridge calls arrive on a WebView background thread, so the work moves to the UI
                // thread before it touches the handler or finishes the activity.
                runOnUiThread(() -> {
                    mHandler.removeCallbacks(mTimeout);
                    // The isFinishing check stops a repeated bridge call, or one made after an
                    // error or timeout has closed the page, from reporting finish a second time.
                    if (!isFinishing()) {
                        sListener.onRealNameFinish();
                    }
                    RealNameWebViewActivity.this.finish();
                });
            }
        }, "WelvarenJs");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page has loaded the timeout no longer applies; after that only the
                // bridge finish or the user ends the page.
                mHandler.removeCallbacks(mTimeout);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mHandler.removeCallbacks(mTimeout);
                sListener.onRealNameLoadError();
                finish();
            }
        });
        setContentView(webView);
        // Posted before loadUrl so the 15000 ms window covers the whole load.
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // Removes a pending timeout so it cannot call the listener after the activity is gone.
        mHandler.removeCallbacks(mTimeout);
        super.onDestroy();
    }
}
