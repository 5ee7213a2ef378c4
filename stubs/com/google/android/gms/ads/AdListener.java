// Stand-in for Google Mobile Ads' AdListener (not served by a registry): no ad ever loads or
// closes, so nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
