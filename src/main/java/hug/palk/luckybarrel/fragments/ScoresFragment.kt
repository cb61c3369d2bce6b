/*
 * Shows the saved best times in a vertical list, read from the same JSON scores file that
 * GameFragment writes.
 */
package hug.palk.luckybarrel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import hug.palk.luckybarrel.R
import hug.palk.luckybarrel.adapters.SimpleAdapter
import hug.palk.luckybarrel.base.BaseFragment
import hug.palk.luckybarrel.models.Score
import hug.palk.luckybarrel.utils.FileUtils
import kotlinx.android.synthetic.main.fragment_score.view.*

class ScoresFragment : BaseFragment() {

    // Created again in each onViewCreated, so reopening the screen reloads the file.
    private lateinit var simpleAdapter: SimpleAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_score, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().scoreRecyclerView.layoutManager = LinearLayoutManager(context)
        // A null result means no scores have been saved yet, and in that case the empty message
        // replaces the list.
        val scores = Gson().fromJson(FileUtils.loadListScores(baseActivity), Score::class.java)
        simpleAdapter = SimpleAdapter()
        if (scores != null) {
            simpleAdapter.items = scores.timers
        } else {
            requireView().emptyTextView.visibility = View.VISIBLE
            requireView().scoreRecyclerView.visibility = View.INVISIBLE
        }
        // The adapter is attached even when no scores exist, and then it has no items set.
        requireView().scoreRecyclerView.adapter = simpleAdapter
    }

    companion object {
        fun newInstance(): ScoresFragment = ScoresFragment()
    }
}
