package geo.gpsfence.mapster.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

class PreviewActivity : AppCompatActivity(), ServiceCallbacks,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
    View.OnClickListener {
    private var binding: ActivityPreviewBinding? = null

    private var googleMap: GoogleMap? = null
    private var isAreaSelected = false
    private var isDistanceSelected = false
    private var prefrence: PrefManager? = null
    private var data: String? = null

    private fun maptypeBottomSheet() {
        // Create the BottomSheetDialog
        val dialog =
            BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme)

        dialog.setContentView(R.layout.maptypedialog)
        // Set the dialog window to be transparent
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Set the dialog properties
        dialog.setCancelable(false)

        // Find the views inside the dialog view
        val cardNormal = dialog.findViewById<MaterialCardView>(R.id.cardMapNormal)!!
        val cardSatelite = dialog.findViewById<MaterialCardView>(R.id.cardMapSatelite)!!
        val cardHybrid = dialog.findViewById<MaterialCardView>(R.id.cardMapHybrid)!!
        val cardTerrain = dialog.findViewById<MaterialCardView>(R.id.cardMapTerrain)!!

        val txtNormal = dialog.findViewById<TextView>(R.id.txtMapNormal)!!
        val txtSatelite = dialog.findViewById<TextView>(R.id.txtMapSatelite)!!
        val txtTerrain = dialog.findViewById<TextView>(R.id.txtMapTerrain)!!
        val txtHybrid = dialog.findViewById<TextView>(R.id.txtMapHybrid)!!

        val closeButton = dialog.findViewById<ImageView>(R.id.imgCloseMapTypeSheet)!!



        cardNormal!!.strokeWidth = 0
        cardSatelite.strokeWidth = 0
        cardHybrid.strokeWidth = 0
        cardTerrain.strokeWidth = 0

        // Preselects the stored map type, using the same numbering as the click handlers below: 1
        // normal, 2 satellite, 3 hybrid, 4 terrain. Any other stored value leaves every card
        // unmarked.
        if (prefrence!!.mapType == 1) {
            cardNormal.strokeWidth = 4
            cardSatelite.strokeWidth = 0
            cardHybrid.strokeWidth = 0
            cardTerrain.strokeWidth = 0

            // The selected card gets a 4 px stroke and the accent text color; the others get no
            // stroke and the dark color. This pairing is repeated in every branch and handler, so
            // a color change must be made everywhere.
            txtNormal.setTextColor(Color.parseColor("#287E93"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            } else if (prefrence!!.mapType == 2) {
            cardSatelite.strokeWidth = 4
            cardNormal.strokeWidth = 0
            cardHybrid.strokeWidth = 0
            cardTerrain.strokeWidth = 0

            txtSatelite.setTextColor(Color.parseColor("#287E93"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
            txtHybrid.setTextColor(Color.parseColor("#002C3F"))
            txtTerrain.setTextColor(Color.parseColor("#002C3F"))
            } else if (prefrence!!.mapType == 3) {
            cardHybrid.strokeWidth = 4
            cardNormal.strokeWidth = 0
            cardSatelite.strokeWidth = 0
            cardTerrain.strokeWidth = 0

            txtHybrid.setTextColor(Color.parseColor("#287E93"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            } else if (prefrence!!.mapType == 4) {
            cardTerrain.strokeWidth = 4
            cardHybrid.strokeWidth = 0
            cardNormal.strokeWidth = 0
            cardSatelite.strokeWidth = 0

            txtTerrain.setTextColor(Color.parseColor("#287E93"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
            }

        cardNormal.setOnClickListener {
            // The preference is saved even when the map is not ready yet. In that case the map and
            // the highlight are not updated until the next time it is applied.
            prefrence!!.setMapType(1)
            if (googleMap != null) {
                googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_NORMAL
                cardNormal.strokeWidth = 4
                cardSatelite.strokeWidth = 0
                cardHybrid.strokeWidth = 0
                cardTerrain.strokeWidth = 0

                txtNormal.setTextColor(Color.parseColor("#287E93"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            }
        }
        cardSatelite.setOnClickListener {
            prefrence!!.setMapType(2)
            if (googleMap != null) {
                googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_SATELLITE
                cardSatelite.strokeWidth = 4
                cardNormal.strokeWidth = 0
                cardHybrid.strokeWidth = 0
                cardTerrain.strokeWidth = 0

                txtSatelite.setTextColor(Color.parseColor("#287E93"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            }
        }
        cardHybrid.setOnClickListener {
            prefrence!!.setMapType(3)
            if (googleMap != null) {
                googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_HYBRID
                cardHybrid.strokeWidth = 4
                cardNormal.strokeWidth = 0
                cardSatelite.strokeWidth = 0
                cardTerrain.strokeWidth = 0

                txtHybrid.setTextColor(Color.parseColor("#287E93"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            }
        }
        cardTerrain.setOnClickListener {
            prefrence!!.setMapType(4)
            if (googleMap != null) {
                googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_TERRAIN
                cardTerrain.strokeWidth = 4
                cardHybrid.strokeWidth = 0
                cardNormal.strokeWidth = 0
                cardSatelite.strokeWidth = 0

                txtTerrain.setTextColor(Color.parseColor("#287E93"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))

            }
        }

        closeButton.setOnClickListener { v: View? ->
            dialog.dismiss()
        }
        // Show the BottomSheetDialog
        dialog.show()
    }

    private fun totalDistance() {
        val list = java.util.ArrayList<LatLng>()
        try {
            // Both branches repeat the same shape: for each model, use its marker positions when
            // it has any, otherwise the points of its drawn shape. Points are appended to one list
            // that is never cleared, so each pass measures every model seen so far, and the last
            // pass covers them all.
            if (!midLineModels.isEmpty() && midLineModels.size > 0) {
                if (mapCurrentShape == "Distance") {
                    for (z in midLineModels.indices) {
                        if (midLineModels.get(z).markerPoints.size == 0) {
                            for (k in midLineModels.get(z).polygon!!.points.indices) {
                                list.add(midLineModels.get(z).polygon!!.points.get(k))
                            }
                        } else {
                            for (r in midLineModels.get(z).markerPoints.indices) {
                                list.add(midLineModels.get(z).markerPoints.get(r).position)
                            }
                        }
                        // Recomputed inside the loop, so the text view and the saved value are
                        // overwritten on every model; only the last write, the running total over
                        // all models, remains. The saved value is keyed by pointID, which starts
                        // as an empty string.
                        val lineDistance: String =
                            Utils.getLineDistance(list, prefrence!!.measureTypeDistance()!!.toInt())
                        // The result holds the value and its unit separated by '#'
                        val parts =
                            lineDistance.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        binding!!.txtTotalLineDistance.setText("Line: " + parts[0] + " " + parts[1])
                        prefrence!!.saveDistance(pointID, "Line: " + parts[0] + " " + parts[1])
                    }
                }
                // Not an else branch. The shape name is compared exactly, so any value other than
                // "Distance" or "Area", including null, produces no output.
                if (mapCurrentShape == "Area") {
                    for (z in midLineModels.indices) {
                        if (midLineModels.get(z).markerPoints.size == 0) {
                            for (k in midLineModels.get(z).polyline!!.points.indices) {
                                list.add(midLineModels.get(z).polyline!!.points.get(k))
                            }
                        } else {
                            for (r in midLineModels.get(z).markerPoints.indices) {
                                list.add(midLineModels.get(z).markerPoints.get(r).position)
                            }
                        }
                        val lineDistance: String =
                            Utils.getAreaLineDistance(list, prefrence!!.measureTypeArea()!!.toInt())
                        val parts =
                            lineDistance.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        binding!!.txtTotalAreaDistance.setText("Area: " + parts[0] + " " + parts[1])
                        prefrence!!.saveDistance(pointID, "Area: " + parts[0] + " " + parts[1])
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //start read GPS service-----------
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val location = intent.extras!!.getDouble("Location")
        }
    }
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }
    var midLineModels: java.util.ArrayList<AllLineModel> = java.util.ArrayList()
    var mapCurrentShape: kotlin.String? = null
    var pointID: kotlin.String = ""
    var totalDistance: kotlin.String? = null

    /**
     * Registers the "GPS" receiver and binds to GpsService while the screen is visible. The
     * receiver reads a "Location" double from the broadcast extras, and a broadcast with no extras
     * fails at the !!.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("GPS"))
        getContext().bindService(
            Intent(this, GpsService::class.java), serviceConnection,
            BIND_AUTO_CREATE
        )
    }

    /**
     * Registers and binds again with the same receiver and connection objects, so a pause followed
     * by a start repeats both calls.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("GPS"))
        getContext().bindService(
            Intent(this, GpsService::class.java), serviceConnection,
            BIND_AUTO_CREATE
        )
    }

    override fun doSomething() {
    }

    /**
     * The flags make each option a no-op when it is already selected, and the two flags are never
     * both true. The chosen shape name is stored in preferences so it can be read back as
     * mapCurrentShape.
     */
    override fun onClick(viewId: View?) {
        when (viewId!!.id) {
            R.id.fabDistance -> {
                if (!isDistanceSelected) {
                    isDistanceSelected = true
                    isAreaSelected = false
                    data = "Distance"
                    mapCurrentShape = data
                    prefrence!!.setMapCurrentShape(mapCurrentShape)
                    updateUIForSelection()
                }
            }

            R.id.fabArea -> {
                if (!isAreaSelected) {
                    isAreaSelected = true
                    isDistanceSelected = false
                    data = "Area"
                    mapCurrentShape = data
                    prefrence!!.setMapCurrentShape(mapCurrentShape)
                    updateUIForSelection()
                }
            }

            R.id.imgCompass -> {
                resetMapBearing()
            }
        }
    }

    /**
     * Shows the radio check on whichever option is selected, using the current flags, so the flags
     * must be set before this is called.
     */
    private fun updateUIForSelection() {
        val check =
            ContextCompat.getDrawable(this, R.drawable.icradio_check)
        val uncheck =
            ContextCompat.getDrawable(this, R.drawable.icradio_uncheck)
        binding!!.fabDistance.setCompoundDrawablesWithIntrinsicBounds(
            if (isDistanceSelected) check else uncheck, null, null, null
        )
        binding!!.fabArea.setCompoundDrawablesWithIntrinsicBounds(
            if (isAreaSelected) check else uncheck, null, null, null
        )
    }

    /**
     * Distance is the starting mode. The preference is overwritten with it whatever was stored
     * before.
     */
    private fun initializeDefaultSelection() {
        isDistanceSelected = true
        isAreaSelected = false
        data = "Distance"
        mapCurrentShape = data
        prefrence!!.setMapCurrentShape(mapCurrentShape)
        updateUIForSelection()
    }
}
