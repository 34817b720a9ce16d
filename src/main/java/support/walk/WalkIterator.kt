/*
 * Base iterator whose subclass produces each item on demand in computeNext. The state records
 * whether an item is waiting, still has to be computed, or the walk has finished.
 */
package support.walk

abstract class WalkIterator<T>: Iterator<T> {

    var nextItem: T? = null
    var state = WalkState.NotReady

    fun done() {
        state = WalkState.Done
    }

    override fun hasNext(): Boolean {
        require(state != WalkState.Failed)
        when (state) {
            WalkState.Done -> return false
            WalkState.Ready -> return true
            else -> {}
        }

        // If computeNext throws, or neither sets Ready nor calls done, the state stays Failed, and
        // the next hasNext call fails its require with IllegalArgumentException.
        state = WalkState.Failed

        computeNext()
        return state == WalkState.Ready
    }

    // Either stores the next item and sets the state to Ready, or calls done()
    abstract fun computeNext()

    override fun next(): T {
        if (!hasNext())
            throw NoSuchElementException()
        // Resetting means the next hasNext call computes a fresh item.
        state = WalkState.NotReady
        return nextItem as T
    }

}
