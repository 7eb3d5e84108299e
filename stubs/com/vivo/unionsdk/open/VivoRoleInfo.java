/* Stand-in for vivo's union SDK (sign-in and billing), which cannot be had here: only the members the plug-in calls. */
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
    private final String roleId;
    private final String level;
    private final String name;
    private final String serverId;
    private final String serverName;

    public VivoRoleInfo(String roleId, String level, String name, String serverId, String serverName) {
        this.roleId = roleId;
        this.level = level;
        this.name = name;
        this.serverId = serverId;
        this.serverName = serverName;
    }
}
