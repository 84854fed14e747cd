package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingStandIn;
import com.belderix.iyd.ui.activity.BatchBuyChooseChapterActivity;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.event.pay.BatchBuyEvent;
import com.belderix.iydcore.event.pay.DirectPayEvent;
import com.belderix.iydpay.paymgr.core.IydGooglePayActivity;
import com.belderix.iydpay.paymgr.google.GooglePayService;
import com.belderix.iydpay.paymgr.newpay.DirectGooglePayActivity;
import com.belderix.iydpay.paymgr.newpay.DirectPayResultActivity;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.event.AnalyticsEvent;
import com.belderix.server.LocalServer;
import com.evtefen.manager.CtePay;
import com.switfpass.pay.activity.PayPlugin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Payments through the billing stand-ins and the local billing server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Each test gets a fresh server folder, so orders and payments written by one test never reach
     * the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private AppBus appBus;
    private LocalServer server;
    private InAppBillingStandIn playStore;

    @Before
    public void setUp() throws Exception {
        // The server is started and its URL set before any screen or event runs, so requests made
        // during the test go to this server.
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
        appBus = new AppBus(host.app());
        PrefUtils.putString(SPKey.USER_ID, "10001");
        // Both entries share product id coin100. Tests pick one by pay_id (g100 is Google Play
        // with sku coin_100) or by productId plus type (q100 is qq-pay).
        server.write("billing/payments.json", "{\"payments\":["
                + "{\"pay_id\":\"g100\",\"type\":\"google-pay\",\"id\":\"coin100\",\"sku\":\"coin_100\",\"name\":\"100书币\"},"
                + "{\"pay_id\":\"q100\",\"type\":\"qq-pay\",\"id\":\"coin100\",\"name\":\"100书币\"}]}");
    }

    @After
    public void tearDown() {
        // Clearing the property and the bus leaves nothing for the next test's setUp to inherit.
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    /** The device has an app by that package. */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // After this, the package manager reports the package as installed.
        shadowOf(host.app().getPackageManager()).installPackage(info);
    }

    /** The Play Store is on the device and its billing service can be bound. */
    private void installPlayStore() {
        install("com.android.vending");
        playStore = new InAppBillingStandIn(host.app());
        // The bind intent for the Play billing service resolves to playStore. Without this, the
        // payment ends as in withoutPlayStoreNoOrderIsMade.
        shadowOf(host.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), playStore);
    }

    /**
     * Polls at most 1500 times with a 20 ms sleep each, about 30 s. Each round idles the main
     * looper, so callbacks posted from background work run. The final assert makes a timeout fail
     * the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the Play Store's purchase screen the activity launched and hands its answer back. */
    private void answerPurchaseScreen(final Activity activity) throws Exception {
        // The activity launches the buy PendingIntent for a result. Firing it records the screen
        // it opens as the next started activity. The answer goes back under the same request code.
        await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        request.send();
        Intent screen = shadowOf(host.app()).getNextStartedActivity();
        assertEquals("com.android.vending", screen.getPackage());
        Instrumentation.ActivityResult answer = InAppBillingStandIn.answer(screen);
        shadowOf(activity).callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
    }

    /**
     * pay_id g100 selects the Google Play entry in payments.json.
     */
    private Activity startGooglePay() {
        Intent intent = new Intent(host.app(), IydGooglePayActivity.class);
        intent.putExtra("pay_id", "g100");
        intent.putExtra("param", "recharge");
        return host.start(intent);
    }

    private String order(String id) throws Exception {
        // The status is "created" once the order is made and "paid" once the purchase is verified.
        return new JSONObject(server.read("billing/orders/" + id + ".json")).getString("status");
    }

    @Test
    public void googlePlayPurchaseIsVerifiedConsumedAndReturned() throws Exception {
        installPlayStore();
        final Activity pay = startGooglePay();
        // This sets up InAppBillingStandIn so the next purchase screen for coin_100 answers as
        // paid. Without it the screen answers unpaid, as unpaidPurchaseScreenCancelsThePayment
        // relies on.
        InAppBillingStandIn.pay("coin_100");
        answerPurchaseScreen(pay);
        await(pay::isFinishing);
        // 2 is what this activity returns for a paid purchase. The cancel tests expect -1.
        assertEquals(2, shadowOf(pay).getResultCode());
        // 1001 is the first order the server makes in a fresh folder, and the receipt carries that
        // order id back.
        assertEquals("1001", new JSONObject(shadowOf(pay).getResultIntent().getStringExtra("receipt")).getString("receipt_data"));
        assertEquals("paid", order("1001"));
        // Consuming happens after the result is returned, so this waits. An empty list means
        // coin_100 was consumed and can be bought again. The arguments are billing API version 3,
        // with no continuation token.
        await(() -> playStore.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        // The locally saved purchase is dropped once the server has verified it.
        assertTrue(GooglePayService.loadPurchases().isEmpty());
    }

    @Test
    public void unpaidPurchaseScreenCancelsThePayment() throws Exception {
        installPlayStore();
        final Activity pay = startGooglePay();
        answerPurchaseScreen(pay);
        await(pay::isFinishing);
        assertEquals(-1, shadowOf(pay).getResultCode());
        assertEquals("created", order("1001"));
        assertEquals("cancel", payReport().action);
    }

    @Test
    public void purchaseScreenClosedWithoutAnswerCancelsThePayment() throws Exception {
        installPlayStore();
        final Activity pay = startGooglePay();
        await(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
        // A null result intent is what the activity gets when the user backs out of the Play
        // screen, and it must not stop the cancel.
        shadowOf(pay).callOnActivityResult(shadowOf(pay).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        await(pay::isFinishing);
        assertEquals(-1, shadowOf(pay).getResultCode());
        assertEquals("cancel", payReport().action);
    }

    @Test
    public void withoutPlayStoreNoOrderIsMade() throws Exception {
        final Activity pay = startGooglePay();
        await(pay::isFinishing);
        assertEquals(-1, shadowOf(pay).getResultCode());
        // Without the Play Store the activity finishes before any order file is written, so the
        // read gives null.
        assertEquals(null, server.read("billing/orders/1001.json"));
    }

    @Test
    public void retryKeepsOnlyThePurchaseTheServerCouldNotVerify() throws Exception {
        installPlayStore();
        // Both orders exist on the server but are unpaid. The purchases below name them through
        // their developer payload.
        server.write("billing/orders/2001.json", "{\"orderId\":\"2001\",\"sku\":\"coin_100\",\"status\":\"created\"}");
        server.write("billing/orders/2002.json", "{\"orderId\":\"2002\",\"sku\":\"coin_100\",\"status\":\"created\"}");
        // one purchase Google Play sold whose verification never reached the server, one it never sold
        Bundle buy = playStore.getBuyIntent(3, host.app().getPackageName(), "coin_100", "inapp", "2001");
        InAppBillingStandIn.pay("coin_100");
        // Answering the saved buy intent directly gives genuine purchase data without running an
        // activity.
        String sold = InAppBillingStandIn.answer(shadowOf((android.app.PendingIntent) buy.getParcelable("BUY_INTENT"))
                .getSavedIntent()).getResultData().getStringExtra("INAPP_PURCHASE_DATA");
        // Same purchase data, but for order 2002 and with a token the server cannot verify.
        String forged = new JSONObject(sold).put("developerPayload", "2002").put("purchaseToken", "forged").toString();
        GooglePayService.savePurchase(sold, "", "2001");
        GooglePayService.savePurchase(forged, "", "2002");

        // A connectivity change is what makes the app resend saved purchases.
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Of the two saved purchases only the forged one stays; the verified one is removed.
        await(() -> GooglePayService.loadPurchases().size() == 1);
        assertTrue(new JSONObject(server.read("billing/orders/2001.json")).getString("status").equals("paid"));
        assertEquals("created", order("2002"));
    }

    @Test
    public void pageDirectPayShowsTheResult() throws Exception {
        installPlayStore();
        Activity page = host.start(new Intent(host.app(), VenusActivity.class));
        // The "data" field is itself JSON held in a string, so its quotes are escaped twice.
        appBus.post(new DirectPayEvent("{\"productId\":\"coin100\",\"type\":\"google-pay\",\"data\":\"{\\\"price\\\":\\\"6\\\"}\"}",
                page.getClass()));
        // This gives the event time to open the payment screen.
        host.run(Duration.ofMillis(300));
        Activity pay = host.top();
        assertTrue(pay instanceof DirectGooglePayActivity);
        InAppBillingStandIn.pay("coin_100");
        answerPurchaseScreen(pay);
        await(pay::isFinishing);
        host.run(Duration.ofMillis(300));
        assertTrue(host.top() instanceof DirectPayResultActivity);
        // The visible text is the assertion message, so a failure shows what the screen held.
        assertTrue(AppHost.visibleText(host.top()), AppHost.visibleText(host.top()).contains("订单号：1001"));
    }

    @Test
    public void qqWalletPaysThroughTheSwiftPassScreen() throws Exception {
        // With QQ installed, qq-pay goes to the SwiftPass screen.
        install("com.tencent.mobileqq");
        Intent intent = new Intent(host.app(), DirectGooglePayActivity.class);
        intent.putExtra("directPayData", "{\"productId\":\"coin100\",\"type\":\"qq-pay\",\"data\":\"{}\"}");
        final Activity pay = host.start(intent);
        await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(pay).getNextStartedActivityForResult();
        // The token is the server's order 1001 with a "qq" prefix.
        assertEquals("qq1001", asked.intent.getStringExtra("token_id"));
        // This sets up PayPlugin so its screen finishes as paid for this token.
        PayPlugin.pay("qq1001");
        Activity wallet = Robolectric.buildActivity(PayPlugin.class, asked.intent).setup().get();
        // The wallet screen's result is handed back as the answer to the request the payment
        // activity made.
        shadowOf(pay).receiveResult(asked.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        await(pay::isFinishing);
        AnalyticsEvent report = payReport();
        assertEquals("success", report.action);
        assertEquals("qq-pay", report.label);
    }

    /** The payment's outcome as reported to the statistics. */
    private AnalyticsEvent payReport() {
        // Only the first "pay" event counts. With none, null is returned and the caller's field
        // access fails the test.
        for (AnalyticsEvent event : appBus.seen.of(AnalyticsEvent.class)) {
            if ("pay".equals(event.category)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Searches depth first and returns the first EditText found, or null. The dialog's layout
     * offers no id to look it up by.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void carrierCodePayChargesWithTheCodeTheServerSent() throws Exception {
        // Charge c1 costs 2 and is sent to 10661234.
        server.write("sms/charges.json", "{\"c1\":{\"apname\":\"书城\",\"appname\":\"阅读\",\"chargename\":\"包月\",\"price\":\"2\",\"tonum\":\"10661234\"}}");
        Activity screen = host.start(new Intent(host.app(), VenusActivity.class));
        final List<String> results = new ArrayList<String>();
        // Each outcome the callback receives is recorded as "code desc".
        new CtePay(screen, (code, desc) -> results.add(code + " " + desc)).pay("c1", "13800000000", 1);
        // The confirm dialog is ready only once it is an AlertDialog, showing, with its input
        // field built.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // the code the phone got by SMS
        editText(confirm.getWindow().getDecorView()).setText(server.read("sms/codes/13800000000").split(" ")[0]);
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the answer's dialog, not the progress dialog shown while the code is charged
        await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !results.isEmpty());
        // Exactly one outcome, code 0.
        assertEquals(Arrays.asList("0 支付成功"), results);
        // The server records a paid charge per phone number and charge id.
        assertNotNull(server.read("sms/paid/13800000000/c1"));
    }

    @Test
    public void pickedChapterIsPostedForBatchBuying() {
        Intent intent = new Intent(host.app(), BatchBuyChooseChapterActivity.class);
        intent.putExtra("bookId", "b1");
        intent.putExtra("className", "reader");
        intent.putExtra("eventName", "load");
        intent.putStringArrayListExtra("chaptersIdList", new ArrayList<String>(Arrays.asList("c1", "c2")));
        intent.putStringArrayListExtra("chaptersNameList", new ArrayList<String>(Arrays.asList("第一章", "第二章")));
        Activity picker = host.start(intent);
        ListView list = picker.findViewById(com.garlanor.reader.mamabidu.R.id.batchbuy_chapter_list);
        // Position 1 is the second chapter, c2.
        shadowOf(list).performItemClick(1);
        // The event is read without waiting, so the click must post it before returning.
        BatchBuyEvent event = appBus.seen.of(BatchBuyEvent.class).get(0);
        assertEquals("b1 c2 load", event.bookId + " " + event.chapterId + " " + event.eventName);
        assertTrue(picker.isFinishing());
    }
}
