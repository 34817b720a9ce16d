/*
 * Holds a value that is computed once, on first read, using double-checked locking. While the
 * value is unset, cachedValue holds the UninitializedValue sentinel. The first read runs the
 * initializer under the lock, stores the result and drops the initializer. The lock defaults to
 * this object.
 */
package support

import java.io.Serializable

@SuppressWarnings("UNCHECKED_CAST")
internal class Lazy<out T: Any> internal constructor(private var initializer: (() -> T)?, lock: Any? = null): LazyValue<T>, Serializable {

    @Volatile private var cachedValue: Any? = UninitializedValue
    private val lock: Any = lock ?: this

    override val value: T get() {
        val v1 = cachedValue
        if (v1 !== UninitializedValue)
            return v1 as T

        return synchronized(lock) {
            val v2 = cachedValue
            if (v2 !== UninitializedValue) {
                v2 as T
            } else {
                // If the initializer throws, the sentinel and the initializer both stay, so the
                // next read tries again.
                val typedValue = initializer!!()
                cachedValue = typedValue
                initializer = null
                typedValue
            }
        }
    }

    /**
     * Does not trigger initialization.
     */
    override fun toString(): String =
            if (cachedValue !== UninitializedValue) value.toString() else "Lazy value not initialized yet."

}
