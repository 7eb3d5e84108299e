/*
 * Plays the game's side against the vivo channel and ad plug-ins under Robolectric, printing each
 * callback with a "[host]" prefix. One test walks a fixed order: sign-in, the price table, two
 * purchases, restore and missing orders, the back-key exit dialog, then ad settings, preload, an
 * interstitial, a video and the banner. Work posted to the main looper runs only when idle()
 * drains it. Each idle() call is therefore where the answers to the preceding calls get printed.
 * AdPrinter implements all four ad listener interfaces, so one object receives every ad event.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.brineria.channel_vivo.ChannelSDK_vivo;
import com.brineria.gameworks_adsdk.gwadsdk_vivo.GWADSDK_vivo;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.ILoginCallback;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Plays the game's part: loads the vivo channel and ad plug-ins under Robolectric and prints what they answer. */
@RunWith(RobolectricTestRunner.class)
public class VivoHostExample {

    @Test
    public void playTheGamesPart() {
        // Build.MANUFACTURER reads "vivo" for the rest of the test, and it is set before the
        // activity and any plug-in object exist.
        ShadowBuild.setManufacturer("vivo");
        // setup() takes the activity through create, start and resume, so it can host the exit
        // dialog and banner views later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ChannelSDK_vivo channel = new ChannelSDK_vivo();
        // The channel gets the activity through a ChannelStoreManager, and its payment controller
        // is fetched only after Initalize.
        channel.Initalize(new ChannelStoreManager(activity));
        BasePaymentController payment = channel.getPaymentController();
        // Every callback only prints. OnRequestPurchaseCallback's amount is labelled fen because
        // orders carry their amount in fen, so "600" would read as 6 yuan.
        payment.Initalize(new IPaymentCallback() {
            public void OnPriceGetCallback(String table) { print("price table " + table); }
            public void OnProcessPurchaseCallback(String id, String result, String order) { print("purchase " + id + " -> " + result + " order " + order); }
            public void OnRequestPurchaseCallback(String no, String id, String amount, String ch) { print("purchase requested " + id + " " + amount + " fen, order " + no + " via " + ch); }
            public void OnRestoreCallback(String json) { print("restore " + json); }
            public void OnMissingOrderCallback(String[] ids, String[] orders) { print("missing orders " + Arrays.toString(ids) + " " + Arrays.toString(orders)); }
        });

        // Gives the vivo SDK an account before channel.login asks for one.
        VivoUnionSDK.signInWith("player", "open-1", "token-1");
        channel.login(new ILoginCallback() {
            public void onComplete(String json) { print("signed in " + json); }
            public void onFailed(String error) { print("sign-in failed " + error); }
        });
        // Drains the main looper so the login answer prints before any payment call starts.
        idle();
        payment.GetPriceTable();
        // Empty event and attribute strings; true is passed as pIsRealPurchase.
        payment.PurchaseItem("gems_60", "", "", true);
        idle();
        // Comes after an idle() so the first purchase's callbacks print before this one's.
        payment.PurchaseItem("gems_300", "", "", true);
        idle();
        payment.RestorePurchase();
        // Restore and missing orders are both queued before a single idle(), so their answers
        // print together.
        payment.RequestMissingOrders();
        idle();

        // The back key is sent with a null KeyEvent, and the dialog is then read as the latest one
        // Robolectric saw shown.
        channel.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        print("exit dialog: " + shadowOf(exit).getMessage());
        // Clicking the positive button confirms the quit. After idle(), ShadowProcess.wasKilled
        // tells whether Process.killProcess was called for this pid.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        print("quit confirmed, process killed: " + ShadowProcess.wasKilled(Process.myPid()));

        Map<String, String> adSettings = new HashMap<>();
        adSettings.put("appid", "media-1");
        adSettings.put("inst_scene_id", "inst-1");
        adSettings.put("video_scene_id", "video-1");
        adSettings.put("banner_scene_id", "banner-1");
        // Stored under the plugin name "vivo", which is the name the plug-in's settings are looked
        // up by. The map is copied on set, so later edits to adSettings do not reach the plug-in.
        BaseGameworksAdTemplate.setPluginSettings("vivo", adSettings);
        GWADSDK_vivo ads = new GWADSDK_vivo();
        AdPrinter printer = new AdPrinter();
        // The same printer is registered as show, reward and banner listener, and at preloadAd
        // also as preload listener.
        ads.setAdListener(printer);
        ads.setAdRewardListener(printer);
        ads.setBannerListener(printer);
        // initComponents runs before preloadAd, in the order IGameworksADTemplate's host drives
        // it.
        ads.initComponents(activity);
        ads.preloadAd(activity, printer);
        idle();
        // Ad types are passed as the strings "inst" and "video".
        ads.showAd(activity, "inst");
        ads.showAd(activity, "video");
        ads.hideBanner(activity); // the preloaded banner shows itself once loaded: hide it, then show one anew
        ads.showBanner(activity);
        idle();
        ads.hideBanner(activity);
        print("banner hidden");
    }

    private static class AdPrinter implements IGameworksADPreloadListener, IGameworksADShowListener,
            IGameworksADRewardListener, IGameworksADBannerListener {
        public void onPreloadSuccess(String p) { print("ad preload success " + p); }
        public void onPreloadFailed(String p, String m) { print("ad preload failed " + p + ": " + m); }
        public void onInstADLoaded(String p) { print("interstitial loaded " + p); }
        public void onVideoADLoaded(String p) { print("rewarded video loaded " + p); }
        public void onShowSuccess(String p) { print("ad shown " + p); }
        public void onShowFailed(String p, String m) { print("ad show failed " + p + ": " + m); }
        public void onADClick(String p) { print("ad clicked " + p); }
        public void onADComplete(String p) { print("ad complete " + p); }
        public void onADClose(String p) { print("ad closed " + p); }
        public void onADRewardSuccess(String p) { print("reward granted " + p); }
        public void onBannerLoaded(String p) { print("banner loaded " + p); }
        public void onBannerShow(String p) { print("banner shown " + p); }
        public void onBannerClose(String p) { print("banner closed " + p); }
        public void onBannerError(String m) { print("banner error " + m); }
    }

    /**
     * Runs every task queued on the main looper until the queue is empty, including tasks those
     * tasks post.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The "[host]" prefix separates these lines from the plug-ins' own output.
     */
    private static void print(String line) {
        System.out.println("[host] " + line);
    }
}
