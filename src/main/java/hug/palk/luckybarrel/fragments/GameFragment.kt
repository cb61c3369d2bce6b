/*
 * Runs one round of a number-matching game: a target number is shown above a grid of cards holding
 * random numbers, and the player taps cards until one matches. onViewCreated picks the grid size
 * from the level passed through newInstance, then startGame fills the adapter and starts a timer
 * that keeps reposting itself on the main handler. onClickShowCard checks each tap, and a match
 * stops the timer, shows a rating for the time and passes that time to saveGame, which keeps a
 * best-five list in a JSON file. onCreate must run before the adapter is first used, because the
 * adapter reads the level only once.
 */
package hug.palk.luckybarrel.fragments

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import hug.palk.luckybarrel.R
import hug.palk.luckybarrel.adapters.CardAdapter
import hug.palk.luckybarrel.base.BaseFragment
import hug.palk.luckybarrel.base.LEVEL
import hug.palk.luckybarrel.models.Barrel
import hug.palk.luckybarrel.models.Score
import hug.palk.luckybarrel.utils.FileUtils
import kotlinx.android.synthetic.main.fragment_game.view.*

class GameFragment : BaseFragment() {
    private var startTime = 0L
    private var timeInMilliSeconds = 0L
    // Added to the elapsed time on every tick; nothing here changes it from zero.
    private var timeSwapBuff = 0L
    private var updateTime = 0L
    // Adapter position of the last matched card, so the next startGame can hide that card's number
    // again.
    private var position = 0
    internal var selectedDifficultLevel = 0

    // Built on first use, which is startGame called from onViewCreated, so it sees the level set
    // in onCreate.
    private val cardAdapter: CardAdapter by lazy {
        CardAdapter({ onClickShowCard(it) }, selectedDifficultLevel)
    }

    private val customHandler = Handler()

    private val updateTimerThread = object : Runnable {
        override fun run() {
            timeInMilliSeconds = SystemClock.uptimeMillis() - startTime
            updateTime = timeSwapBuff + timeInMilliSeconds
            // Example: 65432 ms gives secs 65, then mins 1, secs 5 and 432 ms, shown as 1:05:432.
            var secs = (updateTime / 1000).toInt()
            val mins = secs / 60
            secs %= 60
            val milliseconds = (updateTime % 1000)
            requireView().timerTextView.text = "${mins}:" + "${String.format("%02d", secs)}:" + String.format(
                "%03d",
                milliseconds
            )
            // Reposting with no delay runs the tick again as soon as the main thread is free,
            // until removeCallbacks stops it.
            customHandler.postDelayed(this, 0)
        }
    }

    private var listRandomNumber = mutableListOf<Barrel>()
    // Card count for an unknown level; onViewCreated raises it for the three named levels.
    private var countCard = 4

    companion object {
        private const val SELECTED_DIFFICULT_LEVEL = "selectedDifficultLevel"
        /**
         * Thresholds are compared with the timer text with its colons removed, so 5000 means
         * 0:05:000, 15000 means 0:15:000 and 25000 means 0:25:000.
         */
        private const val GOOD = 5000
        private const val MAYBE_BETTER = 15000
        private const val NOT_BAD = 25000

        fun newInstance(selectedDifficultLevel: Int): GameFragment {
            val fragment = GameFragment()
            fragment.arguments = bundleOf(
                SELECTED_DIFFICULT_LEVEL to selectedDifficultLevel
            )
            return fragment
        }
    }

    fun startGame() {
        cardAdapter.hideNumber(
            requireView().randomNumbersRecyclerView.findViewHolderForAdapterPosition(
                position
            )?.itemView, position
        )
        requireView().statusImageView.visibility = View.INVISIBLE
        cardAdapter.isGuessed = false
        cardAdapter.barrels.clear()
        cardAdapter.notifyDataSetChanged()
        for (i in 0 until countCard) {
            // Values run from 1 to 4999; equal values can occur, and any card holding the target's
            // value counts as a match.
            listRandomNumber.add(Barrel((1 until 5000).random()))
        }
        cardAdapter.barrels = listRandomNumber
        // The target is read before the shuffle, so its card ends up at a random place in the
        // grid.
        requireView().randomNumberTextView.text = listRandomNumber[0].randomBarrel.toString()
        listRandomNumber.shuffle()
        startTime = SystemClock.uptimeMillis()
        customHandler.postDelayed(updateTimerThread, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            selectedDifficultLevel = it.getInt(SELECTED_DIFFICULT_LEVEL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Span and card count go together to make a square grid (3x3, 4x4 or 5x5), or 2 columns
        // with 4 cards for any other level.
        val spanCount = when (selectedDifficultLevel) {
            LEVEL.EASY -> {
                countCard = 9
                3
            }
            LEVEL.MIDDLE -> {
                countCard = 16
                4
            }
            LEVEL.HARD -> {
                countCard = 25
                5
            }
            else -> {
                2
            }
        }
        // startGame fills the adapter before the adapter is attached to the grid.
        startGame()
        val layoutManager = GridLayoutManager(context, spanCount)
        requireView().randomNumbersRecyclerView.layoutManager = layoutManager
        requireView().randomNumbersRecyclerView.adapter = cardAdapter
        requireView().menuImageView.setOnClickListener {
            baseActivity.supportFragmentManager.popBackStack()
        }
        requireView().retryImageVIew.setOnClickListener {
            startGame()
        }
    }

    internal fun onClickShowCard(index: Int) {
        // The target is read back from its text view, so the comparison uses the number shown on
        // screen.
        if (requireView().randomNumberTextView.text.toString().toInt() == cardAdapter.barrels[index].randomBarrel) {
            customHandler.removeCallbacks(updateTimerThread)
            requireView().statusImageView.visibility = View.VISIBLE
            when {
                // Above NOT_BAD no rating is shown, and none is left from an earlier round.
                requireView().timerTextView.text.toString().replace(":", "").toInt() <= GOOD -> {
                    requireView().statusImageView.setImageResource(R.drawable.great)
                }
                requireView().timerTextView.text.toString().replace(":", "").toInt() <= MAYBE_BETTER -> {
                    requireView().statusImageView.setImageResource(R.drawable.some_better)
                }
                requireView().timerTextView.text.toString().replace(":", "").toInt() <= NOT_BAD -> {
                    requireView().statusImageView.setImageResource(R.drawable.not_bad)
                }
                else -> {
                    requireView().statusImageView.setImageDrawable(null)
                }
            }
            cardAdapter.isGuessed = true
            position = index
            // The saved time is the text left on screen when the timer stopped.
            saveGame(requireView().timerTextView.text.toString())
        } else {
            // A wrong card is hidden again after 100 ms, unless the screen has been left by then.
            Handler().postDelayed({
                cardAdapter.hideNumber(
                    view?.randomNumbersRecyclerView?.findViewHolderForAdapterPosition(
                        index
                    )?.itemView, index
                )
            }, 100)

        }
    }

    // Keeps the five fastest times; times are compared by their digits with the colons removed.
    private fun saveGame(timer: String) {
        val scores = Gson().fromJson(FileUtils.loadListScores(baseActivity), Score::class.java)
        if (scores != null) {
            scores.timers.add(timer)
            // Sorting by the colon-free digits puts faster times first, e.g. 0:04:512 (4512)
            // before 0:12:003 (12003).
            val newListWithTop5Timers = scores.timers.sortedWith(
                Comparator { t, t2 ->
                    t.replace(":", "").toInt() - t2.replace(":", "").toInt()
                }).toMutableList()
            // Removing from the end keeps the five smallest times.
            if (newListWithTop5Timers.size > 5) {
                val countOfTimesToRemove = newListWithTop5Timers.size - 5
                for (i in 0 until countOfTimesToRemove) {
                    newListWithTop5Timers.removeAt(newListWithTop5Timers.size - 1)
                }
            }
            scores.timers.clear()
            scores.timers.addAll(newListWithTop5Timers)
            val json = Gson().toJson(scores)
            FileUtils.saveScores(json, baseActivity)
        } else {
            // With no saved scores, a new list starts with just this time.
            val json = Gson().toJson(Score(mutableListOf(timer)))
            FileUtils.saveScores(json, baseActivity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the ticking runnable, which calls requireView and would fail once the view is
        // gone.
        customHandler.removeCallbacks(updateTimerThread)
    }
}
