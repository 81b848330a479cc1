/* Stand-in for the Facebook Audience Network SDK (an ad service, not served here): no ad ever loads. */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** An empty view: the manager never has ads to show in it. */
public class NativeAdScrollView extends LinearLayout {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
