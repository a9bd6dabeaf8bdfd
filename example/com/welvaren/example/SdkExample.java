/*
 * Drives a plain Activity under Robolectric through the SDK's guest flow against a StubSdkServer:
 * login with its verification page and terms prompt, then the real-name page, product prices, a
 * payment and push init. Each SDK callback goes through print, which formats the code and message
 * plus any uid, token or productInfo output, then appends the line to results. The test waits on
 * results.size() to know a step has finished. The steps must therefore run in this order, and each
 * must call back exactly once before the next wait.
 */
package com.welvaren.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.welvaren.base.plugin.base.extension.realname.webview.RealNameWebViewActivity;
import com.welvaren.base.plugin.base.init.net.UrlConfig;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.stub.StubSdkServer;
import com.welvaren.testing.TestServer;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.google.core.GooglePurchaseImpl;
import com.welvaren.third.google.core.GooglePushImpl;
import com.welvaren.third.google.core.pay.core.model.PayRequest;
import com.welvaren.third.param.ParamBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 示例：Robolectric承载的游戏Activity对着替身服务端（StubSdkServer）玩一遍：游客登录（验证页、用户协议）、
 * 实名制页面、商品价格、支付、推送初始化，打印每个结果。运行：mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Callback lines in arrival order. Its size is the step counter the test waits on: 1 after
     * login, 2 after prices, 3 after pay.
     */
    private final List<String> results = new ArrayList<>();

    private ResultCallback print(final String job) {
        return (code, msg, out) -> {
            String line = job + ": code " + code + ", " + msg;
            // Only these three output keys are printed, and only when present, so a call with null
            // output prints just the job, code and message.
            for (String key : new String[]{"uid", "token", "productInfo"}) {
                if (out != null && out.get(key) != null) {
                    line += ", " + key + " " + out.get(key);
                }
            }
            System.out.println(line);
            results.add(line);
        };
    }

    @Test
    public void playTheGame() throws Exception {
        StubSdkServer server = new StubSdkServer();
        // Must run before login, because it points every SDK endpoint URL at the stub server's
        // host.
        UrlConfig.init(server.host);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // 游戏manifest里的meta-data
        Bundle metaData = new Bundle();
        metaData.putInt("com.google.android.gms.version", 12451000);
        // The bundle is written into the shadowed package info so that code reading the app's
        // manifest meta-data finds it.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = metaData;

        BaseLoginAdapterImpl.getInstance().login(game, print("guest login"));
        // 验证页：用户确认后页面交回结果
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        // Hands the verification dialog's WebView a result string with result "1", which Verifier
        // treats as success, passing on the json and idnumber values.
        TestServer.callJs(TestServer.webViewIn(ShadowDialog.getLatestDialog().getWindow()), "callback",
                "{\"result\":\"1\",\"json\":\"{}\",\"idnumber\":\"A123456789\"}");
        // 用户协议：同意
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Agreeing to the terms prompt lets the login finish, which produces the first results
        // line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> results.size() == 1);

        // 实名制页面：表单提交姓名和证件号，页面再调用 WelvarenJs.finish()
        TestServer.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The Intent the SDK started carries the page url with its type query parameter; building
        // the activity from it loads the WebView and arms its timeout.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(RealNameWebViewActivity.class, intent).setup().get();
        // The form is posted straight to the page url; after that, finish is called through the
        // WelvarenJs bridge so the activity reports onRealNameFinish.
        post(intent.getStringExtra("url"), "name=Tester&id_number=A123456789");
        TestServer.callJs(TestServer.webViewIn(page.getWindow()), "finish");
        TestServer.await(() -> TestServer.logged("EventReporter", "rn_verify_succ_after_submit"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
            System.out.println("event: " + item.msg);
        }

        // 商品价格和支付；商店替身里没有付款，支付结果是取消
        BillingClient.products.put("gem_60", "US$0.99");
        BillingClient.products.put("gem_300", "US$4.99");
        GooglePurchaseImpl purchase = new GooglePurchaseImpl();
        ParamBundle keys = new ParamBundle();
        keys.put("keyGooglePublicKey", "the game's Play Console public key");
        purchase.init(game, keys, null);
        purchase.setOrderUrl(server.host + "/pay/order");
        purchase.setPromoUrl(server.host + "/pay/promo");
        purchase.checkPurchaseInfo(game, "gem_60|gem_300", print("product prices"));
        TestServer.await(() -> results.size() == 2);
        // The request carries only the productId.
        PayRequest request = new PayRequest();
        request.productId = "gem_60";
        purchase.pay(game, request, print("pay gem_60"));
        TestServer.await(() -> results.size() == 3);

        System.out.println("push init: " + new GooglePushImpl().init(game, new ParamBundle(), null));
        // Stopped last, after every request has been answered.
        server.stop();
    }

    /**
     * Sends form as the raw UTF-8 body. With doOutput set, HttpURLConnection sends a POST, and
     * getResponseCode blocks until the reply arrives.
     */
    private static void post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        System.out.println("real-name page submitted: HTTP " + conn.getResponseCode());
    }
}
