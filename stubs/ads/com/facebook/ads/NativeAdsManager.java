/* Stand-in for the Facebook Audience Network SDK (an ad service, not served here): no ad ever loads. */
package com.facebook.ads;

import android.content.Context;

/** Never loads ads, so its listener is never called. */
public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
    }

    public void loadAds() {
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
    }
}
