/*
 * Shows four text views on the app info screen. Each is filled from a string resource that is
 * parsed as HTML, so its markup shows as styled text. The privacy policy and terms views also get
 * a link movement method, so links inside them respond to taps.
 */
package com.melnetec.riddles.activity

import android.os.Bundle
import android.text.method.LinkMovementMethod
import app.billing.ui.ToolbarActivity
import com.melnetec.riddles.R
import androidx.core.text.HtmlCompat
import kotlinx.android.synthetic.main.activity_app_info.*

/**
 * Displays information about the app.
 */
class AppInfoActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_info)

        appInfoStorage.text =
                HtmlCompat.fromHtml(getString(R.string.app_info_storage), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The version resource is a format string: the fixed literal fills its placeholder before
        // the HTML parsing.
        appInfoVersion.text =
                HtmlCompat.fromHtml(getString(R.string.app_info_version, "1.0.1"), HtmlCompat.FROM_HTML_MODE_LEGACY)

        appInfoPrivacyPolicy.text =
                HtmlCompat.fromHtml(getString(R.string.app_info_privacy_policy), HtmlCompat.FROM_HTML_MODE_LEGACY)
        appInfoPrivacyPolicy.movementMethod =
                LinkMovementMethod.getInstance()

        appInfoTermsAndConditions.text =
                HtmlCompat.fromHtml(getString(R.string.app_info_terms_and_conditions), HtmlCompat.FROM_HTML_MODE_LEGACY)
        appInfoTermsAndConditions.movementMethod =
                LinkMovementMethod.getInstance()
    }
}
