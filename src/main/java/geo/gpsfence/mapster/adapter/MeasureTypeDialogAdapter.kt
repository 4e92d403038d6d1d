/*
 * Lists measure type names as selectable rows, highlights the chosen one and reports taps to a
 * listener. Until the first tap, the highlight follows the index saved as a string in PrefManager.
 * After a tap, pos is 1 and row_index decides the highlight instead. A tap saves the index in both
 * places, redraws all rows and passes the index and name to the listener.
 */
package geo.gpsfence.mapster.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ListviewItemMesuretypeBinding
import geo.gpsfence.mapster.utils.PrefManager

class MeasureTypeDialogAdapter(var context: Context, var measureType: Array<String>, var listener: onItemClickListeners) :
    RecyclerView.Adapter<MeasureTypeDialogAdapter.ViewHolder>() {
    interface onItemClickListeners {
        fun onClick(position: Int,measureType: String)
    }

    lateinit var prefrence: PrefManager
    var row_index: Int = 0
    /**
     * Acts as a flag: 0 before any tap and 1 after one, switching the highlight source from
     * preferences to row_index.
     */
    var pos: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ListviewItemMesuretypeBinding = ListviewItemMesuretypeBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return measureType.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        prefrence = PrefManager(context)
        holder.binding.txtTitle.text = measureType[position]

        // The index is compared as text, so a stored "2" highlights the third row.
        if (prefrence.measureTypeDistance() == position.toString()) {
            holder.binding.txtTitle.setBackgroundResource(R.drawable.bluebutton)
        } else {
            holder.binding.txtTitle.setBackgroundResource(R.drawable.buttonbg)
        }
        if (pos == 1) {
            if (row_index == position) {
                holder.binding.txtTitle.setBackgroundResource(R.drawable.bluebutton)
            } else {
                holder.binding.txtTitle.setBackgroundResource(R.drawable.buttonbg)
            }
        }
        // The position is captured when the row is bound; notifyDataSetChanged rebinds every row
        // so the highlight follows the new row_index.
        holder.itemView.setOnClickListener {
            row_index = position
            notifyDataSetChanged()
            pos = 1
            prefrence.setMeasureTypeDistance(position.toString())
            listener.onClick(position, measureType[position])
        }
    }

    inner class ViewHolder(val binding: ListviewItemMesuretypeBinding) : RecyclerView.ViewHolder(binding.root)
}
