/*
 * Base for billing screens with an action-bar up button: onCreate enables the home/up affordance,
 * and selecting it finishes this activity rather than navigating elsewhere.
 */
package app.billing.ui

import android.os.Bundle
import android.view.MenuItem

abstract class ToolbarActivity : BaseBillingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
