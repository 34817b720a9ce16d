package app.billing.ui

import androidx.lifecycle.Observer
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import com.melnetec.riddles.R
import com.melnetec.riddles.activity.RiddleActivity
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView

@Suppress("UNCHECKED_CAST")
class RiddleListObserver<T : Any?>(private val activity: RiddleActivity) : Observer<T> {

    override fun onChanged(pagedListObject: T) {
        val pagedList = pagedListObject as PagedList<Any?>?

        if (pagedList != null) {

            // Submits the new list to the adapter's paged list differ.
            val diff = RiddleActivity.getRiddleListAdapter(activity).c as AsyncPagedListDiffer<Any?>

            if (diff.f == null && diff.g == null) {
                diff.e = pagedList.isContiguous
            } else {
                if (pagedList.isContiguous != diff.e) {
                    throw IllegalArgumentException("AsyncPagedListDiffer cannot handle both contiguous and non-contiguous lists.")
                }
            }

            val runGeneration = ++diff.h

            val previous = diff.f
            if (pagedList !== previous) {
                if (previous == null && diff.g == null) {
                    // fast simple first insert
                    diff.f = pagedList
                    pagedList.addWeakCallback(null, diff.i)
                    diff.a.b(0, pagedList.size)
                    diff.a(null, pagedList, null)
                } else {

                    // first update scheduled on this list, so capture previous list snapshot
                    if (previous != null) {
                        previous.removeWeakCallback(diff.i)
                        diff.g = previous.snapshot() as PagedList<Any?>
                        diff.f = null
                    }

                    val snapshot = diff.g
                    if (snapshot == null || diff.f != null) {
                        throw IllegalStateException("must be in snapshot state to diff")
                    }

                    val newSnapshot = pagedList.snapshot() as PagedList<Any?>

                    diff.b.backgroundThreadExecutor
                        .execute(d.s.b(diff, snapshot, newSnapshot, runGeneration, pagedList, null))
                }
            }

            if (activity.getCurrentRiddle() == null && !pagedList.isEmpty()) {

                // No riddle shown yet: scroll to the stored list position.
                val position =
                    RiddleActivity.getRiddleListAdapter(activity).positionOf(activity.getListLayout())
                activity.findViewById<SingleDisplayLoopingRecyclerView>(R.id.riddleListRecyclerView)
                    .scrollToPosition(position)
            }
        }
    }
}
