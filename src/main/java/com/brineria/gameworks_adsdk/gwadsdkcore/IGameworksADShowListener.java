package com.brineria.gameworks_adsdk.gwadsdkcore;

/**
 * Callbacks for a shown ad: show success or failure with a message, click, completion and close,
 * each naming the plug-in.
 */
public interface IGameworksADShowListener {

    void onShowSuccess(String pluginName);

    void onShowFailed(String pluginName, String message);

    void onADClick(String pluginName);

    void onADComplete(String pluginName);

    void onADClose(String pluginName);
}
