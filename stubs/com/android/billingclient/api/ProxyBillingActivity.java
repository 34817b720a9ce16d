// Stand-in for Google Play Billing's ProxyBillingActivity, the screen that hosts the Play purchase flow: there is
// no Play Store here, so it is a plain activity that shows nothing and reports no purchase.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
