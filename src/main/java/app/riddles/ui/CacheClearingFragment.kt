/*
 * Settings screen that inflates its preference hierarchy from the preferences XML resource,
 * starting at rootKey when one is given; other behavior comes from PreferenceFragmentCompat.
 */
package app.riddles.ui

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.melnetec.riddles.R

class CacheClearingFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    /**
     * Only delegates to super; PreferenceFragmentCompat holds the behavior.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
