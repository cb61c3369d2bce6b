/*
 * Lists strings in a RecyclerView and numbers each row from one, so the first item reads "1) "
 * followed by its text.
 */
package hug.palk.luckybarrel.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hug.palk.luckybarrel.R

class SimpleAdapter : RecyclerView.Adapter<SimpleAdapter.ViewHolder>() {

    /**
     * The setter only runs on reassignment. Changing the list in place redraws nothing until it is
     * assigned again.
     */
    var items : MutableList<String> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_list_simple_item, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.textView).text = "${position + 1}) ${items.get(position)}"
    }

    override fun getItemCount() = items.size


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
