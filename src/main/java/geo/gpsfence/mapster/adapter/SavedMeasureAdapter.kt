/*
 * Binds saved measurement records to list cards that show the title, date, stored distance and a
 * map snapshot, and wires each card's actions: KML export, share, preview, inline rename and
 * confirmed delete. onCreateViewHolder must run before onBindViewHolder, because it initialises
 * the PrefManager that the bind step reads distances from. Each bind creates the DatabaseHelper
 * that every click handler later uses. Click handlers capture the bound position and index into
 * records, which rename and delete also change in place. Export and share both pass the record's
 * file name and points record to Utils.launchNewActivityForDistance, and differ only in the
 * package name they pass.
 */
package geo.gpsfence.mapster.adapter

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.activity.MainActivity
import geo.gpsfence.mapster.activity.PreviewActivity
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.SavedmeasureLayoutBinding
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.PointsRecords
import geo.gpsfence.mapster.model.RecordsModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

/**
 * records may be null at construction, but every use dereferences it with !!, so it has to be set
 * before the list is shown; context is used for inflation, dialogs and startActivity.
 */
class SavedMeasureAdapter(private var context: Context, var records : ArrayList<RecordsModel>?) : RecyclerView.Adapter<SavedMeasureAdapter.ViewHolder>() {

    /**
     * recordName and recordId hold the row whose delete icon was tapped last, and are overwritten
     * on each tap.
     */
    var recordName: String = ""
    private var databaseHelper: DatabaseHelper? = null
    lateinit var prefrence: PrefManager
    /**
     * pointsRecords and saveLineModels are only read by the debug log in onBindViewHolder.
     */
    private var pointsRecords: PointsRecords = PointsRecords()
    private var recordId: String = ""
    var saveLineModels: ArrayList<AllLineModel> = arrayListOf()


    inner class ViewHolder(val binding: SavedmeasureLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemBinding = SavedmeasureLayoutBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        // Re-created for every new holder; onBindViewHolder reads it, so the lateinit access would
        // throw if a bind came before any create.
        prefrence = PrefManager(context)
        return ViewHolder(itemBinding)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // A fresh helper is made on each bind and overwrites the shared field, so handlers from
        // every row use whichever instance was created last.
        databaseHelper = DatabaseHelper(context)

        Log.d("model", saveLineModels.size.toString() + "  points:  " + pointsRecords.points)


        viewHolder.binding.txtTitle.setText(records!![position].fileName)
        viewHolder.binding.txtDate.text = records!![position].date
        // The distance is looked up in preferences by the record's pointId, not computed from its
        // points.
        viewHolder.binding.txtTotalDistance.text = prefrence.getDistance(records!![position].pointId)
        // The bundled logo is shown while the snapshot loads.
        Glide.with(context).load(records!![position].map_snapshot).placeholder(R.drawable.group_logo)
            .into(viewHolder.binding.imgPreviewMap)

        /*
       Export KML file From Saved Record List*/

        viewHolder.binding.btnConvertKML.setOnClickListener {
            convertKML(position)

        }

        viewHolder.binding.imgShare.setOnClickListener {

            val pointPairs = kotlin.collections.ArrayList<String>()


            val fileName = records!![position].fileName
           val pointId = records!![position].pointId
            // Shares by passing this app's own package name, so the same launcher helper used for
            // KML export is pointed at this app instead of the converter package.
            val pointsRecord = databaseHelper!!.getPointsRecord(pointId)

            Utils.launchNewActivityForDistance(context, context.packageName, fileName, pointsRecord)
            Log.d("packagenamm", context.packageName )

        }

        viewHolder.binding.btnPreview.setOnClickListener {
            val pointID = records!![position].pointId
            val groupID = records!![position].groudId
            val fileName = records!![position].fileName
            val date = records!![position].date


            // Preview gets the ids, date and name as extras keyed pointID, groupID, date and
            // pfName, and the receiving screen has to read these exact keys.
            val previewIntent = Intent(context, PreviewActivity::class.java)
            previewIntent.putExtra("pointID", pointID)
            previewIntent.putExtra("groupID", groupID)
            previewIntent.putExtra("date", date)
            previewIntent.putExtra("pfName", fileName)

            context.startActivity(previewIntent)
        }


        //to edit the title of the measure
        viewHolder.binding.imgEditActivityName.setOnClickListener {
            // Forces the soft keyboard open, enables the title field and moves the cursor to its
            // end, so the name can be edited in place.
            it.requestFocus()
            val inputMethodManager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            viewHolder.binding.txtTitle.setEnabled(true)
            viewHolder.binding.txtTitle.setCursorVisible(true)


            viewHolder.binding.txtTitle.requestFocus()
            viewHolder.binding.txtTitle.setSelection(viewHolder.binding.txtTitle.length())




            // A new listener is set on every tap of the edit icon and replaces the previous one;
            // only the Done action saves, and returning true consumes it, while other actions
            // return false and pass on.
            viewHolder.binding.txtTitle.setOnEditorActionListener { v, actionId, event ->

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    val updatedName = viewHolder.binding.txtTitle.text.toString()
                    val currentRecordId = records!![position].pointId
                    // Saves the new name under both the point id and the group id of this row, and
                    // in the in-memory fileName so a later rebind shows it.
                    databaseHelper!!.updateRecord(updatedName, currentRecordId, records!![position].groudId)
                    records!![position].fileName = updatedName
                    Toast.makeText(context, "Update Measure Successfully...", Toast.LENGTH_SHORT).show()
                    // Disabling the field again ends editing until the edit icon is tapped once
                    // more.
                    viewHolder.binding.txtTitle.setEnabled(false)
                    viewHolder.binding.txtTitle.setCursorVisible(false)


                    Log.d("updateValue",viewHolder.binding.txtTitle.text.toString()+records!![position].pointId+"  "+records!![position].groudId)
                    true
                } else {
                    false
                }

            }

        }


        viewHolder.binding.imgDelete.setOnClickListener {
            recordId = records!![position].pointId
            recordName =records!![position].fileName
            // Nothing is deleted here; deleteRecord only opens a confirmation dialog for this row.
            deleteRecord(recordId, recordName, position)
        }





    }


    /**
     * Exports only when storage access is already granted: READ_MEDIA_IMAGES on Android 13 and
     * later, and both external storage permissions below that. No permission is requested here, so
     * on API 33 with READ_MEDIA_IMAGES denied, the tap launches nothing and shows no toast.
     */
    private fun convertKML(position: Int) {
        val pointPairs = kotlin.collections.ArrayList<String>()


        val fileName = records!![position].fileName
        val pointId = records!![position].pointId
        // databaseHelper is set in onBindViewHolder, which runs before any click on this row can
        // reach here.
        val pointsRecord = databaseHelper!!.getPointsRecord(pointId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.READ_MEDIA_IMAGES) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                Utils.launchNewActivityForDistance(context, context.resources.getString(
                    R.string.kmlconverter_package),
                    fileName,
                    pointsRecord)
                Toast.makeText(context, "KML Convert SuccessFully", Toast.LENGTH_SHORT).show()

            }
        } else {

            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Utils.launchNewActivityForDistance(context, context.resources.getString(
                    R.string.kmlconverter_package),
                    fileName,
                    pointsRecord)
                Toast.makeText(context, "KML Convert SuccessFully", Toast.LENGTH_SHORT).show()


                // Only the branch below Android 13 also opens MainActivity after launching the
                // converter.
                val mainIntent = Intent(context, MainActivity::class.java)
                context.startActivity(mainIntent)

            }
        }
    }


    private fun deleteRecord(recordId: String, recordName: String, position: Int) {




        val deleteDialog = Dialog(context, R.style.CustomBottomSheetDialogTheme)
        val window = deleteDialog.window
        // The dialog window is assumed non-null; its plain background is cleared and then replaced
        // by the rounded drawable.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deleteDialog.setContentView(R.layout.deleterecord_layout)
        val txtMsgDialog = deleteDialog.findViewById<TextView>(R.id.txtMsgDialog)
        val txtTitle = deleteDialog.findViewById<TextView>(R.id.txtTitle)
        val txtYes = deleteDialog.findViewById<TextView>(R.id.txtYes)
        val txtNo = deleteDialog.findViewById<TextView>(R.id.txtNo)
        txtYes.setOnClickListener {
            // Deletes by pointId only, then removes the row from the in-memory list;
            // notifyDataSetChanged rebinds every row, so the remaining click handlers capture
            // their shifted positions.
            databaseHelper!!.deleteRecords(recordId)
            Toast.makeText(context, context.resources.getString(R.string.file_deleted), Toast.LENGTH_LONG).show()
            records!!.removeAt(position)
            notifyDataSetChanged()
            deleteDialog.dismiss()
        }
        txtNo.setOnClickListener {

            deleteDialog.dismiss()
        }
        // A back press closes the dialog without deleting, just like the No button.
        deleteDialog.setCancelable(true)
        deleteDialog.show()
    }

    override fun getItemCount(): Int {
        // Throws when records is null; an empty list yields zero rows.
        return records!!.size
    }


    /**
     * True only when write access to external storage is granted; read access is not checked.
     */
    private fun checkPermissionForExternalStorage(activity: Activity): Boolean? {
        return ActivityCompat.checkSelfPermission(
            activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

    }

    /**
     * The context must be an Activity or the cast throws; both branches use request code 1, so a
     * result handler cannot tell them apart by that code.
     */
    private fun requestPermissionForExternalStorage(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions((context as Activity),
                arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                1)
        } else {
            ActivityCompat.requestPermissions((context as Activity),
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,),
                1)
        }
    }

}
