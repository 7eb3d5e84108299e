/* Stand-in for vivo's ad SDK, which cannot be had here: only the members the plug-in calls. */
package com.vivo.mobilead.model;

public abstract class VCustomController {
    public abstract boolean isCanUseLocation();
}
