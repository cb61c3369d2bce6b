/*
 * Shows each barrel as a card in a RecyclerView and reveals the card's number when its image is
 * tapped. Each card's height is a share of the list's height, and that share depends on the
 * difficulty level. A tap marks the Barrel as chosen, shows its number and passes the position to
 * onClickShowCard. hideNumber later hides the number and clears the mark. Assigning a new barrels
 * list redraws every card.
 */
package hug.palk.luckybarrel.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hug.palk.luckybarrel.R
import hug.palk.luckybarrel.base.LEVEL
import hug.palk.luckybarrel.models.Barrel

class CardAdapter(
    var onClickShowCard: (index:Int) -> Unit,
    val selectedDifficultLevel: Int)
    : RecyclerView.Adapter<CardAdapter.ViewHolder>() {

    /**
     * While true, taps on any card do nothing; only outside code sets it.
     */
    var isGuessed = false

    var barrels: MutableList<Barrel> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_card_item, parent, false)

        v.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                v.requestLayout()
            }
        })

        // Card height is a share of the list height that depends on the difficulty level
        v.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View?,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // A level that matches none of the LEVEL cases keeps its own value as the divider.
                var divider = selectedDifficultLevel

                when (selectedDifficultLevel) {
                    LEVEL.EASY -> divider = 3

                    LEVEL.MIDDLE -> divider = 4

                    LEVEL.HARD -> divider = 5
                }

                // For example, a 900 px list on HARD gives cards 900 / 5 = 180 px tall.
                v.layoutParams.height = parent.height / divider

                v.requestLayout()
            }
        })

        return ViewHolder(v)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.randomNumberCardTextView).text =
            barrels.get(position).randomBarrel.toString()


        holder.itemView.findViewById<ImageView>(R.id.cardImageView).setOnClickListener {

            // The isChosen check keeps a card that is already shown from calling onClickShowCard a
            // second time.
            if (!isGuessed && !barrels.get(position).isChosen) {

                barrels.get(position).isChosen = true
                holder.itemView.findViewById<TextView>(R.id.randomNumberCardTextView).visibility =
                    View.VISIBLE

                onClickShowCard(position)

            }
        }
    }

    /**
     * Takes the card's view and position from the caller. When the view is null, nothing changes
     * and the barrel stays chosen.
     */
    fun hideNumber(view: View?, position: Int) {
        if (view != null) {
            view.findViewById<TextView>(R.id.randomNumberCardTextView).visibility =
                View.INVISIBLE
            barrels.get(position).isChosen = false
        }
    }

    override fun getItemCount() = barrels.size


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
