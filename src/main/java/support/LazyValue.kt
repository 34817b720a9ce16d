package support

/**
 * A value that is made when it is first read.
 */
internal interface LazyValue<out T> {
    val value: T
}
