/*
 * The contract between host and ad plug-in. The host registers listeners, calls initComponents,
 * preloads, shows ads by type string or through the banner calls, and forwards activity lifecycle
 * events. The example host follows that order: listeners, initComponents, preloadAd, showAd, then
 * banner show and hide.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

/**
 * An ad plugin as the host drives it.
 */
public interface IGameworksADTemplate {

    void setAdEventTrackListener(IGameworksAdEventTrackListener listener);

    void initComponents(Activity activity);

    boolean isInstAdAvaliable();

    boolean isVideoAdAvaliable();

    boolean isBannerAdAvaliable();

    /**
     * adType is the same string showAd takes; the example host uses "inst" and "video".
     */
    int getPriority(String adType);

    void enableTestMode();

    void preloadAd(Activity activity, IGameworksADPreloadListener listener);

    void reloadAd(Activity activity);

    void showAd(Activity activity, String adType);

    void setBannerLayoutGravity(int gravity);

    void showBanner(Activity activity);

    void hideBanner(Activity activity);

    void reloadBanner(Activity activity);

    void showInstAd(Activity activity);

    void showVideoAd(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void setBannerListener(IGameworksADBannerListener listener);

    void setAdListener(IGameworksADShowListener listener);

    void setAdRewardListener(IGameworksADRewardListener listener);

    String getPluginName();

    String getVersionCode();
}
