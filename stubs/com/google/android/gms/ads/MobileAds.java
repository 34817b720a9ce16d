// Stand-in for Google Mobile Ads' MobileAds: the ad service can't run here, so initialising only
// records the app id that was given.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static String getApplicationId() {
        return appId;
    }
}
