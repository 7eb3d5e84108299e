package com.brineria.gameworks_adsdk.gwadsdkcore;

/**
 * Banner callbacks; each names the plug-in except onBannerError, which carries only a message.
 */
public interface IGameworksADBannerListener {

    void onBannerLoaded(String pluginName);

    void onBannerShow(String pluginName);

    void onBannerClose(String pluginName);

    void onBannerError(String message);
}
