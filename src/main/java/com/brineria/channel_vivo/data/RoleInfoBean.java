/*
 * Immutable holder of a role's level, VIP level, profession id and name, uid, nickname and server
 * id, all strings set once by the constructor.
 */
package com.brineria.channel_vivo.data;

/**
 * The player's role that an order is made for.
 */
public class RoleInfoBean {
    private final String level;
    private final String vipLevel;
    private final String professionId;
    private final String professionName;
    private final String uid;
    private final String nickName;
    private final String serverId;

    /**
     * Argument order matters because every parameter is a String: level, VIP level, profession id,
     * profession name, uid, nickname, server id.
     */
    public RoleInfoBean(String level, String vipLevel, String professionId, String professionName, String uid,
                        String nickName, String serverId) {
        this.level = level;
        this.vipLevel = vipLevel;
        this.professionId = professionId;
        this.professionName = professionName;
        this.uid = uid;
        this.nickName = nickName;
        this.serverId = serverId;
    }
}
