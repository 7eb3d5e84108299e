/*
 * One shared instance adds banner views to the activity's content frame (android.R.id.content) and
 * detaches a view from whatever parent it has.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places banner views over the activity's content.
 */
public class GWADBannerManager {

    private static final GWADBannerManager instance = new GWADBannerManager();

    public static GWADBannerManager GetInstance() {
        return instance;
    }

    public void addViewToRoot(Activity activity, View view, ViewGroup.LayoutParams params) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The new view is added after the existing content, so it draws above the game's views.
        root.addView(view, params);
    }

    public void removeViewFromRoot(Activity activity, View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view without a parent is skipped, so a second removal does nothing.
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
