/*
 * Shows a url in a WebView inside a titled Dialog and reports back through WelvarenDialogListen:
 * the page's WelvarenJs.callback string, a load error, or the user cancelling the dialog.
 */
package com.welvaren.base.plugin.base.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页对话框：页面通过 WelvarenJs.callback(String) 交回结果
 */
public class WebViewDialog {
    private final Context mContext;
    private final String mUrl;
    private final WelvarenDialogListen mListener;

    public interface WelvarenDialogListen {
        void onCallback(String result);

        void onError(String msg);

        void onClose();
    }

    public WebViewDialog(Context context, String url, WelvarenDialogListen listener) {
        mContext = context;
        mUrl = url;
        mListener = listener;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void show(String title) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(title);
        WebView webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callback(final String result) {
                // Bridge calls run off the UI thread, so the dismiss and the notification are
                // posted to the WebView.
                webView.post(() -> {
                    // Dismisses first, so the listener runs with this dialog already closing.
                    dialog.dismiss();
                    mListener.onCallback(result);
                });
            }
        }, "WelvarenJs");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dialog.dismiss();
                mListener.onError(description);
            }
        });
        // 用户关闭对话框
        dialog.setOnCancelListener(d -> mListener.onClose());
        // Only a cancel, such as a back press, calls onClose; the dismiss after a callback or
        // error does not.
        dialog.setContentView(webView);
        dialog.show();
        // Loaded after show, so the dialog is on screen before the page's result or errors can
        // arrive.
        webView.loadUrl(mUrl);
    }
}
