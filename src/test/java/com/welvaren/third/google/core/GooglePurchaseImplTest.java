/*
 * Tests GooglePurchaseImpl against the BillingClient under stubs and a TestServer for the order
 * and promo URLs. setUp inits the impl, points both URLs at the server and prices products a and
 * b. tearDown resets the BillingClient statics, which would otherwise carry over between tests.
 * The tests cover the price lookup, a canceled flow, and that a purchase failing its signature
 * check reaches neither server URL, whether it comes from pay or from checkOrder.
 */
package com.welvaren.third.google.core;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welvaren.testing.TestServer;
import com.welvaren.third.google.core.pay.core.model.PayRequest;
import com.welvaren.third.param.ParamBundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 验签保持有效：测试不造密钥，交给商店替身的购买都通不过验签
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseImplTest {
    private final GooglePurchaseImpl impl = new GooglePurchaseImpl();
    private TestServer server;
    private Activity activity;
    private int code;
    private ParamBundle out;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.on("/pay/order", "{\"code\":0,\"data\":{\"order_id\":\"S1\"}}");
        server.on("/pay/promo", "{\"code\":0,\"data\":{\"order_id\":\"S2\"}}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParamBundle init = new ParamBundle();
        init.put("keyGooglePublicKey", "the game's Play Console public key");
        // init returns true with this key, so the failures below come from verifying each
        // purchase, not from init.
        assertTrue(impl.init(activity, init, null));
        impl.setOrderUrl(server.host + "/pay/order");
        impl.setPromoUrl(server.host + "/pay/promo");
        BillingClient.products.put("a", "$1.00");
        BillingClient.products.put("b", "$2.00");
        // -1 marks that no callback has run yet; pay waits for the value to change.
        code = -1;
    }

    @After
    public void tearDown() {
        // Clears the enter-game flag that unverifiedPurchaseIsNeverDelivered sets.
        impl.setEnterGame(false);
        impl.release();
        BillingClient.products.clear();
        BillingClient.owned.clear();
        BillingClient.nextPurchase = null;
        server.stop();
    }

    private void pay() throws Exception {
        PayRequest req = new PayRequest();
        req.productId = "a";
        impl.pay(activity, req, (c, msg, b) -> code = c);
        // The billing outcome is posted to the main Looper, so pay waits for the callback instead
        // of checking at once.
        TestServer.await(() -> code != -1);
    }

    /**
     * Counts GooglePayManager log lines containing "bad signature"; each refused verification adds
     * one.
     */
    private static int refused() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GooglePayManager")) {
            n += item.msg.contains("bad signature") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void checkPurchaseInfo() throws Exception {
        // Ids are separated by |. productInfo holds JSON mapping each found id to its price, and
        // the callback has run by the time the next line executes.
        impl.checkPurchaseInfo(activity, "a|b", (c, msg, b) -> {
            code = c;
            out = b;
        });
        assertEquals(0, code);
        JSONObject info = new JSONObject(out.get("productInfo"));
        assertEquals("$1.00", info.getString("a"));
        assertEquals("$2.00", info.getString("b"));
        // An unknown id or an empty list gives code 1.
        impl.checkPurchaseInfo(activity, "zz", (c, msg, b) -> code = c);
        assertEquals(1, code);
        code = -1;
        impl.checkPurchaseInfo(activity, "", (c, msg, b) -> code = c);
        assertEquals(1, code);
    }

    @Test
    public void payUnpaidIsCanceled() throws Exception {
        pay();
        // With no nextPurchase the flow reports a cancel, giving code 2, and no order is sent.
        assertEquals(2, code);
        assertTrue(server.hits("/pay/order").isEmpty());
    }

    @Test
    public void unverifiedPurchaseIsNeverDelivered() throws Exception {
        BillingClient.nextPurchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"a\",\"purchaseToken\":\"tok1\"}", "c2lnbmF0dXJl");
        pay();
        // The purchase fails verification: pay reports 1 and logs one refusal.
        assertEquals(1, code);
        assertEquals(1, refused());
        // 补单只在进入游戏后进行，同样先验签
        impl.checkOrder(activity);
        // The count staying at 1 shows this checkOrder verified nothing.
        assertEquals(1, refused());
        impl.setEnterGame(true);
        impl.checkOrder(activity);
        TestServer.await(() -> true);
        // After entering the game, checkOrder verifies the owned purchase and refuses it too, and
        // neither URL receives a request.
        assertEquals(2, refused());
        assertTrue(server.hits("/pay/order").isEmpty() && server.hits("/pay/promo").isEmpty());
        // The refused purchase is never consumed, so it stays owned.
        assertEquals(1, BillingClient.owned.size());
    }
}
