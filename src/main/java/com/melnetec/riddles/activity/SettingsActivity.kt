/*
 * Shows the settings screen by placing a CacheClearingFragment in its layout's preferences
 * container on every creation.
 */
package com.melnetec.riddles.activity

import android.os.Bundle
import app.billing.ui.ToolbarActivity
import app.riddles.ui.CacheClearingFragment
import com.melnetec.riddles.R

class SettingsActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_settings)

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace swaps out any fragment already in the container, so recreation leaves a single
        // copy.
        fragmentTransaction.replace(R.id.preferencesContainer, CacheClearingFragment())
        fragmentTransaction.commit()
    }
}
