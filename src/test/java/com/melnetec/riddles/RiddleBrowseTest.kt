/*
 * Robolectric tests of browsing riddles, plus helpers that the other test classes also use.
 * openRiddles and openFromMainMenu build MainActivity, trigger a button or menu item, check the
 * started Intent's target, and build the next screen from that Intent. The pager helpers treat the
 * riddle list as one page at a time, moved one full width per swipe. riddleCount queries the
 * riddle table directly, so tests can wait for inserts and favourite changes to reach storage. The
 * tests cover paging and looping over 150 riddles, saved positions, favourites, pausing mid-swipe
 * and a riddle with no date.
 */
package com.melnetec.riddles

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.preference.PreferenceManager
import app.riddle.model.Riddle
import app.riddles.repository.RiddleRepository
import app.ui.riddle.RiddleViewHolder
import com.melnetec.riddles.activity.MainActivity
import com.melnetec.riddles.activity.RiddleActivity
import com.melnetec.riddles.data.database.RiddleRoomDatabase
import com.melnetec.riddles.view.SingleDisplayLoopingRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.Callable

/**
 * Opens the riddle screen from the main menu's buttons, as a user does.
 */
fun openRiddles(favorites: Boolean): ActivityController<RiddleActivity> {
    // Each call builds a fresh MainActivity, and RiddleActivity is built from the Intent it
    // started, so the button's extras reach the screen as in the app.
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(if (favorites) R.id.favoriteRiddlesButton else R.id.allRiddlesButton).performClick()
    val intent = shadowOf(main).nextStartedActivity
    assertEquals(RiddleActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(RiddleActivity::class.java, intent).setup()
}

/**
 * Picks an item of the main menu and starts the screen it opens, which must be a [type].
 */
fun <T : android.app.Activity> openFromMainMenu(itemId: Int, type: Class<T>): T {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.onOptionsItemSelected(RoboMenuItem(itemId))
    val intent = shadowOf(main).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun RiddleActivity.pager(): SingleDisplayLoopingRecyclerView = findViewById(R.id.riddleListRecyclerView)

/** The page in view: the pager shows one at a time. */
fun RiddleActivity.shownPage(): RiddleViewHolder {
    // Fails unless exactly one child is laid out, which catches a scroll left between two pages.
    assertEquals(1, pager().childCount)
    return pager().getChildViewHolder(pager().getChildAt(0)) as RiddleViewHolder
}

/** Swipes one page on, as a finished sideways swipe does. */
fun RiddleActivity.swipe() {
    // Scrolling by the pager's full width moves it exactly one page forward.
    pager().scrollBy(pager().width, 0)
    waitFor { true }
}

/** Waits until the riddles are in the database and a riddle is shown. */
fun RiddleActivity.awaitRiddle(): Riddle {
    waitFor { currentRiddle != null }
    return currentRiddle!!
}

fun android.app.Activity.menuItemVisible(id: Int): Boolean {
    // Runs the activity's own onCreateOptionsMenu on a throwaway menu, so visibility reflects the
    // activity's state at the time of the call. An id that is not in the menu fails with a null
    // pointer.
    val menu = MenuBuilder(this)
    onCreateOptionsMenu(menu)
    return menu.findItem(id).isVisible
}

fun riddleCount(where: String = "1"): Int {
    val db = RiddleRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).openHelper.readableDatabase
    // The where text is inserted into the SQL as is, and the default 1 counts every row. use
    // closes the cursor after the single COUNT row is read.
    db.query("SELECT COUNT(*) FROM riddle WHERE $where").use { it.moveToFirst(); return it.getInt(0) }
}

@RunWith(RobolectricTestRunner::class)
class RiddleBrowseTest {

    @get:Rule
    val newInstall = NewInstall()

    @Test
    fun allRiddlesShowsOneRiddleAPageLoopsAndRevealsAnswers() {
        val activity = openRiddles(false).get()
        assertEquals("All Riddles", activity.title)
        val first = activity.awaitRiddle()
        // The first riddle can show before the rest are stored, so the test waits for all 150
        // rows. Riddle 1 comes first, with its answer hidden until the text is tapped.
        waitFor { riddleCount() == 150 }
        assertEquals(1L, first.riddleNumber)
        val page = activity.shownPage()
        assertEquals(first.question, page.riddle!!.question)
        assertEquals(View.INVISIBLE, page.answerView.visibility)

        page.textContainer.performClick()
        assertEquals(View.VISIBLE, page.answerView.visibility)
        assertEquals(first.answer, page.answerView.text.toString())

        activity.swipe()
        assertEquals(2L, activity.currentRiddle!!.riddleNumber)
        assertEquals(activity.currentRiddle!!.question, activity.shownPage().riddle!!.question)
        // The next page, riddle 2, gets a different background colour, and the page just left has
        // its answer hidden again.
        assertNotEquals("background colours cycle", (page.textContainer.background as ColorDrawable).color,
            (activity.shownPage().textContainer.background as ColorDrawable).color)
        assertEquals("the answer of the page left is hidden", View.INVISIBLE, page.answerView.visibility)
    }

    @Test
    fun listReopensWhereItWasLeftAndLoopsPastTheLastRiddle() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // Position 149 is zero-based, so riddle 150 opens, and one swipe loops to riddle 1 and
        // saves position 0. The stored count of 9 is not carried over: after the opening riddle
        // and one swipe it reads 2. The favourites position stays untouched.
        prefs.edit().putInt("allRiddlePosition", 149).putLong("riddlesViewedThisSession", 9).commit()

        val activity = openRiddles(false).get()
        assertEquals(150L, activity.awaitRiddle().riddleNumber)
        activity.swipe()
        assertEquals(1L, activity.currentRiddle!!.riddleNumber)
        assertEquals(0, prefs.getInt("allRiddlePosition", -1))
        assertEquals(2L, prefs.getLong("riddlesViewedThisSession", -1))
        assertEquals("the favourites keep their own position", 0, prefs.getInt("favoriteRiddlePosition", 0))
    }

    @Test
    fun favoriteAndUnfavoriteFromTheMenuReachTheRowAndTheFavoritesList() {
        val all = openRiddles(false).get()
        val riddle = all.awaitRiddle()
        waitFor { riddleCount() == 150 }
        assertTrue(all.menuItemVisible(R.id.action_favorite))
        assertFalse(all.menuItemVisible(R.id.action_unfavorite))

        all.onOptionsItemSelected(RoboMenuItem(R.id.action_favorite))
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast())
        // Favoriting writes isFavorite = 1 to that riddle's own row, checked by id, and swaps
        // which of the favorite and unfavorite menu items is visible.
        waitFor { riddleCount("isFavorite = 1") == 1 }
        assertEquals(1, riddleCount("isFavorite = 1 AND id = ${riddle.id}"))
        assertFalse(all.menuItemVisible(R.id.action_favorite))
        assertTrue(all.menuItemVisible(R.id.action_unfavorite))

        val favorites = openRiddles(true)
        val favoritesActivity = favorites.get()
        assertEquals("Favorite Riddles", favoritesActivity.title)
        assertEquals(riddle.question, favoritesActivity.awaitRiddle().question)
        assertTrue(favoritesActivity.menuItemVisible(R.id.action_unfavorite))

        favoritesActivity.onOptionsItemSelected(RoboMenuItem(R.id.action_unfavorite))
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast())
        // Unfavoriting from the favourites list clears the row's flag and empties the pager, which
        // leaves currentRiddle null.
        waitFor { riddleCount("isFavorite = 1") == 0 && favoritesActivity.pager().childCount == 0 }
        assertNull(favoritesActivity.currentRiddle)
        favorites.pause().stop().destroy()
    }

    @Test
    fun aPageLeftMidSwipeHidesItsAnswerWhenTheScreenPauses() {
        val controller = openRiddles(false)
        val activity = controller.get()
        activity.awaitRiddle()
        val page = activity.shownPage()
        page.textContainer.performClick()
        // After the answer is revealed, scrolling back half a width leaves two pages partly shown.
        // Pausing must still hide the answer on the page that was in view.
        activity.pager().scrollBy(-activity.pager().width / 2, 0)
        controller.pause()
        assertEquals(View.INVISIBLE, page.answerView.visibility)
    }

    @Test
    fun aRiddleWithoutADateIsStoredAndReadBack() {
        val repository = RiddleRepository.getInstance(RuntimeEnvironment.getApplication())
        val undated = repository.executor.submit(Callable {
            // The insert and read run on the repository's executor, and get blocks until both
            // finish. Because riddleNumber 151 is above the 1 to 150 used elsewhere,
            // getLatestRiddle returns this row, and its null dateCreated reads back as null.
            repository.dao.insertAll(listOf(Riddle(0L, 151L, "question", "answer", null, false)))
            repository.dao.getLatestRiddle()
        }).get()
        assertEquals(151L, undated.riddleNumber)
        assertNull(undated.dateCreated)
    }
}
