package com.brineria.gameworks_adsdk.gwadsdkcore;

/**
 * Preload callbacks: overall success, or failure with a message, plus separate interstitial and
 * video readiness per plug-in.
 */
public interface IGameworksADPreloadListener {

    void onPreloadSuccess(String pluginName);

    void onPreloadFailed(String pluginName, String message);

    void onInstADLoaded(String pluginName);

    void onVideoADLoaded(String pluginName);
}
