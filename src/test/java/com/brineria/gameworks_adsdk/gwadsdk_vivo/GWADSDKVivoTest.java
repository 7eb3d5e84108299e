/*
 * Drives the vivo ad plug-in under Robolectric: each test sets plug-in settings, builds
 * GWADSDK_vivo with one Recorder as every listener, then preloads, shows and hides ads. The SDK
 * posts load answers to the main looper, so load events appear only after idling, while
 * interstitial and video shows report synchronously. Events collect in one list in arrival order,
 * so tests compare whole sequences.
 */
package com.brineria.gameworks_adsdk.gwadsdk_vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ad jobs, run as the host runs them, down to the vivo ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GWADSDKVivoTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private GWADSDK_vivo ads;

    /**
     * One object serves all four listener roles; each callback adds one fixed word, and only
     * showFailed keeps its message.
     */
    private class Recorder implements IGameworksADPreloadListener, IGameworksADShowListener,
            IGameworksADRewardListener, IGameworksADBannerListener {
        public void onPreloadSuccess(String p) { events.add("preloadSuccess"); }
        public void onPreloadFailed(String p, String m) { events.add("preloadFailed"); }
        public void onInstADLoaded(String p) { events.add("instLoaded"); }
        public void onVideoADLoaded(String p) { events.add("videoLoaded"); }
        public void onShowSuccess(String p) { events.add("showSuccess"); }
        public void onShowFailed(String p, String m) { events.add("showFailed " + m); }
        public void onADClick(String p) { events.add("click"); }
        public void onADComplete(String p) { events.add("complete"); }
        public void onADClose(String p) { events.add("close"); }
        public void onADRewardSuccess(String p) { events.add("reward"); }
        public void onBannerLoaded(String p) { events.add("bannerLoaded"); }
        public void onBannerShow(String p) { events.add("bannerShow"); }
        public void onBannerClose(String p) { events.add("bannerClose"); }
        public void onBannerError(String m) { events.add("bannerError"); }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Settings go in as key, value pairs over defaults holding an app id and all three scene ids,
     * and an odd count throws; they are stored under "vivo" before initComponents runs.
     */
    private void start(String... settings) {
        Map<String, String> values = new HashMap<>();
        values.put("appid", "media-1");
        values.put("inst_scene_id", "inst-1");
        values.put("video_scene_id", "video-1");
        values.put("banner_scene_id", "banner-1");
        for (int i = 0; i < settings.length; i += 2) {
            values.put(settings[i], settings[i + 1]);
        }
        BaseGameworksAdTemplate.setPluginSettings("vivo", values);
        ads = new GWADSDK_vivo();
        ads.setAdListener(recorder);
        ads.setAdRewardListener(recorder);
        ads.setBannerListener(recorder);
        ads.initComponents(activity);
    }

    // Init and ad facts
    @Test
    public void initReadsTheSettingsAndInitialisesTheSdk() {
        start("banner_priority", "5");
        assertTrue(VivoAdManager.getInstance().isInitialized(activity));
        // inst keeps its default of 10, the override gives banner 5, and native has 0.
        assertEquals(10, ads.getPriority("inst"));
        assertEquals(5, ads.getPriority("banner"));
        assertEquals(0, ads.getPriority("native"));
        // Banner counts as available straight after init, whereas inst and video need a successful
        // load first.
        assertTrue(ads.isBannerAdAvaliable());
        assertFalse(ads.isInstAdAvaliable());
        assertFalse(ads.isVideoAdAvaliable());
        assertEquals("vivo", ads.getPluginName());
        assertEquals("5.8.9.1", ads.getVersionCode());
    }

    @Test
    public void noInitWithoutAnEnabledTypeOrAnAppid() {
        // These priorities leave the SDK uninitialised, as does the empty appid below.
        start("inst_priority", "1", "video_priority", "0", "banner_priority", "1");
        // The check compares against this test's Application, so an init from another test cannot
        // leak in.
        assertFalse(VivoAdManager.getInstance().isInitialized(activity));
        start("appid", "");
        assertFalse(VivoAdManager.getInstance().isInitialized(activity));
        ads.preloadAd(activity, recorder);
        idle();
        // With no init, preload queues no load at all, so nothing is reported even after idling.
        assertTrue(events.isEmpty());
    }

    // Preload
    @Test
    public void preloadLoadsInterstitialVideoAndBanner() {
        start();
        ads.preloadAd(activity, recorder);
        FrameLayout banner = bannerContainer();
        // The banner container is attached at once but hidden until its ad arrives.
        assertEquals(View.GONE, banner.getVisibility());
        idle();
        // Inst loads first, then video, each with preloadSuccess before its own loaded event; the
        // banner reports load, then show.
        assertEquals(List.of("preloadSuccess", "instLoaded", "preloadSuccess", "videoLoaded", "bannerLoaded", "bannerShow"), events);
        assertTrue(ads.isInstAdAvaliable());
        assertTrue(ads.isVideoAdAvaliable());
        // The SDK's banner view ends up as the container's only child.
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void failedLoadsRetryEvery75SecondsSixTimesAtMost() {
        // Only video stays enabled, so each round yields a single failure.
        start("appid", " ", "inst_priority", "0", "banner_priority", "0"); // the SDK refuses a blank media id
        ads.preloadAd(activity, recorder);
        idle();
        assertEquals(List.of("preloadFailed"), events);
        // At 74 seconds no retry has run; the 75th second brings the second failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(74));
        assertEquals(1, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75 * 10));
        // Ten more periods still stop at six failures in all, the first one included.
        assertEquals(Collections.nCopies(6, "preloadFailed"), events);
    }

    // Interstitial
    @Test
    public void interstitialShowsClosesAndReloads() {
        start();
        ads.preloadAd(activity, recorder);
        idle();
        events.clear();
        ads.showAd(activity, "inst");
        // Interstitial show reports success, completion and close in one synchronous call,
        // consuming the ad.
        assertEquals(List.of("showSuccess", "complete", "close"), events);
        assertFalse(ads.isInstAdAvaliable());
        // A reload follows the close and lands within 10 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ads.isInstAdAvaliable());
    }

    @Test
    public void showBeforeReadyFails() {
        // An empty inst scene id makes the SDK fail that position, so inst is never ready.
        start("inst_scene_id", "");
        // Video shown before any preload; its events are cleared below, so only the later inst
        // show is checked.
        ads.showAd(activity, "video");
        ads.preloadAd(activity, recorder);
        idle();
        events.clear();
        ads.showAd(activity, "inst");
        assertEquals(List.of("showFailed vivo inst ad not ready"), events);
    }

    // Rewarded video
    @Test
    public void rewardedVideoRewardsThenClosesAndCompletes() {
        start();
        ads.preloadAd(activity, recorder);
        idle();
        events.clear();
        ads.showAd(activity, "video");
        assertEquals(List.of("reward", "close", "complete"), events);
        // Showing consumes the video until the next load.
        assertFalse(ads.isVideoAdAvaliable());
    }

    @Test
    public void videoClosedWithoutRewardClosesOrFails() throws Exception {
        start();
        ads.preloadAd(activity, recorder);
        idle();
        events.clear();
        // Reads the SDK listener the plug-in gave its video ad, from the private mVivoVideoAd
        // field, to drive callbacks by hand.
        UnifiedVivoRewardVideoAdListener player = (UnifiedVivoRewardVideoAdListener) field(field(ads, "mVivoVideoAd"), "listener");
        player.onAdShow();
        player.onAdClose(); // the player closed it early
        player.onAdClose(); // closed before it played
        // A close after a show reports close and complete without a reward; a close with no show
        // since then reports showFailed.
        assertEquals(List.of("close", "complete", "showFailed not complete"), events);
    }

    // Banner
    @Test
    public void bannerShowsOverTheContentHidesAndReloads() {
        start();
        // Set before showBanner, which places the container at that edge.
        ads.setBannerLayoutGravity(Gravity.TOP);
        ads.showBanner(activity);
        FrameLayout banner = bannerContainer();
        // showBanner makes the container visible at once, horizontally centred at the chosen edge.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        idle();
        assertEquals(List.of("bannerLoaded", "bannerShow"), events);

        ads.hideBanner(activity);
        // Hiding detaches the container from the content view and removes the ad view from it.
        assertNull(banner.getParent());
        assertEquals(0, banner.getChildCount());

        ads.setBannerLayoutGravity(Gravity.LEFT); // only TOP and BOTTOM: falls back to BOTTOM
        ads.reloadBanner(activity);
        // reloadBanner adds a fresh container, hidden again until its ad loads.
        FrameLayout reloaded = bannerContainer();
        assertEquals(View.GONE, reloaded.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) reloaded.getLayoutParams()).gravity);
    }

    /**
     * Assumes the banner container is the content view's last child.
     */
    private FrameLayout bannerContainer() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Runs tasks due now only; retries and reloads further ahead need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a private field declared on the object's own class, not a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
