/*
 * Drives the vivo payment channel end to end under Robolectric: each test builds a fresh activity,
 * starts the channel and its PaymentController, then calls the login, purchase, price, restore,
 * missing-order and back-key entry points while the vivo SDK's static state is steered by
 * reflection. Every payment callback becomes one space-separated line in events, so assertions
 * compare whole strings and their order. Answers the SDK gives asynchronously appear only after
 * the main looper is idled, which is why most steps call idle() before asserting.
 */
package com.brineria.channel_vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.ILoginCallback;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.database.DBOperater;
import com.brineria.gameworks_payment_java.database.DBOrderDetailInfo;
import com.brineria.gameworks_payment_java.privacy.PrivacyPolicyPopup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The channel jobs, run as the host runs them, down to the vivo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSDKVivoTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Turns each payment callback into one line with its fields in call order, e.g. a request
     * becomes "request <cpOrder> gems_60 600 vivo".
     */
    private final IPaymentCallback recorder = new IPaymentCallback() {
        public void OnPriceGetCallback(String table) { events.add("price " + table); }
        public void OnProcessPurchaseCallback(String id, String result, String order) { events.add("purchase " + id + " " + result + " " + order); }
        public void OnRequestPurchaseCallback(String no, String id, String amount, String channel) { events.add("request " + no + " " + id + " " + amount + " " + channel); }
        public void OnRestoreCallback(String json) { events.add("restore " + json); }
        public void OnMissingOrderCallback(String[] ids, String[] orders) { events.add("missing " + join(ids) + " " + join(orders)); }
    };
    private Activity activity;
    private ChannelSDK_vivo channel;
    private PaymentController controller;

    @Before
    public void setUp() throws Exception {
        setStatic(PaymentController.class, "isInit", false); // one controller per process in a game
        ShadowBuild.setManufacturer("vivo");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void closeDatabase() {
        if (controller != null) {
            controller.getDBOperater().close();
        }
    }

    /**
     * Order matters: the channel must be initialised before it hands out its controller, and the
     * controller needs the recorder before any purchase call. The last line only primes the
     * account the next SDK sign-in answers with; nobody is signed in yet.
     */
    private void start() {
        channel = new ChannelSDK_vivo();
        channel.Initalize(new ChannelStoreManager(activity));
        controller = (PaymentController) channel.getPaymentController();
        controller.Initalize(recorder);
        VivoUnionSDK.signInWith("player", "open-1", "token-1");
    }

    // Initialize
    @Test
    public void initializeChecksIntegrationAndPassesPrivacy() {
        // Confirming the privacy popup before start lets initialisation pass privacy to the SDK;
        // with all meta-data present nothing is logged as an error or toasted.
        PrivacyPolicyPopup.setConfirmed(activity);
        start();
        assertTrue(VivoUnionSDK.isPrivacyPassed());
        assertFalse(ShadowLog.getLogsForTag("GameworksPayment").stream().anyMatch(l -> l.type == android.util.Log.ERROR));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void missingMetaDataIsReportedAndDebugOptTurnsDebugOn() throws Exception {
        // Edits the manifest meta-data the channel reads at start, so the change must come before
        // start().
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.remove("cp_id");
        metaData.putString("debug_opt", "vivo_debug_enabled");
        start();
        // Privacy was never confirmed here, so it stays unpassed; a missing cp_id reads back as
        // the empty string, not null.
        assertFalse(VivoUnionSDK.isPrivacyPassed());
        assertEquals("", channel.getCpId());
        assertTrue(ShadowLog.getLogsForTag("GameworksPayment").stream().anyMatch(l -> l.msg.contains("cp_id")));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("debug_opt"));
        signIn();
        controller.PurchaseItem("gems_300", "", "", true);
        assertTrue(events.get(events.size() - 1).endsWith(" gems_300 1 vivo")); // debug price: 1 fen
    }

    // Login
    @Test
    public void loginAnswersTheAccountThenFromCache() throws Exception {
        start();
        // Confirmed after start this time: the sign-in below still passes privacy once the popup
        // is confirmed.
        PrivacyPolicyPopup.setConfirmed(activity);
        JsonObject account = JsonParser.parseString(signIn()).getAsJsonObject();
        assertEquals("player", account.get("username").getAsString());
        assertEquals("open-1", account.get("userid").getAsString());
        assertEquals("token-1", account.get("token").getAsString());
        assertEquals("0", account.get("ret").getAsString());
        assertTrue(VivoUnionSDK.isPrivacyPassed());
        VivoUnionSDK.signInWith("other", "open-2", "token-2");
        List<String> again = new ArrayList<>();
        channel.login(callback(again)); // answered at once from the cached account
        assertTrue(again.get(0).contains("open-1"));
        // Fetches the account callback the SDK stored at sign-in and fires its logout, which must
        // clear the channel's cached account.
        Field accountCallback = VivoUnionSDK.class.getDeclaredField("accountCallback");
        accountCallback.setAccessible(true);
        ((VivoAccountCallback) accountCallback.get(null)).onVivoAccountLogout(0); // signed out in vivo's window
        channel.login(callback(again)); // signs in anew
        idle();
        assertTrue(again.get(1).contains("open-2"));
    }

    @Test
    public void cancelledSignInFails() {
        start();
        // An all-null account makes the SDK sign-in fail; the channel then calls onFailed with an
        // empty message, hence "failed " with a trailing space.
        VivoUnionSDK.signInWith(null, null, null);
        List<String> answers = new ArrayList<>();
        channel.login(callback(answers));
        idle();
        assertEquals("failed ", answers.get(0));
    }

    @Test
    public void signInPopsADialogWhenAnOrderIsUnfinished() {
        start();
        // The order is paid through the SDK directly, so the channel has no local row for it;
        // sign-in then finds it unfinished and warns.
        payOutsideTheGame("1001_s_P001");
        signIn();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("未完成"));
    }

    // Purchase
    @Test
    public void purchaseRequestsASignedOrderAndRecordsTheResult() throws Exception {
        start();
        signIn();
        controller.PurchaseItem("gems_60", "", "", true);
        String request = events.get(0);
        // The cp order is the second field of the request line: a number, then "_s_", then the
        // product's pay code.
        String cpOrder = request.split(" ")[1];
        assertTrue(cpOrder, cpOrder.matches("\\d+_s_P001"));
        assertEquals("request " + cpOrder + " gems_60 600 vivo", request);
        // The order row is written as requested before the cashier answers, and moves to cancelled
        // once the unpaid answer arrives.
        assertEquals(DBOperater.STATE_REQUESTED, controller.getDBOperater().findOrderDetailInfoByCpOrder(cpOrder).State);
        idle(); // the stand-in's cashier answers unpaid
        assertEquals("purchase gems_60 6001 " + cpOrder, events.get(1));
        assertEquals(DBOperater.STATE_CANCELLED, controller.getDBOperater().findOrderDetailInfoByCpOrder(cpOrder).State);
    }

    @Test
    public void payResultsMapToGameCodesAndOrderStates() throws Exception {
        start();
        signIn();
        // Parallel tables of SDK pay result, game code sent to OnProcessPurchaseCallback, and
        // stored state: e.g. 0 gives 9000 and purchased, while -100 gives 6004 and leaves the row
        // requested.
        int[] payResults = {0, -100, 7};
        String[] codes = {"9000", "6004", "4000"};
        String[] states = {DBOperater.STATE_PURCHASED, DBOperater.STATE_REQUESTED, DBOperater.STATE_ERROR};
        for (int i = 0; i < payResults.length; i++) {
            // The SDK's private static result decides how the next cashier call answers.
            setStatic(VivoUnionSDK.class, "payResultCode", payResults[i]);
            // Cleared each round so the request is always events[0] and the result events[1].
            events.clear();
            controller.PurchaseItem("gems_300", "", "", true);
            idle();
            String cpOrder = events.get(0).split(" ")[1];
            assertEquals("purchase gems_300 " + codes[i] + " " + cpOrder, events.get(1));
            assertEquals(states[i], controller.getDBOperater().findOrderDetailInfoByCpOrder(cpOrder).State);
        }
        controller.RequestMissingOrders(); // the paid order was reported complete to vivo
        assertEquals("missing null null", events.get(events.size() - 1));
    }

    @Test
    public void purchaseIsRefusedForAnUnknownProductOrANonVivoDevice() {
        start();
        signIn();
        controller.PurchaseItem("no_such_item", "", "", true);
        // Refusals report 4000 with an empty order and never send a request, so two refusals leave
        // exactly two events.
        assertEquals("purchase no_such_item 4000 ", events.get(0));
        // Only the manufacturer changes and the product is valid, so this refusal comes from the
        // device check, which also toasts.
        ShadowBuild.setManufacturer("robolectric");
        controller.PurchaseItem("gems_60", "", "", true);
        assertEquals("purchase gems_60 4000 ", events.get(1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("vivo"));
        assertEquals(2, events.size());
    }

    @Test
    public void purchaseSignsInFirstWhenSignedOut() {
        start();
        // Without an account the purchase toasts and queues a sign-in rather than failing.
        controller.PurchaseItem("gems_60", "", "", true);
        assertEquals("请先登录游戏帐户", ShadowToast.getTextOfLatestToast());
        // Runs exactly one main-looper task; the request event then appears at once, before the
        // cashier's answer is idled through.
        shadowOf(Looper.getMainLooper()).runOneTask(); // one sign-in, then the purchase goes on
        assertTrue(events.get(0).startsWith("request "));
        idle();
        assertTrue(events.get(1).startsWith("purchase gems_60 6001 "));
    }

    // Price table and restore
    @Test
    public void priceTableAndRestore() {
        start();
        // The table is a JSON object keyed by product id, each entry holding Price as two-decimal
        // text and CurrencyType.
        controller.GetPriceTable();
        JsonObject table = JsonParser.parseString(events.get(0).substring("price ".length())).getAsJsonObject();
        assertEquals(3, table.size());
        assertEquals("6.00", table.getAsJsonObject("gems_60").get("Price").getAsString());
        assertEquals("CNY", table.getAsJsonObject("gems_300").get("CurrencyType").getAsString());
        controller.GetPriceTable();
        assertEquals(events.get(0), events.get(1));
        controller.RestorePurchase();
        assertEquals("restore {}", events.get(2));
    }

    // Missing orders
    @Test
    public void missingOrdersAreRecoveredAndCompleted() {
        start();
        payOutsideTheGame("2002_s_P002");
        controller.RequestMissingOrders(); // signs in first
        idle();
        assertEquals("missing [gems_300] [2002_s_P002]", events.get(0));
        // The recovered order now has a local row in the missing state, found by its cp order.
        DBOrderDetailInfo row = controller.getDBOperater().findOrderDetailInfoByCpOrder("2002_s_P002");
        assertEquals(DBOperater.STATE_MISSING, row.State);

        // Completing it moves the row to complete, so the next request reports nothing at all:
        // null arrays, not empty ones.
        controller.NotifyMissingOrderComplete("gems_300", "2002_s_P002");
        assertEquals(DBOperater.STATE_COMPLETE, controller.getDBOperater().findOrderDetailInfoByCpOrder("2002_s_P002").State);
        controller.RequestMissingOrders();
        assertEquals("missing null null", events.get(1));
    }

    @Test
    public void missingOrdersSkipUnknownOrdersAndReportDeliveredOnes() {
        start();
        signIn();
        payOutsideTheGame("3003");          // no PayCode
        payOutsideTheGame("3004_s_P999");   // PayCode of no product
        // Keeps the SDK's transaction number so the local row below can be marked purchased with
        // it.
        String transNo = payOutsideTheGame("3005_s_P001");
        // Records 3005 as bought in the game, so the SDK's list holds it as already delivered.
        controller.getDBOperater().doOrderRequest("gems_60", "60 Gems", "600", "3005_s_P001", "20260101000000");
        controller.getDBOperater().notifyOrderPurchased("gems_60", "3005_s_P001", transNo);
        controller.RequestMissingOrders();
        // Orders were reported but none qualified, so the arrays are empty rather than null;
        // skipped orders get no local row.
        assertEquals("missing [] []", events.get(0));
        assertNull(controller.getDBOperater().findOrderDetailInfoByCpOrder("3003"));
        controller.NotifyMissingOrderComplete("", "3003"); // unknown: nothing to do
        payOutsideTheGame("3006_s_P003");
        controller.RequestMissingOrders(); // 3005 was reported complete, the others stay skipped
        assertEquals("missing [remove_ads] [3006_s_P003]", events.get(1));
    }

    // Back and quit
    @Test
    public void backQuitsAtOnceBeforeInit() {
        // Before Initalize, back is still handled and kills the process at once with no dialog; a
        // null KeyEvent is accepted.
        assertTrue(new ChannelSDK_vivo().onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backShowsTheExitDialog() {
        start();
        assertFalse(channel.onKeyDown(KeyEvent.KEYCODE_MENU, null));
        assertTrue(channel.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        // The negative button dismisses the dialog and keeps the process alive; the positive one
        // ends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        channel.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // Channel facts
    @Test
    public void channelFacts() {
        start();
        assertEquals("vivo", channel.getChannelName());
        assertEquals("4.6.0.1", channel.getChannelVersion());
        assertFalse(channel.isSandboxEnabled());
        // These values come from the manifest meta-data; debug_opt is absent, so it reads as the
        // empty string.
        assertEquals("105512345", channel.getAppId());
        assertEquals("3c9a8e5f2b7d41a6c0e1", channel.getCpId());
        assertEquals("8fa0e3f347ee9f52275e6d0479401b3f", channel.getAppKey());
        assertEquals("", channel.getDebugOpt());
        assertEquals(controller.GetFakeDeviceCRC(), controller.GetFakeDeviceCRC());
        assertTrue(controller.GetFakeDeviceCRC().matches("\\d+"));
        channel.onDestroy();
    }

    /**
     * Logs in, drains the main looper and returns the account JSON; throws
     * IndexOutOfBoundsException if the SDK never answered.
     */
    private String signIn() {
        List<String> answers = new ArrayList<>();
        channel.login(callback(answers));
        idle();
        return answers.get(0).substring("complete ".length());
    }

    /** A paid order that the game never heard of, as after a crash or a reinstall. */
    private String payOutsideTheGame(String cpOrder) {
        try {
            // Result 0 makes this payment succeed; the order goes straight to the SDK, so the
            // controller keeps no row for it.
            setStatic(VivoUnionSDK.class, "payResultCode", 0);
            Map<String, String> fields = new HashMap<>();
            fields.put("cpOrderNumber", cpOrder);
            fields.put("orderAmount", "100");
            String[] transNo = new String[1];
            VivoUnionSDK.payV2(activity, new VivoPayInfo(fields), (code, info) -> transNo[0] = info.getTransNo());
            idle();
            // Sets the result to -1 so later purchases in the same test are not answered as paid.
            setStatic(VivoUnionSDK.class, "payResultCode", -1);
            return transNo[0];
        } catch (Exception e) {
            // Wrapped so callers need no throws clause; any reflection failure fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Records each login answer with a "complete " or "failed " prefix, which signIn strips.
     */
    private static ILoginCallback callback(List<String> answers) {
        return new ILoginCallback() {
            public void onComplete(String json) { answers.add("complete " + json); }
            public void onFailed(String error) { answers.add("failed " + error); }
        };
    }

    /**
     * Runs the main-looper tasks due now; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String join(String[] values) {
        // Null arrays print as "null"; others lose the spaces Arrays.toString adds, e.g. [a,b].
        return values == null ? "null" : java.util.Arrays.toString(values).replace(" ", "");
    }

    /**
     * Sets a private static field by reflection; a boxed value such as the int for payResultCode
     * is unboxed by Field.set.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
