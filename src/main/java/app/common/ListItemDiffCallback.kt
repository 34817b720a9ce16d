/*
 * Tells DiffUtil how to compare riddles: the same id means the same list item, and rows rebind
 * only when question, answer or creation date change.
 */
package app.common

import androidx.recyclerview.widget.DiffUtil
import app.riddle.model.Riddle

class ListItemDiffCallback : DiffUtil.ItemCallback<Riddle>() {
    override fun areContentsTheSame(oldItem: Riddle, newItem: Riddle): Boolean {
        return oldItem.id == newItem.id && oldItem.question == newItem.question && oldItem.answer == newItem.answer && oldItem.dateCreated == newItem.dateCreated
    }

    override fun areItemsTheSame(oldItem: Riddle, newItem: Riddle): Boolean {
        return oldItem.id == newItem.id
    }
}
