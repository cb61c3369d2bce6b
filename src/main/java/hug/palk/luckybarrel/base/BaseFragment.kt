/*
 * Lets fragments hosted by GameActivity install a toolbar as the action bar. The toolbar can get
 * an optional up button and its own title instead of the app name.
 */
package hug.palk.luckybarrel.base

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import hug.palk.luckybarrel.GameActivity

abstract class BaseFragment : Fragment() {


    protected fun setupToolbar(toolbar: Toolbar, needsUpButton: Boolean, title : String = "") {
        // The cast throws if the host activity is not an AppCompatActivity.
        val activity = (activity as AppCompatActivity)

        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.let {
            // The options menu is enabled only when an action bar exists after
            // setSupportActionBar.
            setHasOptionsMenu(true)
            // hide the default app name in the toolbar
            it.setDisplayShowTitleEnabled(false)

            if (needsUpButton) {
                it.setDisplayHomeAsUpEnabled(true)
                it.setDisplayShowHomeEnabled(true)
                it.setHomeButtonEnabled(true)
            }
        }

        // Write custom title in the toolbar
        toolbar.title = title

    }

    /**
     * The cast throws if the fragment is attached to any other activity.
     */
    protected val baseActivity: GameActivity
        get() = activity as GameActivity

}
