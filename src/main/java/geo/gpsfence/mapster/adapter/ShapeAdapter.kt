/*
 * Shows an array of shape images in a RecyclerView, loading each with Glide, and reports a tapped
 * row's position, image and name to the listener. A tap records that row in rowIndex and forces a
 * full rebind, so every visible row redraws its border from that one index.
 */
package geo.gpsfence.mapster.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ShapelistlayoutBinding
import geo.gpsfence.mapster.model.ShapeModel

class ShapeAdapter(
    private val context: Context,
    var shapeList: Array<ShapeModel>,
    private val listener: onItemClickListeners,
) : RecyclerView.Adapter<ShapeAdapter.ViewHolder>() {

    /**
     * Stays 0 until the first tap, so no border is set before anything is selected; once set to 1
     * it never goes back.
     */
    var pos = 0
    private var rowIndex = 0

    inner class ViewHolder(val binding: ShapelistlayoutBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ShapelistlayoutBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context).load(shapeList[position].shapeImage)
            .into(holder.binding.imgShape)

        holder.binding.root.setOnClickListener {
            rowIndex = position
            // Rebinding happens on the next layout pass, after this handler has already set pos to
            // 1, so the refreshed rows see the selection.
            notifyDataSetChanged()
            listener.onClick(
                position,
                shapeList[position].shapeImage,
                shapeList[position].shapeName
            )
            pos = 1
        }
        if (pos == 1) {
            // For example, tapping row 2 sets rowIndex to 2: row 2 gets the selected border and
            // every other bound row the white one.
            if (rowIndex == position) {
                holder.binding.llLayout.setBackgroundResource(R.drawable.selectedborder)
            } else {
                holder.binding.llLayout.setBackgroundResource(R.drawable.whiteborder)
            }
        }


    }

    override fun getItemCount(): Int {
        return shapeList.size
    }

    interface onItemClickListeners {
        fun onClick(position: Int, shapeImage: Int, shapeName: String)
    }

}
