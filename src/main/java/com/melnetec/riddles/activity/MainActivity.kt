/*
 * The main menu screen. Two buttons each open the riddle list, one limited to favorites. The
 * options menu offers feedback and, while adsRemoved is false, an ad-removal entry. Creating the
 * screen also gets the riddle view model and resets its progress.
 */
package com.melnetec.riddles.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProviders
import app.billing.ui.BaseBillingActivity
import app.viewmodel.RiddleViewModel
import com.melnetec.riddles.R
import kotlinx.android.synthetic.main.activity_main.*

/**
 * Main activity - main menu window.
 */
class MainActivity : BaseBillingActivity() {

    /**
     * Click listener that starts riddle list
     */
    private class MenuClickListener(private val index: Int,
                                    private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Index 0 opens the full list and 1 opens the favorites list; these match the indices
            // given in onCreate.
            when(index) {
                0 -> activity.startRiddleList()
                1 -> activity.startRiddleList(true)
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Launches riddle list
     */
    private fun startRiddleList(showOnlyFavorites: Boolean = false) {
        val intent = Intent(this, RiddleActivity::class.java)
        // Passed as the "isFavoritesList" extra. The default is false, which means the full list.
        intent.putExtra("isFavoritesList", showOnlyFavorites)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        allRiddlesButton.setOnClickListener(MenuClickListener(0, this))
        favoriteRiddlesButton.setOnClickListener(MenuClickListener(1, this))

        // The view model is scoped to this activity. resetProgress therefore runs every time the
        // activity is created, including after a configuration change.
        val model = ViewModelProviders.of(this).get(RiddleViewModel::class.java)
        model.resetProgress()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // The ad-removal entry is visible only while adsRemoved equals false; any other value
        // hides it.
        menu.findItem(R.id.action_ad_removal).isVisible = adsRemoved == false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_feedback) {
            openFeedback()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
