package app.billing.ui

import com.melnetec.riddles.activity.RiddleActivity
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView

class RiddleScrollListener(private val activity: RiddleActivity) : SingleDisplayLoopingRecyclerView.PageListener
