/*
 * Hosts a menu of level and scores buttons and swaps a game or score fragment into the container
 * above it. Each button builds its fragment and hands it to open(), which pushes it onto the back
 * stack. The back-stack listener re-runs showMenu on every push and pop, so the menu hides while
 * any entry exists and returns when back pops the last one.
 */
package hug.palk.luckybarrel

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import hug.palk.luckybarrel.base.LEVEL
import hug.palk.luckybarrel.fragments.GameFragment
import hug.palk.luckybarrel.fragments.ScoresFragment
import kotlinx.android.synthetic.main.activity_game.*

class GameActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        easyButton.setOnClickListener { open(GameFragment.newInstance(LEVEL.EASY)) }
        middleButton.setOnClickListener { open(GameFragment.newInstance(LEVEL.MIDDLE)) }
        hardButton.setOnClickListener { open(GameFragment.newInstance(LEVEL.HARD)) }
        scoresButton.setOnClickListener { open(ScoresFragment.newInstance()) }
        // Back presses need no handler of their own: popping the stack fires this listener, which
        // brings the menu back.
        supportFragmentManager.addOnBackStackChangedListener { showMenu() }
        // Called once here because the listener fires only on stack changes, and a recreated
        // activity may already hold entries.
        showMenu()
    }

    // The menu shows, and takes taps, only while no game or score list is open.
    private fun showMenu() {
        menuLayout.visibility =
            if (supportFragmentManager.backStackEntryCount == 0) View.VISIBLE else View.GONE
    }

    private fun open(fragment: Fragment) {
        // replace drops whatever fragment is in the container, so only one game or list is alive
        // at a time.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
