/*
 * Pushes each paged riddle list from a LiveData into the riddle activity's adapter and, while no
 * riddle is current yet, scrolls the looping list to the saved position. A null list is ignored,
 * and an empty list submits without scrolling. The stored position is passed through the adapter's
 * realToFakePosition before scrolling.
 */
package app.billing.ui

import androidx.lifecycle.Observer
import androidx.paging.PagedList
import app.riddle.model.Riddle
import com.melnetec.riddles.R
import com.melnetec.riddles.activity.RiddleActivity
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView

@Suppress("UNCHECKED_CAST")
class RiddleListObserver<T : Any?>(private val activity: RiddleActivity) : Observer<T> {

    override fun onChanged(pagedListObject: T) {
        // A non-null value that is not a PagedList throws ClassCastException here.
        val pagedList = pagedListObject as PagedList<Riddle>?

        if (pagedList != null) {

            // Submits the new list to the adapter's paged list differ.
            RiddleActivity.getRiddleListAdapter(activity).submitList(pagedList)

            if (activity.currentRiddle == null && !pagedList.isEmpty()) {

                // No riddle shown yet: scroll to the stored list position.
                val position =
                    RiddleActivity.getRiddleListAdapter(activity).realToFakePosition(activity.getListPosition())
                activity.findViewById<SingleDisplayLoopingRecyclerView>(R.id.riddleListRecyclerView)
                    .scrollToPosition(position)
            }
        }
    }
}
