/*
 * Lists record groups as sections, each showing the group's name, or "No Group" when the group id
 * is empty, above a nested vertical list of that group's saved records. For each bound section it
 * queries DatabaseHelper for the group's data and records, and hands the records to a new
 * SavedMeasureAdapter on the inner RecyclerView. The groupId and savedMeasureAdapter fields are
 * shared across binds.
 */
package geo.gpsfence.mapster.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.SectionlayoutBinding
import geo.gpsfence.mapster.model.GroupListModel

class SavedSectionMeasureAdapter(private var context: Context, var groupList: ArrayList<GroupListModel>?) :
    RecyclerView.Adapter<SavedSectionMeasureAdapter.ViewHolder>() {


    private var databaseHelper: DatabaseHelper? = null
    /**
     * groupId and savedMeasureAdapter keep the values from the section bound most recently, not
     * from any particular row.
     */
    var groupId: String = ""
    private var layoutManager: LinearLayoutManager? = null
    lateinit var savedMeasureAdapter: SavedMeasureAdapter



    inner class ViewHolder(val binding: SectionlayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemBinding =
            SectionlayoutBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return ViewHolder(itemBinding)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Recreated on every bind and kept in the shared field.
        databaseHelper = DatabaseHelper(context)




        if (groupList!![position].groupId.isEmpty()) {
            viewHolder.binding.txtGroupName.text = "No Group"
        } else {

            viewHolder.binding.txtGroupName.text = groupList!![position].groupName
        }
        // Repeats the same setup once per entry in getGroupData, and each pass replaces the
        // previous child adapter. When getGroupData is empty, no adapter is attached, so a
        // recycled holder's list is emptied first.
        viewHolder.binding.recSectionLayout.adapter = null
        for (i in 0 until databaseHelper!!.getGroupData(groupList!![position].groupId).size) {
            groupId = groupList!![position].groupId

            // Each section gets its own child adapter over the records that getAllGroupList
            // returns for this group id.
            savedMeasureAdapter = SavedMeasureAdapter(
                context,
                databaseHelper!!.getAllGroupList(groupId)
            )


            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            viewHolder.binding.recSectionLayout.layoutManager = layoutManager
            viewHolder.binding.recSectionLayout.adapter = savedMeasureAdapter
            viewHolder.binding.recSectionLayout.setHasFixedSize(true)
        }


    }


    override fun getItemCount(): Int {
        // Throws when groupList is null.
        return groupList!!.size
    }
}
