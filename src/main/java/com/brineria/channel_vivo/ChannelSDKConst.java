/*
 * Compile-time settings that the vivo channel class returns for sandbox mode, channel name and
 * version.
 */
package com.brineria.channel_vivo;

public class ChannelSDKConst {

    /**
     * 强制使用测试环境
     */
    public static final boolean ForceTest = false;

    /** SDK版本号 */
    public static final String ChannelVersion = "4.6.0.1";

    /**
     * 渠道代号
     */
    public static final String ChannelName = "vivo";
}
