package support

/**
 * Marks a [Lazy] whose value has not been made yet.
 */
internal object UninitializedValue
