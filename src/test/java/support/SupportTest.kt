/*
 * Tests two support types. For support.Lazy, it checks that the initializer runs once under
 * concurrent reads, runs again after it threw, and that toString differs before and after
 * initialization. For support.walk.WalkIterator, it checks the computeNext contract: either call
 * done() or set nextItem and state to Ready, or the iterator fails.
 */
package support

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class SupportTest {

    @Test
    fun lazyMakesItsValueOnceAcrossThreads() {
        val made = AtomicInteger()
        val lazy = Lazy({ made.incrementAndGet(); "value" })
        assertEquals("Lazy value not initialized yet.", lazy.toString())

        val pool = Executors.newFixedThreadPool(4)
        // Twenty reads on four threads race for the first value; made counts initializer runs and
        // must end at 1.
        val results = (1..20).map { pool.submit<String> { lazy.value } }.map { it.get() }
        pool.shutdown()

        assertTrue(results.all { it == "value" })
        assertEquals(1, made.get())
        assertEquals("value", lazy.toString())
    }

    @Test
    fun lazyTriesAgainAfterItsInitializerThrew() {
        var calls = 0
        // The first run throws and is not remembered; the second run returns calls == 2 and is
        // cached, so the third read still gives 2.
        val lazy = Lazy({ if (++calls == 1) throw IllegalStateException("first") else calls })
        try {
            lazy.value
        } catch (expected: IllegalStateException) {
        }
        assertEquals(2, lazy.value)
        assertEquals(2, lazy.value)
    }

    /**
     * Each computeNext hands out from and then decrements it, so from 3 yields 3, 2, 1, then
     * done() at 0.
     */
    private class CountDown(private var from: Int) : support.walk.WalkIterator<Int>() {
        override fun computeNext() {
            if (from == 0) done() else {
                nextItem = from--
                state = support.walk.WalkState.Ready
            }
        }
    }

    @Test
    fun walkIteratorYieldsComputedItemsThenStops() {
        val walk = CountDown(3)
        assertEquals(listOf(3, 2, 1), walk.asSequence().toList())
        assertFalse(walk.hasNext())
        try {
            walk.next()
            throw AssertionError("next() past the end must throw")
        } catch (expected: NoSuchElementException) {
        }
    }

    @Test
    fun walkIteratorFailsForGoodWhenComputeNextSetsNoState() {
        val walk = object : support.walk.WalkIterator<Int>() {
            // Sets neither state nor item: the first hasNext() answers false, and later calls
            // throw IllegalArgumentException.
            override fun computeNext() {}
        }
        assertFalse(walk.hasNext())
        try {
            walk.hasNext()
            throw AssertionError("a failed walk must refuse hasNext()")
        } catch (expected: IllegalArgumentException) {
        }
    }
}
