/*
 * Lets the user type a group name, stores it in the local database with the map shape currently
 * saved in preferences, and lists the stored groups. onCreate wires the back and create buttons.
 * onResume and each successful save reload the list from DatabaseHelper, switching between the
 * list and an empty-state layout. A save also sets RESULT_OK so the caller can tell that a group
 * was added.
 */
package geo.gpsfence.mapster.activity.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.adapter.GroupListAdapter
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.ActivityCreateGroupBinding
import geo.gpsfence.mapster.utils.PrefManager

class CreateGroupActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener or onResume can run, so the later !! accesses rely on
     * onCreate having finished.
     */
    private var binding: ActivityCreateGroupBinding? = null


    lateinit var context: Context
    private lateinit var layoutManager: LinearLayoutManager

    lateinit var groupListAdapter: GroupListAdapter

    lateinit var dbHelper: DatabaseHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateGroupBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        context = this@CreateGroupActivity
        dbHelper = DatabaseHelper(context)

        binding!!.imgBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding!!.imgCreateGroup.setOnClickListener {
            // Only an empty field is refused with a toast; a name made only of spaces is not empty
            // and is saved.
            if (binding!!.etCreateGroup.text.toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.please_enter_group_name), Toast.LENGTH_SHORT).show()
            } else {
                saveGroupName(binding!!.etCreateGroup.text.toString())
                // The field is cleared before the reload, so the new row shows and the next name
                // starts blank.
                binding!!.etCreateGroup.setText("")
                getAllGroupList()
                // Every save sets the same RESULT_OK, so the result stays OK whether the user then
                // adds more groups or goes back.
                setResult(RESULT_OK)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        getAllGroupList()
    }
    private fun getAllGroupList() {
        val groupList = dbHelper.getGroupList()
        // With zero groups, the no-data layout is shown and the recycler is hidden instead.
        if (groupList.size > 0) {
            binding!!.llNoData.visibility = View.GONE
            binding!!.recGroupList.visibility = View.VISIBLE
            for (i in 0..<groupList.size) {
                groupListAdapter = GroupListAdapter(context, groupList)
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                binding!!.recGroupList.layoutManager = layoutManager
                binding!!.recGroupList.adapter = groupListAdapter
                groupListAdapter.notifyDataSetChanged()
                binding!!.recGroupList.setHasFixedSize(true)
            }
        } else {
            binding!!.llNoData.visibility = View.VISIBLE
            binding!!.recGroupList.visibility = View.GONE
        }
    }
    private fun saveGroupName(groupName: String): Boolean {
        val preference = PrefManager(this)

        // The !! requires that a map shape has already been stored in preferences, because that
        // value becomes the group's type.
        val groupType = preference.getMapCurrentShape()!!
        return dbHelper.saveGroup(groupName, groupType)
    }
}
