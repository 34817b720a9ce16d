/*
 * When the looping view's displayed holder changes, this hides the answer on the holder being left
 * and hands the new holder to the activity, or null if it is not a RiddleViewHolder.
 */
package app.billing.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.riddle.RiddleViewHolder
import com.melnetec.riddles.activity.RiddleActivity
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView

class RiddleViewHolderListener(private val activity: RiddleActivity) : SingleDisplayLoopingRecyclerView.ScrollListener {

    override fun onHolderChanged(holderFrom: RecyclerView.ViewHolder?, holderTo: RecyclerView.ViewHolder?) {
        if (holderFrom is RiddleViewHolder) {
            holderFrom.answerView.visibility = View.INVISIBLE
        }

        activity.setRiddleViewHolder(holderTo as? RiddleViewHolder)
    }
}
