package app.ui.loop

import app.adapter.LoopingListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView

/**
 * [LoopingListAdapter.ViewHolderListener] implementation that connects a [LoopingListAdapter]
 * to a [SingleDisplayLoopingRecyclerView]
 */
internal class LoopPageCallback(val loopView: SingleDisplayLoopingRecyclerView)
    : LoopingListAdapter.ViewHolderListener {
    
    // view holders kept for switching, cleared once a holder becomes the current one
    var prevHolder: RecyclerView.ViewHolder? = null
    var nextHolder: RecyclerView.ViewHolder? = null
    
    /**
     * Make the given [holder] the current one of our view and stop looping
     */
    override fun switchToHolder(holder: RecyclerView.ViewHolder?) {
        loopView.looping = false
        // Holders kept for switching are dropped here, as the passed holder is now the current
        // one.
        prevHolder = null
        nextHolder = null
        // inform recycler view about our change
        val prevViewHolder = loopView.currentViewHolder
        // The previous holder is read before it is replaced, so notifyHolderChanged receives both
        // the old and the new holder.
        loopView.currentViewHolder = holder
        loopView.notifyHolderChanged(
            prevViewHolder, loopView.currentViewHolder
        )
        loopView.onPageSelected(holder)
    }
}
