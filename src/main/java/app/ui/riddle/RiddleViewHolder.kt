package app.ui.riddle

import app.riddle.model.Riddle
import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.melnetec.riddles.R

/**
 * ViewHolder class for a riddle item
 */
class RiddleViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    
    // riddle this view holder represents
    var riddle: Riddle? = null
    // the riddle text container, serves as a single touch area to display the answer
    val textContainer: LinearLayout = itemView.findViewById(R.id.riddleTextContainer)
    // the riddle question view
    private val questionView: TextView = itemView.findViewById(R.id.riddleTextQuestion)
    // the riddle answer view
    val answerView: TextView = itemView.findViewById(R.id.riddleTextAnswer)
    // resolved colors to choose background from
    val backgroundColors: MutableList<Int>
    // index of the most recently selected background color
    var selectedIndex = -1
    
    /**
     * Binds the given [Riddle] to this view, updating [questionView] and [answerView]
     *
     * @param showAnswer whether to show the answer,
     * default: false
     */
    @JvmOverloads
    fun bindRiddle(showAnswer: Boolean = false) {
        // set question and answer
        questionView.text = riddle?.question
        // A null riddle or answer leaves the answer view empty instead of showing stale text. The
        // question is set as it is.
        answerView.text = riddle?.answer ?: ""
        // show or hide the answer based on the data
        answerView.visibility = if (showAnswer) View.VISIBLE else View.INVISIBLE
    }
    
    /**
     * @return the actual color number from the given color resource ID [colorRes]
     */
    @ColorInt
    @SuppressLint("RestrictedApi")
    fun resolveColor(@ColorRes colorRes: Int): Int {
        // Colors resolve against this item's context, so they follow its resources and
        // configuration.
        val res = itemView.context.resources
        return ResourcesCompat.getColor(res, colorRes, null)
    }
    
    
    override fun onClick(view: View?) {
        // Rebinds with the answer shown. It stays visible until bindRiddle is called again without
        // true.
        bindRiddle(true)
    }
    
    
    init {
        // Only the text container listens, so taps elsewhere on the item do not reveal the answer.
        textContainer.setOnClickListener(this)
        // resolve color resources for a solid background
        backgroundColors = mutableListOf(
            resolveColor(R.color.riddleBackgroundLightBlue),
            resolveColor(R.color.riddleBackgroundOrange),
            resolveColor(R.color.riddleBackgroundRed),
            resolveColor(R.color.riddleBackgroundYellow),
            resolveColor(R.color.riddleBackgroundGreen),
            resolveColor(R.color.riddleBackgroundPurple)
        )
    }
}
