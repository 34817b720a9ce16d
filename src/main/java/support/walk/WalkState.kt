/*
 * Lookahead states that WalkIterator moves through in hasNext, next and done.
 */
package support.walk

enum class WalkState {
    Ready, NotReady, Done, Failed
}
