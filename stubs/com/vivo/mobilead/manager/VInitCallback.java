/* Stand-in for vivo's ad SDK, which cannot be had here: only the members the plug-in calls. */
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface VInitCallback {
    void suceess();

    void failed(VivoAdError error);
}
