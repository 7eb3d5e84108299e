/*
 * Serves interstitial, rewarded video and banner ads through the vivo ad SDK behind the shared
 * Gameworks ad template. initComponents must run first: it keeps the activity, starts the SDK and
 * sets the flag that preloading, showing and banner calls check before acting. preloadAd requests
 * all three slots on the UI thread. SDK callbacks then set the per-type availability flags, notify
 * the preload, show, reward and banner listeners, and schedule fresh loads after closes and
 * failures. A type is requested only when its configured priority is above 1 and its scene ID is
 * non-empty.
 */
package com.brineria.gameworks_adsdk.gwadsdk_vivo;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBannerManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import java.util.Locale;

public class GWADSDK_vivo extends BaseGameworksAdTemplate implements IGameworksADTemplate {

    public static final String ADSRV_MARK = "vivo";
    public static final String ADSRV_VERSION = "5.8.9.1";

    private UnifiedVivoRewardVideoAd mVivoVideoAd;
    private UnifiedVivoInterstitialAd mVivoInterstitialAd;
    private UnifiedVivoBannerAd mVivoBanner;
    private Activity currentActivity;
    private FrameLayout mBannerContainer;

    /**
     * Set when a banner reports ready and cleared on banner failure or hideBanner; showBanner
     * reuses the existing banner only while this is true.
     */
    private boolean bannerAdAvaliable = false;
    private boolean instAdAvaliable = false;
    private boolean videoAdAvaliable = false;
    /**
     * Set at the end of initComponents once the SDK init call has been issued, without waiting for
     * its callback, so later calls may reach the SDK before its init has finished.
     */
    private boolean isInitialized = false;
    /**
     * Retry budget for failed loads, shared by the interstitial and video slots, so failures on
     * either spend it. A successful load or a close resets it to 6.
     */
    private int retryTimes = 6;
    /**
     * Only Gravity.TOP or Gravity.BOTTOM are stored here; read when the next banner container is
     * built.
     */
    private int bannerLayoutGravity = Gravity.BOTTOM;
    /**
     * Set by the banner's show callback and cleared on banner failure or hide; while true,
     * showBanner does nothing.
     */
    private boolean isBannerShowing = false;

    // 展示结果监听接口
    private IGameworksADShowListener showListener;
    // 预加载监听接口
    private IGameworksADPreloadListener preloadListener;
    // 激励视频发放接口
    private IGameworksADRewardListener rewardListener;
    // 横幅广告监听接口
    private IGameworksADBannerListener bannerListener;

    private boolean isTestMode = false;

    @Override
    public void setAdEventTrackListener(IGameworksAdEventTrackListener listener) {

    }

    /**
     * Per-playback state of the rewarded video. onAdShow clears the reward flag and sets
     * startPlay; onRewardVerify and onAdClose read both so close and complete are reported once
     * per play.
     */
    private boolean isRewardSendToPlayer;
    private boolean startPlay;

    @Override
    public void initComponents(Activity activity) {

        currentActivity = activity;

        final String appid = getAppid(this.getPluginName());
        GLog.Log(String.format("GWADSDK_vivo::initComponents: Init vivo using appid:%s", appid));

        if (getPriority("inst") <= 1 && getPriority("banner") <= 1 && getPriority("video") <= 1) {
            return;
        }

        if (TextUtils.isEmpty(appid)) {
            return;
        }

        // The window flag is set on the UI thread because window changes must happen there, while
        // the rest of init runs on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        });

        VAdConfig adConfig = new VAdConfig.Builder()
                .setMediaId(appid)
                .setDebug(isTestMode)
                .setCustomController(new VCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return true;
                    }
                })
                .build();
        // The SDK is started on the application context; success and failure are only logged, and
        // no state here depends on the outcome.
        VivoAdManager.getInstance().init(activity.getApplication(), adConfig, new VInitCallback() {
            @Override
            public void suceess() {
                GLog.Log("[SDKInit]VivoAdManager Init Done!!! ");
            }

            @Override
            public void failed(VivoAdError vivoAdError) {
                GLog.LogError("[SDKInit]failed: " + vivoAdError.toString());
            }
        });
        isInitialized = true;
    }


    /**
     * Ready only after a load for the current interstitial object reported onAdReady and before it
     * was closed or failed.
     */
    @Override
    public boolean isInstAdAvaliable() {
        if (mVivoInterstitialAd == null) {
            return false;
        }

        return this.instAdAvaliable;
    }

    @Override
    public boolean isVideoAdAvaliable() {

        if (mVivoVideoAd == null) {
            return false;
        }

        return this.videoAdAvaliable;
    }

    /**
     * Depends only on configuration, priority above 1 and a non-empty banner scene ID, not on
     * whether a banner has actually loaded.
     */
    @Override
    public boolean isBannerAdAvaliable() {
        return getPriority("banner") > 1
                && !TextUtils.isEmpty(getBannerSceneID(getPluginName()));
    }

    /**
     * Maps "inst", "video" and "banner" to their configured priority, with 10 as the second
     * argument to each lookup; any other type gives 0, which every check here treats as disabled
     * because only values above 1 enable a type.
     */
    @Override
    public int getPriority(String adType) {
        if (adType.equals("inst"))
            return getInstAdPriority(getPluginName(), 10);
        else if (adType.equals("video"))
            return getVideoAdPriority(getPluginName(), 10);
        else if (adType.equals("banner"))
            return getBannerAdPriority(getPluginName(), 10);

        return 0;
    }

    @Override
    public void enableTestMode() {
        isTestMode = true;
    }

    @Override
    public void preloadAd(final Activity activity, final IGameworksADPreloadListener listener) {

        if (getPriority("inst") <= 1 && getPriority("video") <= 1 && getPriority("banner") <= 1) {
            return;
        }

        this.preloadListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preload_internal(activity, preloadListener);
            }
        });
    }

    /**
     * Requests the three slots in turn. The banner is built hidden (false), so a later showBanner
     * reveals it.
     */
    private void preload_internal(final Activity activity, final IGameworksADPreloadListener listener) {

        if (!isInitialized) {
            return;
        }

        GLog.LogWarning("GWADSDK_vivo::preloadAd");

        loadInstSlot();
        loadVideoSlot();
        loadBannerAdSlot(false);
    }

    /**
     * Each call replaces mVivoInterstitialAd with a new ad object and requests it; the reload
     * callbacks below call back in here.
     */
    private void loadInstSlot() {
        GLog.LogWarning("GWADSDK_vivo inst slot requesting");

        String sceneID = getInstSceneID(getPluginName());
        if (TextUtils.isEmpty(sceneID) || getPriority("inst") <= 1) {
            return;
        }
        AdParams adParams = new AdParams.Builder(sceneID).build();

        mVivoInterstitialAd = new UnifiedVivoInterstitialAd(currentActivity, adParams, new UnifiedVivoInterstitialAdListener() {
            @Override
            public void onAdReady() {
                // A successful load resets the shared retry budget and reports both a generic
                // preload success and an interstitial-specific load to the preload listener.
                instAdAvaliable = true;
                retryTimes = 6;
                preloadListener.onPreloadSuccess(ADSRV_MARK);
                preloadListener.onInstADLoaded(ADSRV_MARK);
            }

            @Override
            public void onAdShow() {
                if (showListener != null) {
                    showListener.onShowSuccess(ADSRV_MARK);
                }
            }

            @Override
            public void onAdClick() {
                if (showListener != null) {
                    showListener.onADClick(ADSRV_MARK);
                }
            }

            @Override
            public void onAdClose() {
                // Complete is reported before close for interstitials, and a new interstitial is
                // requested 10 seconds after the close so one is ready for the next show.
                retryTimes = 6;

                if (showListener != null) {
                    showListener.onADComplete(ADSRV_MARK);
                    showListener.onADClose(ADSRV_MARK);
                }

                instAdAvaliable = false;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInstSlot();
                    }
                }, 10000);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                instAdAvaliable = false;

                GLog.LogError(String.format(Locale.getDefault(), "GWADSDK_vivo on inst load error: %s", vivoAdError.getMsg()));
                // Retries after 75 seconds while budget remains. Starting from 6, consecutive
                // failures count it down 5, 4, 3, 2, 1 with a retry each time; the sixth failure
                // brings it to 0 and stops retrying. The clamp keeps it from going below 0.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryTimes--;
                        if (retryTimes > 0) {
                            loadInstSlot();
                        }

                        if (retryTimes <= 0) {
                            retryTimes = 0;
                        }
                    }
                }, 75000);
            }
        });

        mVivoInterstitialAd.loadAd();

    }

    /**
     * Builds and requests a new rewarded video object each call, replacing mVivoVideoAd.
     */
    private void loadVideoSlot() {
        GLog.LogWarning("GWADSDK_vivo reward video slot requesting");

        String sceneID = getVideoSceneID(getPluginName());
        if (TextUtils.isEmpty(sceneID) || getPriority("video") <= 1) {
            return;
        }

        AdParams.Builder adParamsBuilder = new AdParams.Builder(sceneID);

        mVivoVideoAd = new UnifiedVivoRewardVideoAd(currentActivity, adParamsBuilder.build(), new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                GLog.LogWarning("GWADSDK_vivo onvideo loaded");
                videoAdAvaliable = true;
                retryTimes = 6;
                preloadListener.onPreloadSuccess(ADSRV_MARK);
                preloadListener.onVideoADLoaded(ADSRV_MARK);
            }

            @Override
            public void onAdShow() {
                // Marks the start of a playback with no reward granted yet, so the close handler
                // can tell a finished view from an aborted one.
                isRewardSendToPlayer = false;
                startPlay = true;

            }

            @Override
            public void onAdClose() {
                videoAdAvaliable = false;
                retryTimes = 6;

                // The next video is requested 75 seconds after every close, whether or not a
                // reward was granted.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadVideoSlot();
                    }
                }, 75000);

                // When the reward was verified, close and complete were already reported by
                // onRewardVerify, so returning here avoids reporting them twice.
                if (isRewardSendToPlayer) {
                    return;
                }

                // Closed without a reward: if playback had started, close and then complete are
                // reported; if onAdShow never fired, the show is reported as failed. Unlike the
                // interstitial, these use getPluginName() as the source, which returns the same
                // mark.
                if (startPlay) {
                    if (showListener != null) {
                        showListener.onADClose(getPluginName());
                    }

                    if (showListener != null) {
                        showListener.onADComplete(getPluginName());
                    }

                    startPlay = false;
                } else {
                    if (showListener != null) {
                        showListener.onShowFailed(getPluginName(), "not complete");
                    }
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                videoAdAvaliable = false;
                GLog.LogError(String.format("GWADSDK_vivo onvideo load error:%s", vivoAdError.getMsg()));
                // Unlike the interstitial slot, a video load failure is also passed to the preload
                // listener before the delayed retry.
                preloadListener.onPreloadFailed(ADSRV_MARK, vivoAdError.getMsg());

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryTimes--;
                        if (retryTimes > 0) {
                            loadVideoSlot();
                        }
                    }
                }, 75000);
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onRewardVerify() {
                // 发放奖励
                isRewardSendToPlayer = true;
                if (rewardListener != null) {
                    rewardListener.onADRewardSuccess(getPluginName());
                }

                if (startPlay) {
                    if (showListener != null) {
                        showListener.onADClose(getPluginName());
                    }

                    if (showListener != null) {
                        showListener.onADComplete(getPluginName());
                    }

                    startPlay = false;
                }
            }
        });

        mVivoVideoAd.loadAd();
    }

    /**
     * With shouldAutoConsumeAdOnFinish false the new container starts hidden (preload and
     * reloadBanner); with true it is shown and raised at once (showBanner on a missing or unloaded
     * banner).
     */
    private void loadBannerAdSlot(final boolean shouldAutoConsumeAdOnFinish) {

        if (!isInitialized) {
            return;
        }

        final String bannerSceneID = getBannerSceneID(getPluginName());
        if (TextUtils.isEmpty(bannerSceneID) || getPriority("banner") <= 1) {
            return;
        }

        // Banner views are built on the UI thread. The previous banner is destroyed and its
        // container emptied and removed before a new one is made.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The previous banner is destroyed and its container removed from the root before
                // the field is overwritten, so at most one container from this class stays
                // attached.
                if (mBannerContainer != null) {
                    if (mVivoBanner != null) {
                        mVivoBanner.destroy();
                    }

                    mBannerContainer.removeAllViews();
                    GWADBannerManager.GetInstance().removeViewFromRoot(currentActivity, mBannerContainer);
                }

                // Any stored gravity other than TOP falls back to BOTTOM; the result is combined
                // with horizontal centring.
                int bannerGravity = Gravity.BOTTOM;

                if (bannerLayoutGravity == Gravity.TOP) {
                    bannerGravity = Gravity.TOP;
                }

                // Example: a 1080x1920 portrait screen gives a 1080x180 banner; a 1920x1080
                // landscape screen gives height (int)(100/1136*1920) = 169 and width 169*6 = 1014.
                DisplayMetrics dm = currentActivity.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;

                int bannerWidth;
                int bannerHeight;

                // banner keeps a 600:100 aspect ratio
                if (screenWidth <= screenHeight) {
                    bannerWidth = screenWidth;
                    bannerHeight = (int) (bannerWidth * (float) 100 / 600);
                } else {
                    bannerHeight = (int) ((float) 100 / 1136 * screenWidth);
                    bannerWidth = (int) (bannerHeight * (float) 600 / 100);
                }

                mBannerContainer = new FrameLayout(currentActivity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
                params.gravity = bannerGravity | Gravity.CENTER_HORIZONTAL;
                GWADBannerManager.GetInstance().addViewToRoot(currentActivity, mBannerContainer, params);

                AdParams.Builder adParamsBuilder = new AdParams.Builder(bannerSceneID);
                // The SDK is asked to refresh the banner content every 30 seconds.
                adParamsBuilder.setRefreshIntervalSeconds(30);
                mVivoBanner = new UnifiedVivoBannerAd(currentActivity, adParamsBuilder.build(), new UnifiedVivoBannerAdListener() {
                    @Override
                    public void onAdReady(View view) {
                        // The ready view is added to whatever container is current and the
                        // container is made visible, whichever visibility it was built with.
                        bannerAdAvaliable = true;

                        if (view != null) {
                            if (mBannerContainer != null) {
                                mBannerContainer.setVisibility(View.VISIBLE);
                                mBannerContainer.addView(view);
                            }
                        }

                        if (bannerListener != null) {
                            bannerListener.onBannerLoaded(ADSRV_MARK);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        isBannerShowing = true;

                        if (bannerListener != null) {
                            bannerListener.onBannerShow(ADSRV_MARK);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (bannerListener != null) {
                            bannerListener.onBannerClose(ADSRV_MARK);
                        }
                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        // A failure clears both banner flags, so the next showBanner builds a new
                        // banner instead of reusing this one.
                        isBannerShowing = false;

                        bannerAdAvaliable = false;
                        if (bannerListener != null) {
                            bannerListener.onBannerError(vivoAdError.getMsg());
                        }

                        GLog.LogError(vivoAdError.getMsg());
                    }
                });

                // Runs right after the request is issued, so it sets the starting visibility
                // before onAdReady fires.
                if (!shouldAutoConsumeAdOnFinish) {
                    mBannerContainer.setVisibility(View.GONE);
                } else {
                    mBannerContainer.setVisibility(View.VISIBLE);
                    mBannerContainer.bringToFront();
                }
            }
        });
    }

    @Override
    public void reloadAd(Activity activity) {

        if (!isInitialized) {
            return;
        }
    }

    @Override
    public void showAd(Activity activity, String adType) {
        if (currentActivity == null || !isInitialized) {
            return;
        }

        if (adType.equals("inst")) {
            showInstAd(activity);
        } else if (adType.equals("video")) {
            showVideoAd(activity);
        }
    }

    /**
     * Values other than TOP or BOTTOM are replaced by BOTTOM; the new value applies when the next
     * banner container is built.
     */
    @Override
    public void setBannerLayoutGravity(int gravity) {

        if (gravity != Gravity.BOTTOM && gravity != Gravity.TOP) {
            bannerLayoutGravity = Gravity.BOTTOM;
        } else {
            bannerLayoutGravity = gravity;
        }
    }

    @Override
    public void showBanner(Activity activity) {
        if (currentActivity == null || !isInitialized) {
            return;
        }

        if (isBannerShowing) {
            return;
        }

        if (mBannerContainer == null || mVivoBanner == null || !bannerAdAvaliable) {
            loadBannerAdSlot(true);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The existing container's layout gravity was fixed when it was built; only
                    // foreground gravity follows the current setting here.
                    mBannerContainer.setForegroundGravity(bannerLayoutGravity);
                    mBannerContainer.setVisibility(View.VISIBLE);
                    mBannerContainer.bringToFront();
                }
            });
        }
    }

    @Override
    public void hideBanner(Activity activity) {
        if (currentActivity == null || !isInitialized) {
            return;
        }

        // Hiding tears the banner down completely: both flags are cleared, the ad is destroyed and
        // the container is detached and nulled, so the next showBanner has to load a new banner.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBannerShowing = false;
                bannerAdAvaliable = false;
                if (mVivoBanner != null) {
                    mVivoBanner.destroy();
                }

                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                }

                if (mBannerContainer != null) {
                    GWADBannerManager.GetInstance().removeViewFromRoot(activity, mBannerContainer);
                    mBannerContainer = null;
                }
            }
        });
    }

    @Override
    public void reloadBanner(Activity activity) {
        if (currentActivity == null || !isInitialized) {
            return;
        }

        loadBannerAdSlot(false);
    }

    @Override
    public void showInstAd(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVivoInterstitialAd != null && instAdAvaliable) {
                    mVivoInterstitialAd.showAd();
                } else if (showListener != null) {
                    showListener.onShowFailed(ADSRV_MARK, "vivo inst ad not ready");
                }
            }
        });
    }

    @Override
    public void showVideoAd(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVivoVideoAd != null && videoAdAvaliable) {
                    mVivoVideoAd.showAd(activity);
                } else if (showListener != null) {
                    showListener.onShowFailed(ADSRV_MARK, "vivo video ad not ready");
                }
            }
        });
    }

    @Override
    public void onActivityStart(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityStop(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void setBannerListener(IGameworksADBannerListener listener) {
        this.bannerListener = listener;
    }

    @Override
    public void setAdListener(IGameworksADShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public void setAdRewardListener(IGameworksADRewardListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public String getPluginName() {
        return ADSRV_MARK;
    }

    @Override
    public String getVersionCode() {
        return ADSRV_VERSION;
    }
}
