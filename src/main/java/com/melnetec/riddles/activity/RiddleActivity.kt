/*
 * Shows riddles one per page in a horizontally scrolling looping list, either all riddles or only
 * favorites, and drives the options menu, favoriting, sharing and the banner ad around the riddle
 * currently shown. Public setters record the visible riddle, its view holder, the session view
 * count and whether actions are suppressed, and the menu, favoriting and sharing all read that
 * state. Sharing uses a format remembered in the default shared preferences, or asks through a
 * bottom sheet that answers via onShare. The banner loads at most once and is paused, resumed and
 * destroyed with the lifecycle.
 */
package com.melnetec.riddles.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RiddleAdapter
import app.billing.ui.RatingPromptActivity
import app.billing.ui.RiddleListObserver
import app.billing.ui.RiddleScrollListener
import app.billing.ui.RiddleViewHolderListener
import app.riddle.model.Riddle
import app.riddles.share.ShareFormat
import app.riddles.ui.ShareBottomSheet
import app.ui.riddle.RiddleViewHolder
import app.util.ToastHelper
import app.viewmodel.RiddleViewModel
import com.melnetec.riddles.R
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.threeten.bp.LocalDateTime
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class RiddleActivity : RatingPromptActivity(), ShareBottomSheet.ShareListener {

    private lateinit var riddleListAdapter: RiddleAdapter
    lateinit var riddleViewModel: RiddleViewModel

    /**
     * Picks which of the two inherited positions applies, based on the favoritesList flag fixed in
     * onCreate.
     */
    fun getListPosition() =
            if (favoritesList)
                favoriteRiddlePosition
            else
                allRiddlePosition


    /**
     * Only changed through setViewedCount, which also writes it to the default shared preferences;
     * onCreate resets it to 0.
     */
    var riddlesViewedThisSession: Long = 0L
        private set

    var shareFormat: ShareFormat? = null
    override fun onFeedbackGiven() {
        // The riddle number is null when no riddle is current; the fixed label marks this request
        // as coming from the rating prompt.
        openFeedback(currentRiddle?.riddleNumber, "rate app prompt")
    }

    var favoritesList: Boolean = false
        private set
    var currentRiddle: Riddle? = null
        private set
    private var riddleViewHolder: RiddleViewHolder? = null
    private var adLoaded = false

    /**
     * Only read by the menu while no riddle is current, where true hides share, favorite and
     * unfavorite.
     */
    private var actionsSuppressed = false

    /**
     * Created in onCreate and then replaced by whatever ToastHelper.showToast returns, so each
     * favorite toast is built from the previous one.
     */
    private lateinit var favoriteToast: Toast

    fun setActionsSuppressed(suppressed: Boolean) {
        actionsSuppressed = suppressed
    }

    companion object {
        @JvmStatic
        fun getRiddleListAdapter(activity: RiddleActivity) = activity.riddleListAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 101 with a true shouldReRender extra rebinds the whole list; a missing
        // extra counts as false.
        if (resultCode == 101) {
            if (data?.getBooleanExtra("shouldReRender", false) == true) {
                riddleListAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_riddle)

        // True if either the launching intent or the state saved in onSaveInstanceState asks for
        // favorites, so the mode survives recreation.
        this.favoritesList = intent.getBooleanExtra("isFavoritesList", false)
                || (savedInstanceState?.getBoolean("isFavoritesList", false) ?: false)

        this.setTitle(getString(if (favoritesList) R.string.favorite_riddles else R.string.all_riddles))

        // Runs on every creation, including recreation, so the stored count restarts at 0 each
        // time.
        setViewedCount(0L)

        this.riddleViewModel = ViewModelProviders.of(this).get(RiddleViewModel::class.java)

        riddleListAdapter = RiddleAdapter()

        val riddleList = findViewById<SingleDisplayLoopingRecyclerView>(R.id.riddleListRecyclerView)
        riddleList.setLoopingAdapter(riddleListAdapter)
        riddleList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        riddleList.addPageListener(RiddleScrollListener(this))
        riddleList.addScrollListener(RiddleViewHolderListener(this))

        riddleViewModel.getPagedRiddles(favoritesList).observe(this, RiddleListObserver(this))
        // Empty placeholder so favoriteToast is initialized before the first updateFavorite passes
        // it to ToastHelper.
        favoriteToast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_riddle, menu)
        // With no current riddle, share shows unless actions are suppressed.
        menu.findItem(R.id.action_share).isVisible = currentRiddle != null || !actionsSuppressed
        // A current riddle decides by its own flag: favorite true hides this item and shows
        // unfavorite. With no riddle and no suppression, favorite shows in the all list and
        // unfavorite in the favorites list.
        menu.findItem(R.id.action_favorite).isVisible = currentRiddle?.let { !it.favorite } ?: (!actionsSuppressed && !favoritesList)
        menu.findItem(R.id.action_unfavorite).isVisible = currentRiddle?.favorite ?: (!actionsSuppressed && favoritesList)
        menu.findItem(R.id.action_ad_removal).isVisible = this.adsRemoved == false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        findViewById<AdView>(R.id.riddleBannerAd).destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Brings the list's current position up to date before the action reads currentRiddle, as
        // onPause also does.
        findViewById<SingleDisplayLoopingRecyclerView>(R.id.riddleListRecyclerView).updateCurrentPosition()
        return when (item.itemId) {
            R.id.action_favorite -> {
                // The confirmation toast is skipped whenever maybeShowSatisfactionGauge returns
                // true.
                updateFavorite(true, !maybeShowSatisfactionGauge())
                true
            }
            R.id.action_share -> {
                // A stored string "null" means no preference; any other value must be a
                // ShareFormat name, since valueOf throws IllegalArgumentException on unknown
                // names.
                shareFormat = defaultSharedPref.getString("alwaysShareAs", null)?.let {
                    if (it == "null") null else ShareFormat.valueOf(it)
                }

                // With no remembered format the bottom sheet asks, and the share then runs from
                // onShare.
                if (shareFormat == null) {
                    val shareAsPicker = ShareBottomSheet()
                    shareAsPicker.show(supportFragmentManager, shareAsPicker.tag)
                } else {
                    shareRiddle(shareFormat!!)
                }

                true
            }
            R.id.action_feedback -> {
                openFeedback(currentRiddle?.riddleNumber)
                true
            }
            R.id.action_unfavorite -> {
                updateFavorite(false, true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // The position is recorded before super.onPause, and the ad is paused afterwards.
        findViewById<SingleDisplayLoopingRecyclerView>(R.id.riddleListRecyclerView).updateCurrentPosition()
        super.onPause()
        findViewById<AdView>(R.id.riddleBannerAd).pause()
    }

    override fun onResume() {
        super.onResume()
        // When ads are removed, setAdsRemoved has already hidden and paused the banner, so it
        // stays paused.
        if (this.adsRemoved == false) {
            findViewById<AdView>(R.id.riddleBannerAd).resume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isFavoritesList", favoritesList)
    }

    fun setRiddleViewHolder(riddleViewHolder: RiddleViewHolder?) {
        this.riddleViewHolder = riddleViewHolder
    }

    override fun setAdsRemoved(adsRemoved: Boolean) {
        super.setAdsRemoved(adsRemoved)
        // Removal hides and pauses the banner; otherwise adLoaded makes repeated calls with ads
        // enabled request an ad only once.
        if (this.adsRemoved == true ) {
            val adContainer: ViewGroup = findViewById(R.id.riddleBannerAd)
            adContainer.visibility = View.GONE
            findViewById<AdView>(R.id.riddleBannerAd).pause()
        } else if (!adLoaded) {
            val adRequest = AdRequest.Builder().build()
            findViewById<AdView>(R.id.riddleBannerAd).loadAd(adRequest)
            adLoaded = true
        }
    }


    fun setViewedCount(count: Long) {
        riddlesViewedThisSession = count
        // The core-ktx edit block applies the change asynchronously by default.
        defaultSharedPref.edit {
            this.putLong("riddlesViewedThisSession", riddlesViewedThisSession)
        }
    }

    fun updateCurrentRiddle(currentRiddle: Riddle?) {
        // in the favorites list the menu only needs refreshing when the favorite state changes;
        // the current riddle passed again may have been changed in place
        val shouldUpdate = !(favoritesList && currentRiddle !== this.currentRiddle && currentRiddle?.favorite == this.currentRiddle?.favorite)
        this.currentRiddle = currentRiddle

        if (shouldUpdate) {
            invalidateOptionsMenu()
        }
    }

    fun updateFavorite(favorite: Boolean, showToast: Boolean) {
        // With no current riddle nothing changes and no toast appears.
        val riddle = currentRiddle ?: return
        riddle.favorite = favorite
        riddleViewModel.markSolved(riddle)
        // The same object is passed back, so updateCurrentRiddle sees an identical reference and
        // refreshes the menu.
        updateCurrentRiddle(riddle)

        if (showToast) {
            favoriteToast = ToastHelper.showToast(this, if (favorite) "Added to favorites" else "Removed from favorites", Toast.LENGTH_SHORT, favoriteToast)
            favoriteToast.show()
        }
    }

    override fun onShare(shareAsPicker: ShareBottomSheet, format: ShareFormat, shouldRemember: Boolean) {
        shareFormat = format
        val success = shareRiddle(format)
        // The format is remembered only after a successful share; a failed image share also clears
        // any stored format inside shareRiddle.
        if (shouldRemember && success) {
            defaultSharedPref.edit {
                this.putString("alwaysShareAs", format.toString())
            }
        }
        // The sheet closes whether or not the share worked.
        shareAsPicker.dismiss()
    }

    /**
     * Builds an ACTION_SEND intent for the current riddle and opens a chooser; returns false only
     * when the image path cannot produce a file URI, and the text path always returns true.
     */
    fun shareRiddle(format: ShareFormat): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        var successfulShare = true
        val shareTitle = when (format) {
            ShareFormat.IMAGE -> {
                val screenshotRiddle = currentRiddle
                val screenshotHolder = riddleViewHolder
                // Needs both a current riddle and its view holder; otherwise the screenshot is
                // null and the failure branch below runs.
                val screenshot = if (screenshotRiddle == null || screenshotHolder == null) null else {
                    val screenshotView = LayoutInflater.from(this).inflate(R.layout.shareable_riddle, null, false)
                    screenshotView.findViewById<TextView>(R.id.shareableRiddleTextQuestion).text = screenshotRiddle.question
                    val screenshotTextAnswer = screenshotView.findViewById<TextView>(R.id.shareableRiddleTextAnswer)
                    // The answer is drawn only if it is currently visible on screen, so the image
                    // matches what the user sees.
                    val showAnswer = screenshotHolder.answerView.visibility == View.VISIBLE
                    screenshotTextAnswer.text = screenshotRiddle.answer
                    screenshotTextAnswer.visibility = if (showAnswer) View.VISIBLE else View.GONE
                    val riddleContainer = screenshotHolder.itemView.findViewById<View>(R.id.riddleTextContainer)
                    screenshotView.background = riddleContainer.background

                    // Width is pinned to the screen width and height is left unspecified, so the
                    // view grows to fit the text before layout and drawing.
                    screenshotView.measure(
                            View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    screenshotView.layout(0, 0, screenshotView.measuredWidth, screenshotView.measuredHeight)

                    val screenshotBitmap = Bitmap.createBitmap(screenshotView.width, screenshotView.height, Bitmap.Config.ARGB_8888)
                    val screenshotCanvas = Canvas(screenshotBitmap)
                    screenshotView.draw(screenshotCanvas)
                    screenshotBitmap
                }

                // The name combines the current time with the riddle number, which prints as
                // "null" when no riddle is current.
                val screenshotFileName = "riddle-screenshot-${LocalDateTime.now()}-${currentRiddle?.riddleNumber}.png"
                val storageDir = File(this.cacheDir, "images")

                var screenshotFile: File? = null
                if (screenshot != null) {
                    try {
                        // Wiping the folder first leaves only the newest screenshot in the cache.
                        storageDir.deleteRecursively()
                        storageDir.mkdirs()
                        screenshotFile = File(storageDir, screenshotFileName)
                        val fOut = FileOutputStream(screenshotFile)
                        // PNG is lossless, so the quality value of 90 has no effect on the output.
                        screenshot.compress(Bitmap.CompressFormat.PNG, 90, fOut)
                        fOut.flush()
                        fOut.close()
                    } catch (e: IOException) {
                        // A write failure leaves no file, which leads to the failure toast below.
                        screenshotFile = null
                    }
                }

                // The authority has to match a FileProvider configured for the app, and the file
                // must lie in a path that provider exposes.
                val screenshotUri = if (screenshotFile == null) null else FileProvider.getUriForFile(this, "com.melnetec.riddles.fileprovider", screenshotFile)

                if (screenshotUri != null) {
                    // The read grant lets the receiving app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_STREAM, screenshotUri)
                    intent.setType("image/png")
                } else {
                    ToastHelper.makeToast(this, "Unable to share riddle as image. Try sharing as text instead!", Toast.LENGTH_LONG).show()
                    // Dropping the remembered format makes the next share ask again through the
                    // bottom sheet.
                    defaultSharedPref.edit { this.remove("alwaysShareAs") }
                    successfulShare = false
                }


                "Send riddle as image"
            }
            else -> {
                val showAnswer = riddleViewHolder?.answerView?.visibility == View.VISIBLE
                // Example: question "Q" with its answer "A" visible gives "Q\n\nA"; with no
                // current riddle the extra is null.
                intent.putExtra(Intent.EXTRA_TEXT,  currentRiddle?.let { "${it.question}${if (showAnswer) "\n\n${it.answer}" else ""}"} )
                intent.setType("text/plain")
                "Send riddle as text"
            }
        }

        if (successfulShare) {
            // A failed image share never reaches the chooser.
            startActivity(Intent.createChooser(intent, shareTitle))
        }

        return successfulShare
    }
}
