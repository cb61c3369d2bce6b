package hug.palk.luckybarrel

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    @Test
    fun startShowsMenu() {
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.menuLayout).visibility)
    }
}
