// Stand-in for the AdMob SDK's AdListener (the ad service can't be had here): no ad ever loads,
// so neither callback is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
