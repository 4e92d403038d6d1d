package geo.gpsfence.mapster.fragement

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.adapter.ShapeAdapter
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.MarkerShapeModel
import geo.gpsfence.mapster.model.ShapeModel

class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback, ServiceCallbacks, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, View.OnClickListener {

    lateinit var recShapeLayout: RecyclerView

    var midLineModels: ArrayList<AllLineModel> = ArrayList()

    var markerShape = 0
    var markerShapeName = ""

    private var bitmap: Bitmap? = null

    private var mMap: GoogleMap? = null

    private fun maptypeBottomSheet() {
        val dialog = BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.maptypedialog)
        // Color 0 is fully transparent, so only the layout's own background shows around the
        // sheet.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        // Back press and outside taps do not close the sheet; only the close icon dismisses it.
        dialog.setCancelable(false)
        val cardMapNormal: MaterialCardView = dialog.findViewById(R.id.cardMapNormal)!!
        val cardMapSatelite: MaterialCardView = dialog.findViewById(R.id.cardMapSatelite)!!
        val cardMapHybrid: MaterialCardView = dialog.findViewById(R.id.cardMapHybrid)!!
        val cardMapTerrain: MaterialCardView = dialog.findViewById(R.id.cardMapTerrain)!!
        val txtMapNormal: TextView = dialog.findViewById(R.id.txtMapNormal)!!
        val txtMapSatelite: TextView = dialog.findViewById(R.id.txtMapSatelite)!!
        val txtMapTerrain: TextView = dialog.findViewById(R.id.txtMapTerrain)!!
        val txtMapHybrid: TextView = dialog.findViewById(R.id.txtMapHybrid)!!
        val imgCloseMapTypeSheet: ImageView = dialog.findViewById(R.id.imgCloseMapTypeSheet)!!
        // Reset all strokes first so only the card matching the saved type ends up outlined.
        cardMapNormal.strokeWidth = 0
        cardMapSatelite.strokeWidth = 0
        cardMapHybrid.strokeWidth = 0
        cardMapTerrain.strokeWidth = 0


        // Map type codes are 1 normal, 2 satellite, 3 hybrid, 4 terrain; any other value leaves
        // every card unhighlighted.
        if (prefrence.mapType==1){

            cardMapNormal.strokeWidth = 4
            cardMapSatelite.strokeWidth = 0
            cardMapHybrid.strokeWidth = 0
            cardMapTerrain.strokeWidth = 0

            // The selected card's label gets the accent color and the other three the default dark
            // color; each branch repeats this for its own card.
            txtMapNormal.setTextColor(Color.parseColor("#287E93"))
            txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
            txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
            txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
        }
        else if (prefrence.mapType==2){
            cardMapSatelite.strokeWidth = 4
            cardMapNormal.strokeWidth = 0
            cardMapHybrid.strokeWidth = 0
            cardMapTerrain.strokeWidth = 0

            txtMapSatelite.setTextColor(Color.parseColor("#287E93"))
            txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
            txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
            txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
        }
        else if (prefrence.mapType==3){
            cardMapHybrid.strokeWidth = 4
            cardMapNormal.strokeWidth = 0
            cardMapSatelite.strokeWidth = 0
            cardMapTerrain.strokeWidth = 0

            txtMapHybrid.setTextColor(Color.parseColor("#287E93"))
            txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
            txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
            txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
        }
        else if (prefrence.mapType==4){
            cardMapTerrain.strokeWidth = 4
            cardMapHybrid.strokeWidth = 0
            cardMapNormal.strokeWidth = 0
            cardMapSatelite.strokeWidth = 0

            txtMapTerrain.setTextColor(Color.parseColor("#287E93"))
            txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
            txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
            txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
        }

        cardMapNormal.setOnClickListener {

            // The preference is saved even when mMap is null, but the map type and the highlight
            // only change when a map exists.
            prefrence.mapType=1
            if (mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL

                cardMapNormal.strokeWidth = 4
                cardMapSatelite.strokeWidth = 0
                cardMapHybrid.strokeWidth = 0
                cardMapTerrain.strokeWidth = 0

                txtMapNormal.setTextColor(Color.parseColor("#287E93"))
                txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
            }
        }

        cardMapSatelite.setOnClickListener {
            prefrence.mapType=2
            if (mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE

                cardMapSatelite.strokeWidth = 4
                cardMapNormal.strokeWidth = 0
                cardMapHybrid.strokeWidth = 0
                cardMapTerrain.strokeWidth = 0

                txtMapSatelite.setTextColor(Color.parseColor("#287E93"))
                txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
                txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
            }
        }

        cardMapHybrid.setOnClickListener {
            prefrence.mapType=3
            if (mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID

                cardMapHybrid.strokeWidth = 4
                cardMapNormal.strokeWidth = 0
                cardMapSatelite.strokeWidth = 0
                cardMapTerrain.strokeWidth = 0

                txtMapHybrid.setTextColor(Color.parseColor("#287E93"))
                txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
                txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
            }
        }

        cardMapTerrain.setOnClickListener {
            prefrence.mapType=4
            if (mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN

                cardMapTerrain.strokeWidth = 4
                cardMapHybrid.strokeWidth = 0
                cardMapNormal.strokeWidth = 0
                cardMapSatelite.strokeWidth = 0

                txtMapTerrain.setTextColor(Color.parseColor("#287E93"))
                txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
                txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))

            }
        }
        imgCloseMapTypeSheet.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    private fun shapeBottomSheet(
        marker: Marker,
        markerLat: Double,
        markerLng: Double,
        markerIndex: Int
    ) {
        val dialog = BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.shaplayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        // Non-cancelable, so the sheet closes only through delete, cancel or continue.
        dialog.setCancelable(false)

        val imgDelete: ImageView? = dialog.findViewById(R.id.imgDelete)
        val imgCancel: ImageView? = dialog.findViewById(R.id.imgCancel)
        val btnContinue: TextView? = dialog.findViewById(R.id.btnContinue)
        // Reassigned every time a sheet opens, so the field always refers to the most recently
        // shown sheet's list.
        recShapeLayout = dialog.findViewById(R.id.recShapeLayout)!!

        // The first field is the id, the second the drawable used as the marker icon, the third
        // the name stored in the model.
        val shapeModel = arrayOf(
            ShapeModel(1, R.drawable.carbon_location, "carbon_location"),
            ShapeModel(2, R.drawable.rectangle, "rectangle"),
            ShapeModel(3, R.drawable.polygon, "polygon"),
            ShapeModel(4, R.drawable.round, "round"),
            ShapeModel(5, R.drawable.tabler_location, "tabler_location"),
            ShapeModel(6, R.drawable.teeny_location, "teeny_location"),
            ShapeModel(7, R.drawable.mingcute_location, "mingcute_location"),
            ShapeModel(8, R.drawable.dot, "dot")
        )

        val shapeAdapter = ShapeAdapter(requireContext(), shapeModel,
            object : ShapeAdapter.onItemClickListeners {
                override fun onClick(position: Int, imageShape: Int, shapeName: String) {
                    // markerShape and markerShapeName are fragment fields, so they carry over
                    // between sheets; Continue without picking a shape reapplies the last shape
                    // chosen, or 0 and an empty name if none was ever picked.
                    markerShape = imageShape
                    markerShapeName = shapeName
                    try {
                        // Iterate through all the midLineModels to update the marker shape in each model
                        for (modelIndex in midLineModels.indices) {
                            val midLineModel = midLineModels[modelIndex]

                            val markerShapeModels = midLineModel.markerShapModel

                            for (pointIndex in midLineModel.markerPoints.indices) {
                                (markerShapeModels[pointIndex] as MarkerShapeModel).mapShape

                                // This local markerIndex shadows the method parameter. indexOf
                                // returns -1 when the tapped marker is not in this model, so the
                                // bounds check skips models that do not own it.
                                val markerIndex = midLineModel.markerPoints.indexOf(marker)
                                if (markerIndex >= 0 && markerIndex < midLineModel.markerShapModel.size) {
                                    val markerShapeModel =
                                        midLineModel.markerShapModel[markerIndex] as MarkerShapeModel

                                    // Update the shape and other details in the MarkerShapeModel
                                    markerShapeModel.lati = markerLat
                                    markerShapeModel.longi = markerLng
                                    markerShapeModel.image = markerShape
                                    markerShapeModel.imageName = markerShapeName

                                    // Update the icon on the map for this marker
                                    val bitmap =
                                        this@HomeFragment.generateSmallIcon(
                                            requireContext(), markerShape
                                        )
                                    // The bitmap is asserted non-null; if generateSmallIcon
                                    // returns null the exception is caught below and the icon
                                    // stays unchanged.
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
                                }
                            }
                        }
                        Log.d("shapeBottom", "Updated all marker shapes in all models.")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d("ErrorLog", "Error: ${e.message}")
                    }
                }
            })

        // Four columns over eight shapes gives two rows.
        recShapeLayout.layoutManager = GridLayoutManager(requireContext(), 4)
        recShapeLayout.adapter = shapeAdapter

        // Delete the marker when the imgDelete button is clicked
        imgDelete!!.setOnClickListener {
            // Passes the index given when the sheet was opened, not the per-model index looked up
            // in the loops.
            this@HomeFragment.deleteMarker(marker, markerShape, markerIndex)
            dialog.dismiss()
        }

        // Dismiss the dialog when the cancel button is clicked
        imgCancel!!.setOnClickListener {
            dialog.dismiss()
        }

        // Continue and update marker shape details in all midLineModels
        btnContinue!!.setOnClickListener {
            // Loop through all midLineModels to find the correct marker and update its shape
            for (modelIndex in midLineModels.indices) {
                val midLineModel = midLineModels[modelIndex]

                for (pointIndex in midLineModel.markerPoints.indices) {
                    // Find the marker in the current midLineModel and update its shape details
                    val markerIndex = midLineModel.markerPoints.indexOf(marker)
                    if (markerIndex >= 0 && markerIndex < midLineModel.markerShapModel.size) {
                        val markerShapeModel =
                            midLineModel.markerShapModel[markerIndex] as MarkerShapeModel

                        // Update marker's shape details
                        markerShapeModel.lati = markerLat
                        markerShapeModel.longi = markerLng
                        markerShapeModel.image = markerShape
                        markerShapeModel.imageName = markerShapeName

                        // Update the marker icon on the map
                        val bitmap = this@HomeFragment.generateSmallIcon(
                            requireContext(),
                            markerShape
                        )
                        // Unlike the shape click handler, this path has no try/catch, so a null
                        // bitmap here throws out of the click listener.
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
                    }
                }
            }

            // Dismiss the dialog
            dialog.dismiss()
        }

        // Listeners are all attached before showing so no tap can arrive before they exist.
        dialog.show()
    }


}
