/*
 * Shows each GroupListModel as one row with its group name, drawn through the generated
 * GrouplistLayoutBinding that each ViewHolder holds. The adapter keeps a reference to the caller's
 * list rather than a copy, so changes to that list appear only after the owner notifies the
 * adapter.
 */
package geo.gpsfence.mapster.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import geo.gpsfence.mapster.databinding.GrouplistLayoutBinding
import geo.gpsfence.mapster.model.GroupListModel
import java.util.ArrayList

class GroupListAdapter(var context: Context, var groupList: ArrayList<GroupListModel>) : RecyclerView.Adapter<GroupListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: GrouplistLayoutBinding = GrouplistLayoutBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.txtGroupName.text = groupList[position].groupName
    }

    override fun getItemCount(): Int {
        return groupList.size
    }

    inner class ViewHolder(val binding: GrouplistLayoutBinding) : RecyclerView.ViewHolder(binding.root)
}
