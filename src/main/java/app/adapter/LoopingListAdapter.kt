package app.adapter

import androidx.paging.PagedList
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.loop.LoopPageCallback
import app.ui.loop.LoopViewRef
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView
import androidx.paging.PagedListAdapter

abstract class LoopingListAdapter<T, VH : RecyclerView.ViewHolder>(diffCallback: DiffUtil.ItemCallback<T>)
    : PagedListAdapter<T, VH>(diffCallback) {

    val holderCallbacks: MutableList<ViewHolderListener> = mutableListOf()
    val scrollCallbacks: MutableList<ScrollListener> = mutableListOf()

    /**
     * Zero only when the underlying list is empty, so isEmpty() still works.
     */
    override fun getItemCount(): Int {
        // practically endless, so the list can loop
        return if (super.getItemCount() == 0) 0 else Int.MAX_VALUE
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)

        (holderCallbacks as List<LoopPageCallback>).forEach { callback ->
            callback.nextHolder = holder
            // nothing to switch when the holder is the same as the previous one
            if (callback.nextHolder == callback.prevHolder) return@forEach

            // if it is the first-ever time the holder is attached, the previous item will be null so we'll emulate it.
            val isEmpty = SingleDisplayLoopingRecyclerView.loopingAdapterOf(callback.loopView).isEmpty()
            when {
                // On the first attach of a non-empty list, the attached holder becomes the current one;
                // later ones wait as the next holder until the current one leaves.
                callback.loopView.currentViewHolder == null && !isEmpty -> callback.switchToHolder(holder)
            }
        }

    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)

        (holderCallbacks as List<LoopPageCallback>).forEach { callback ->
            callback.prevHolder = holder
            if (holder != callback.loopView.currentViewHolder) return@forEach

            // The current page left, so the page that came in is the current one now.
            callback.switchToHolder(callback.nextHolder)
        }
    }

    override fun onCurrentListChanged(previousList: PagedList<T>?, currentList: PagedList<T>?) {
        super.onCurrentListChanged(previousList, currentList)

        (scrollCallbacks as List<LoopViewRef>).forEach { callback ->
            val loopView = callback.loopView
            // Only while not looping, the fake position is realigned to the current real item and
            // the page change is reported.
            if (!loopView.looping) {
                val newFakePosition = SingleDisplayLoopingRecyclerView.loopingAdapterOf(loopView).realToFakePosition(loopView.currentRealPosition)
                // Check that the list changed in a way that actually changed the fake position.
                if (newFakePosition != loopView.currentFakePosition) {
                    loopView.currentFakePosition = newFakePosition
                    loopView.notifyPageSelected(newFakePosition)
                }
            }
        }
    }

    public override fun getItem(position: Int): T? {
        val realPosition = fakeToRealPosition(position)
        val itemCount = super.getItemCount()
        return when {
            // A negative position gives a negative real position, which returns null here.
            realPosition < 0 || realPosition >= itemCount -> null
            else -> super.getItem(realPosition)
        }
    }

    fun realToFakePosition(position: Int): Int {
        if (super.getItemCount() == 0) return 0
        // For 5 items, real 2 gives 5002, a multiple of the count plus the offset, so
        // fakeToRealPosition returns 2.
        return super.getItemCount() * 1000 + position
    }

    fun fakeToRealPosition(position: Int): Int {
        if (super.getItemCount() == 0) return 0 // cheat to prevent divide by 0 error
        // For 5 items, 5002 % 5000 % 5 = 2.
        return (position % (super.getItemCount() * 1000)) % super.getItemCount()
    }

    fun isEmpty(): Boolean = itemCount == 0


    interface ViewHolderListener {
        fun switchToHolder(holder: RecyclerView.ViewHolder?)
    }
    interface ScrollListener
}
