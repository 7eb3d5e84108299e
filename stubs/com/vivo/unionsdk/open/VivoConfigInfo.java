/* Stand-in for vivo's union SDK (sign-in and billing), which cannot be had here: only the members the plug-in calls. */
package com.vivo.unionsdk.open;

public class VivoConfigInfo {
    private boolean passPrivacy;

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }

    public boolean isPassPrivacy() {
        return passPrivacy;
    }
}
