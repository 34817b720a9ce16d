package app.billing.ui

import androidx.recyclerview.widget.RecyclerView
import app.riddle.model.Riddle
import com.melnetec.riddles.activity.RiddleActivity
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView

class RiddleScrollListener(private val activity: RiddleActivity) : SingleDisplayLoopingRecyclerView.PageListener {

    /**
     * The riddle shown becomes the activity's current one; its position is stored for its list
     * and it counts as viewed.
     */
    override fun <T> onPageSelected(holder: RecyclerView.ViewHolder?, position: Int, item: T) {
        val riddle = item as? Riddle
        activity.updateCurrentRiddle(riddle)
        if (riddle == null) return

        if (activity.favoritesList) activity.saveFavoriteRiddlePosition(position) else activity.saveAllRiddlePosition(position)
        activity.setViewedCount(activity.riddlesViewedThisSession + 1)
    }
}
