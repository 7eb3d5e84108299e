/*
 * The abstract contract each channel implements. The host calls Initalize with a
 * ChannelStoreManager, fetches the payment controller, signs in through login, and forwards
 * activity and application lifecycle calls and key presses. Every member is abstract, so all
 * behavior lives in subclasses.
 */
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;

/**
 * A channel (game center) that the host creates and drives: sign-in, payment, lifecycle and keys.
 */
public abstract class BaseGameCenterChannel2 {

    public abstract void SetEnvironment();

    /**
     * The example host calls this before getPaymentController and login.
     */
    public abstract void Initalize(ChannelStoreManager storeManager);

    public abstract Intent getIntent();

    public abstract Activity getCurrentActivity();

    public abstract BasePaymentController getPaymentController();

    public abstract void login(ILoginCallback callback);

    public abstract boolean isSandboxEnabled();

    public abstract String getChannelName();

    public abstract String getChannelVersion();

    public abstract ChannelStoreManager getStoreManager();

    public abstract void onCreate(Activity act, Bundle savedInstanceState);

    public abstract void onApplicationCreate(Application application);

    public abstract void onNewIntent(Intent intent);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * Like Activity.onKeyDown, the result says whether the key was handled; the example host
     * passes a null event with the back key.
     */
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract void openHPLink(String url);
}
