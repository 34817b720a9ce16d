package app.util

import android.text.Editable
import android.text.TextWatcher

/**
 * Wrapper for [TextWatcher] so we can keep a reference to the target field
 *
 * @param target target field to reference
 */
internal abstract class TargetTextWatcher<T>(
    // target field
    val target: T) : TextWatcher {
    
    /**
     * Called after the text of the [target] changed to [s]
     */
    abstract fun onTextChanged(target: T, s: Editable)
    
    /**
     * Only this callback forwards, so subclasses see the finished Editable once per edit, together
     * with the target given at construction.
     */
    override fun afterTextChanged(s: Editable) {
        onTextChanged(target, s)
    }
    
    // no implementation: we are only interested in changes after the text update
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // do nothing
    }
    // no implementation: we are only interested in changes after the text update
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // do nothing
    }
}
