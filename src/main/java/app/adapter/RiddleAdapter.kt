/*
 * Binds riddles to a looping paged list, mapping each fake position to a real index for the item,
 * its color and its stable id.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.ListItemDiffCallback
import app.riddle.model.Riddle
import app.ui.riddle.RiddleViewHolder
import com.melnetec.riddles.R

class RiddleAdapter() : LoopingListAdapter<Riddle, RecyclerView.ViewHolder>(ListItemDiffCallback()) {

    init {
        super.setHasStableIds(true)
    }

    /**
     * Missing items get -1L; fake positions that map to one real index share its id.
     */
    override fun getItemId(position: Int): Long {
        val riddle = getItem(position)
        return riddle?.id?.toLong() ?: -1L
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val riddleHolder = holder as RiddleViewHolder
        // Binding is skipped when no item exists here.
        val riddle = getItem(position) ?: return

        riddleHolder.riddle = riddle
        riddleHolder.selectedIndex = fakeToRealPosition(position)
        // Colors cycle by real index: with 4 colors, index 5 uses colors[1], so a riddle keeps its
        // color on each loop.
        riddleHolder.backgroundColors.let { colors ->
            val color = colors[riddleHolder.selectedIndex % colors.size]
            riddleHolder.textContainer.setBackgroundColor(color)
            riddleHolder.itemView.findViewById<View>(R.id.riddleScrollView).setBackgroundColor(color)
        }
        riddleHolder.bindRiddle(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RiddleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_riddle, parent, false))
    }
}
