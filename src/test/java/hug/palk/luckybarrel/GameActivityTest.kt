/*
 * Robolectric tests that drive GameActivity through its menu buttons and check the card grid, the
 * timer text, the status image, the saved scores file and the way back to the menu. start() builds
 * a fresh activity before each test and stop() tears it down. advance and stepUntil are the only
 * ways time passes. play, guessAt and retry build on them to reach a game state. The view helpers
 * look views up again on each call, so they follow whichever fragment is showing.
 */
package hug.palk.luckybarrel

import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hug.palk.luckybarrel.utils.FileUtils
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock

/**
 * Each job played from GameActivity's menu. The game's timer re-posts itself with no delay, so
 * the main looper is never idled while it runs: the clock is moved by hand and only due tasks run.
 */
@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    private lateinit var controller: ActivityController<GameActivity>
    private val activity get() = controller.get()
    /**
     * A getter, not a stored view: each read finds the current fragment's grid, or null before one
     * is attached.
     */
    private val grid get() = activity.findViewById<RecyclerView>(R.id.randomNumbersRecyclerView)

    @Before
    fun start() {
        // With frames paused, layout and drawing wait for advance to move the clock instead of
        // running by themselves.
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    /**
     * Runs at most 50 due tasks, because the timer's zero-delay re-post would keep a
     * drain-until-empty loop going forever. A task whose time is still ahead is skipped.
     */
    private fun advance(ms: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        val looper = shadowOf(getMainLooper())
        repeat(50) {
            if (looper.nextScheduledTaskTime.toMillis() <= SystemClock.uptimeMillis()) looper.runOneTask()
        }
    }

    /**
     * Checks before each move, so a condition that is already true costs no time. It gives up
     * after 100 checks 20 ms apart.
     */
    private fun stepUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            advance(20)
        }
        fail("not reached")
    }

    /**
     * T may be nullable, so a caller can test for a view that is not in the layout yet, as the
     * scores test does.
     */
    private fun <T : View?> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun click(id: Int) = view<View>(id).performClick()
    /**
     * Reads the timer as a number by dropping the colons, so "0:05:000" becomes 5000.
     */
    private fun millis() = text(R.id.timerTextView).replace(":", "").toLong()
    private fun menuShown() = view<View>(R.id.menuLayout).visibility == View.VISIBLE

    /**
     * The !! fails unless position i has a bound holder, which is why play waits for the full grid
     * first.
     */
    private fun card(i: Int) = grid.findViewHolderForAdapterPosition(i)!!.itemView
    private fun number(i: Int) = card(i).findViewById<TextView>(R.id.randomNumberCardTextView)
    private fun shown(i: Int) = number(i).visibility == View.VISIBLE
    private fun numbers() = (0 until grid.adapter!!.itemCount).map { number(it).text.toString() }
    /**
     * Card numbers are read even while hidden. -1 means no card matches the target number.
     */
    private fun right() = numbers().indexOf(text(R.id.randomNumberTextView))
    private fun wrong() = numbers().indexOfFirst { it != text(R.id.randomNumberTextView) }
    private fun tap(i: Int) = card(i).findViewById<View>(R.id.cardImageView).performClick()

    /**
     * grid?. is needed because the game fragment, and so its grid, does not exist until the
     * transaction has run.
     */
    private fun play(button: Int, cards: Int) {
        click(button)
        stepUntil { grid?.childCount == cards && !grid.hasPendingAdapterUpdates() }
    }

    // Taps the right card when the timer shows exactly ms; returns the status image shown.
    private fun guessAt(ms: Long): Int {
        // Moves the clock by the gap to ms. If the timer reads 40, guessAt(5000) advances 4960.
        advance(ms - millis())
        tap(right())
        assertEquals(View.VISIBLE, view<View>(R.id.statusImageView).visibility)
        // The resource id the drawable was built from tells which status image was chosen.
        return shadowOf(view<ImageView>(R.id.statusImageView).drawable).createdFromResId
    }

    private fun retry() {
        click(R.id.retryImageVIew)
        stepUntil { !grid.hasPendingAdapterUpdates() }
    }

    @Test
    fun launcherStartsGameActivityOnTheLevelMenu() {
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
        assertEquals(GameActivity::class.java.name, launch.component!!.className)
        assertTrue(menuShown())
        assertEquals(listOf("Easy", "Middle", "Hard", "Scores"),
            listOf(R.id.easyButton, R.id.middleButton, R.id.hardButton, R.id.scoresButton)
                .map { view<Button>(it).text.toString() })
    }

    @Test
    fun eachLevelDealsASquareGridOfHiddenCards() {
        for ((button, columns) in listOf(R.id.easyButton to 3, R.id.middleButton to 4, R.id.hardButton to 5)) {
            play(button, columns * columns)
            assertFalse(menuShown())
            assertEquals(columns, (grid.layoutManager as GridLayoutManager).spanCount)
            // Cards size themselves so the columns fill the grid's height: a 300 px grid with 3
            // columns gives 100 px cards.
            stepUntil { grid.height > 0 && card(0).height == grid.height / columns }
            assertTrue((0 until columns * columns).none { shown(it) })
            assertTrue(right() >= 0)
            val before = millis()
            advance(1234)
            assertTrue(text(R.id.timerTextView).matches(Regex("\\d+:\\d\\d:\\d\\d\\d")))
            // The timer follows the virtual clock exactly: 1234 ms later it reads before + 1234.
            assertEquals(before + 1234, millis())
            activity.onBackPressed()
            stepUntil { menuShown() }
        }
    }

    @Test
    fun wrongCardHidesAfter100MsAndTakesNoSecondTapWhileShown() {
        play(R.id.easyButton, 9)
        val wrong = wrong()
        tap(wrong)
        assertTrue(shown(wrong))
        // The ignored tap comes 50 ms in. A hide scheduled from it would fire at 150 ms, inside
        // the check window after the re-tap at about 119 ms.
        advance(50)
        tap(wrong)
        advance(49)
        assertTrue(shown(wrong))
        // Queued behind the layout pass, the hide runs at the first frame after 100 ms.
        advance(20)
        assertFalse(shown(wrong))
        // Hidden again, it takes a tap; no hide from the ignored second tap cuts it short.
        tap(wrong)
        advance(80)
        assertTrue(shown(wrong))
    }

    @Test
    fun rightCardStopsTimerShowsGreatAndKeepsTopFiveFastestFirst() {
        // Five saved times, out of order, with 0:30:000 the slowest.
        FileUtils.saveScores("{\"timers\":[\"0:30:000\",\"0:02:000\",\"0:15:500\",\"0:04:999\",\"0:05:001\"]}", activity)
        play(R.id.easyButton, 9)
        assertEquals(R.drawable.great, guessAt(5000))
        // After the right guess the timer is frozen: a second later it still reads the winning
        // time.
        advance(1000)
        assertEquals("0:05:000", text(R.id.timerTextView))
        // The new 0:05:000 is sorted in and the slowest entry, 0:30:000, falls off, leaving five.
        assertEquals("{\"timers\":[\"0:02:000\",\"0:04:999\",\"0:05:000\",\"0:05:001\",\"0:15:500\"]}",
            FileUtils.loadListScores(activity))
        // After a win, every card refuses taps.
        tap(wrong())
        assertFalse(shown(wrong()))
    }

    @Test
    fun statusThresholdsAndFirstSavedScores() {
        play(R.id.easyButton, 9)
        // The bounds lie at 5000 and 15000 ms: 5001 and 15000 give some_better, while 15001 and
        // 25000 give not_bad.
        assertEquals(R.drawable.some_better, guessAt(5001))
        retry()
        assertEquals(R.drawable.not_bad, guessAt(15001))
        retry()
        assertEquals(R.drawable.some_better, guessAt(15000))
        retry()
        assertEquals(R.drawable.not_bad, guessAt(25000))
        // Four results are saved fastest first, and a list shorter than five is not padded.
        assertEquals("{\"timers\":[\"0:05:001\",\"0:15:000\",\"0:15:001\",\"0:25:000\"]}",
            FileUtils.loadListScores(activity))
    }

    @Test
    fun retryDealsNewHiddenCardsAndRestartsTheTimer() {
        play(R.id.easyButton, 9)
        val before = numbers()
        guessAt(5000)
        retry()
        // A new deal replaces the numbers, the cards are hidden again, the status image goes away,
        // and the timer restarts near zero and runs.
        assertNotEquals(before, numbers())
        assertTrue((0 until 9).none { shown(it) })
        assertTrue(right() >= 0)
        assertEquals(View.INVISIBLE, view<View>(R.id.statusImageView).visibility)
        assertTrue(millis() < 1000)
        advance(1000)
        assertTrue(millis() >= 1000)
    }

    @Test
    fun menuImageAndBackKeyReturnToTheMenu() {
        play(R.id.hardButton, 25)
        // Left within 100 ms of a wrong tap: the pending hide finds the game's view gone.
        tap(wrong())
        click(R.id.menuImageView)
        stepUntil { menuShown() }
        // Moving 200 ms lets that pending hide run with the game gone. The test only goes on if it
        // did not throw.
        advance(200)
        click(R.id.scoresButton)
        stepUntil { !menuShown() }
        activity.onBackPressed()
        stepUntil { menuShown() }
    }

    @Test
    fun scoresListFastestFirstOrEmptyMessage() {
        click(R.id.scoresButton)
        // Waits for the scores fragment to attach before reading its views.
        stepUntil { view<View?>(R.id.emptyTextView) != null }
        assertEquals(View.VISIBLE, view<View>(R.id.emptyTextView).visibility)
        assertEquals(View.INVISIBLE, view<View>(R.id.scoreRecyclerView).visibility)
        activity.onBackPressed()
        stepUntil { menuShown() }

        FileUtils.saveScores("{\"timers\":[\"0:03:120\",\"0:04:000\"]}", activity)
        click(R.id.scoresButton)
        stepUntil { view<RecyclerView?>(R.id.scoreRecyclerView)?.childCount == 2 }
        val list = view<RecyclerView>(R.id.scoreRecyclerView)
        // Rows are numbered from 1 and keep the saved order.
        assertEquals(listOf("1) 0:03:120", "2) 0:04:000"), (0..1).map {
            (list.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString()
        })
        assertEquals(View.INVISIBLE, view<View>(R.id.emptyTextView).visibility)
    }
}
