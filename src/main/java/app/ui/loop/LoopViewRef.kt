package app.ui.loop

import app.adapter.LoopingListAdapter
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView

/**
 * [LoopingListAdapter.ScrollListener] that holds a reference to a [SingleDisplayLoopingRecyclerView]
 */
internal class LoopViewRef(val loopView: SingleDisplayLoopingRecyclerView) : LoopingListAdapter.ScrollListener
