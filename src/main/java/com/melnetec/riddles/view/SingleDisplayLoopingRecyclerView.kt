/*
 * Shows one page at a time from a LoopingListAdapter, snapping page by page, and maps each adapter
 * ("fake") position to an underlying ("real") position through that adapter. updateCurrentPosition
 * reads the first visible item. When that differs from the stored fake position, it records the
 * new positions and holder, tells scroll listeners about the holder change, and then calls
 * onPageSelected, which tells page listeners. setLoopingAdapter must run before any method that
 * touches the adapter, and it also hooks LoopPageCallback and LoopViewRef to this view.
 */
package com.melnetec.riddles.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.adapter.LoopingListAdapter
import app.ui.loop.LoopPageCallback
import app.ui.loop.LoopViewRef

class SingleDisplayLoopingRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Set only by setLoopingAdapter; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loopingAdapter: LoopingListAdapter<*, *>
    var currentViewHolder: ViewHolder? = null

    private val pageListeners = mutableListOf<PageListener>()
    private val scrollListeners = mutableListOf<ScrollListener>()

    //The actual underlying position ignoring the page loop
    var currentRealPosition = RecyclerView.NO_POSITION
    /**
     * Stays NO_POSITION until a page is selected, and goes back to NO_POSITION when a selection
     * passes a null holder.
     */
    var currentFakePosition = RecyclerView.NO_POSITION
    var looping = true

    init {
        // Snaps to one page at a time.
        PagerSnapHelper().attachToRecyclerView(this)
        setItemAnimator(null)
    }

    fun updateCurrentPosition() {
        val fakePosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        // Only a change of first visible item acts, so repeated calls during one scroll notify
        // listeners once per new page.
        if (fakePosition != currentFakePosition) {
            currentFakePosition = fakePosition
            currentRealPosition = loopingAdapter.fakeToRealPosition(fakePosition)
            val oldHolder = currentViewHolder
            // This can be null when the item is not laid out; onPageSelected then resets
            // currentFakePosition to NO_POSITION.
            currentViewHolder = findViewHolderForAdapterPosition(currentFakePosition)
            notifyHolderChanged(oldHolder, currentViewHolder)
            onPageSelected(currentViewHolder)
        }
    }

    fun onPageSelected(viewHolder: ViewHolder?) {
        //Update the class variables
        currentFakePosition = viewHolder?.adapterPosition ?: RecyclerView.NO_POSITION
        currentRealPosition = loopingAdapter.fakeToRealPosition(currentFakePosition)
        
        //Invoke our listeners
        val item = loopingAdapter.getItem(currentFakePosition)
        // When the adapter has items but none for this position, listeners are skipped; an empty
        // adapter still reports its null item.
        if (item == null && loopingAdapter.getItemCount() != 0)
            return
        for (l in pageListeners)
            l.onPageSelected(viewHolder, currentRealPosition, item)
    }

    /**
     * Shows the page at the given fake [position] and reports it to the page listeners.
     */
    fun notifyPageSelected(position: Int) {
        // Unlike onPageSelected, this leaves currentFakePosition and currentRealPosition
        // unchanged, and the holder lookup right after the jump may be null before the next
        // layout.
        scrollToPosition(position)
        val item = loopingAdapter.getItem(position)
        for (l in pageListeners)
            l.onPageSelected(findViewHolderForAdapterPosition(position), loopingAdapter.fakeToRealPosition(position), item)
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Always throws; setLoopingAdapter bypasses this through super.setAdapter.
        throw Exception("SingleDisplayLoopingRecyclerView requires a LoopingListAdapter. Call setLoopingAdapter instead of setAdapter")
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        // The exact class check also rejects subclasses such as GridLayoutManager, even though
        // updateCurrentPosition only needs the cast.
        if (layout !is LinearLayoutManager || layout.javaClass != LinearLayoutManager::class.java)
            throw IllegalArgumentException("SingleDisplayLoopingRecyclerView can only be used with a LinearLayoutManager.")
        super.setLayoutManager(layout)
    }

    fun setLoopingAdapter(adapter: LoopingListAdapter<*, *>) {
        // Each call appends new callbacks, so setting an adapter twice registers them twice.
        adapter.holderCallbacks += LoopPageCallback(this)
        adapter.scrollCallbacks += LoopViewRef(this)
        // The paged list reports the items it loads at their real positions, while the pages sit
        // at fake ones, so a change rebinds the pages in view.
        adapter.registerAdapterDataObserver(object : AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = adapter.notifyDataSetChanged()
        })
        super.setAdapter(adapter)
        loopingAdapter = adapter
    }

    fun addPageListener(listener: PageListener) {
        pageListeners.add(listener)
    }

    fun addScrollListener(listener: ScrollListener) {
        scrollListeners.add(listener)
    }

    fun notifyHolderChanged(oldHolder: ViewHolder?, newHolder: ViewHolder?) {
        for (listener in scrollListeners)
            listener.onHolderChanged(oldHolder, newHolder)
    }

    companion object {
        /**
         * Gives outside code access to the private adapter.
         */
        fun loopingAdapterOf(view: SingleDisplayLoopingRecyclerView): LoopingListAdapter<*, *> = view.loopingAdapter
    }

    interface PageListener {

        /**
         * position is the real position, not the adapter position.
         */
        fun <T>onPageSelected(holder: ViewHolder?, position: Int, item: T)

    }

    interface ScrollListener {

        fun onHolderChanged(oldHolder: ViewHolder?, newHolder: ViewHolder?)

    }

}
