/*
 * A static registry of ad settings per plug-in, shared by every subclass and instance. The host
 * stores a map under a plug-in name, and subclasses read one key at a time through the protected
 * getters. A missing plug-in or key reads as "", and the priorities fall back to the caller's
 * default when empty. Settings must be set before a plug-in reads them, and a later set replaces
 * the whole map.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad settings of each ad plugin, handed in by the host, read by the plugins.
 * Keys: appid, inst_scene_id, video_scene_id, banner_scene_id, inst_priority, video_priority,
 * banner_priority.
 */
public abstract class BaseGameworksAdTemplate {

    /**
     * Keyed by plug-in name; each value is this class's own copy of the host's map.
     */
    private static final Map<String, Map<String, String>> pluginSettings = new HashMap<>();

    /** Sets the settings of the plugin named pluginName, replacing any it had. */
    public static void setPluginSettings(String pluginName, Map<String, String> settings) {
        // Copying keeps the caller's later edits out, and a null settings map throws
        // NullPointerException here.
        pluginSettings.put(pluginName, new HashMap<>(settings));
    }

    protected String getAppid(String pluginName) {
        return getSetting(pluginName, "appid");
    }

    protected String getInstSceneID(String pluginName) {
        return getSetting(pluginName, "inst_scene_id");
    }

    protected String getVideoSceneID(String pluginName) {
        return getSetting(pluginName, "video_scene_id");
    }

    protected String getBannerSceneID(String pluginName) {
        return getSetting(pluginName, "banner_scene_id");
    }

    protected int getInstAdPriority(String pluginName, int defaultPriority) {
        return getPriority(pluginName, "inst_priority", defaultPriority);
    }

    protected int getVideoAdPriority(String pluginName, int defaultPriority) {
        return getPriority(pluginName, "video_priority", defaultPriority);
    }

    protected int getBannerAdPriority(String pluginName, int defaultPriority) {
        return getPriority(pluginName, "banner_priority", defaultPriority);
    }

    private static String getSetting(String pluginName, String key) {
        Map<String, String> settings = pluginSettings.get(pluginName);
        String value = settings == null ? null : settings.get(key);
        // Returns "" rather than null, so callers can test the result with isEmpty.
        return value == null ? "" : value;
    }

    private static int getPriority(String pluginName, String key, int defaultPriority) {
        String value = getSetting(pluginName, key);
        // For example " 5 " gives 5 and an unset key gives defaultPriority. A whitespace-only
        // value passes isEmpty, trims to "" and, like "abc", throws NumberFormatException to the
        // caller.
        return TextUtils.isEmpty(value) ? defaultPriority : Integer.parseInt(value.trim());
    }
}
