/*
 * Lists saved measures from the local database, one section per group. onCreateView only builds
 * the view and the DatabaseHelper. Loading happens in onResume, so data is re-read each time the
 * screen returns. Depending on whether any group exists, the list or the no-data notice is shown.
 */
package geo.gpsfence.mapster.fragement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import geo.gpsfence.mapster.adapter.SavedSectionMeasureAdapter
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.FragmentSavedMeasureBinding

/** The saved measures, one section per group; reloaded each time the screen resumes. */
class SavedMeasureFragment : Fragment() {

    var binding: FragmentSavedMeasureBinding? = null
    private lateinit var databaseHelper: DatabaseHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSavedMeasureBinding.inflate(inflater, container, false)
        databaseHelper = DatabaseHelper(requireContext())
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        // PreviewActivity calls onResume before the view exists; the list then loads when it does.
        if (binding != null) {
            getSavedMeasure()
        }
    }

    private fun getSavedMeasure() {
        // Runs on every resume, so groups added or removed on other screens appear the next time
        // this one is shown.
        val groupList = databaseHelper.getGroupList()
        // An empty list shows the no-data notice and hides the RecyclerView. Otherwise a new
        // layout manager and adapter are attached on every load.
        if (groupList.size > 0) {
            binding!!.llNoData.visibility = View.GONE
            binding!!.recSaved.visibility = View.VISIBLE
            binding!!.recSaved.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            binding!!.recSaved.adapter = SavedSectionMeasureAdapter(requireContext(), groupList)
        } else {
            binding!!.llNoData.visibility = View.VISIBLE
            binding!!.recSaved.visibility = View.GONE
        }
    }
}
