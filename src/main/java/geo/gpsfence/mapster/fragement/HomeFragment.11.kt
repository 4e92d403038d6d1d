package geo.gpsfence.mapster.fragement

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.SphericalUtil
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.SessionManager
import geo.gpsfence.mapster.utils.Utils
import java.util.ArrayList

@Suppress("NAME_SHADOWING", "SENSELESS_COMPARISON", "DEPRECATION", "HardCodedStringLiteral")
class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback, ServiceCallbacks,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener, LocationListener,
	GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, View.OnClickListener {

	private var mMap: GoogleMap? = null
	private var currentLatitude = 0.0
	private var currentLongitude = 0.0
	private var isFabStop = false
	private var isAreaSelected = false
	private var mLocationRequest: LocationRequest? = null
	private var mGoogleApiClient: GoogleApiClient? = null
	private var sessionManager: SessionManager? = null
	private var isFirstTime = false
	private var isLocationCalled = false
	private var bitmap: Bitmap? = null
	private var midLineModels = ArrayList<AllLineModel>()
	private var mapCurrentShape: String? = null
	private var isDistanceEnable = false
	private var selectedLineDistanceSave: String? = null
	private var spinPos: Int = 0
	private var isInsert = false
	override fun onConnected(bundle: Bundle?) {
		mLocationRequest = LocationRequest()
		mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
		// On SDK 34 and up, updates are requested only when both foreground-service permissions
		// are also granted. On lower versions, the fine and coarse location grants are enough.
		if (Build.VERSION.SDK_INT >= 34) {
			if (ContextCompat.checkSelfPermission(
					requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
				) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
					requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
				) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
					requireContext(), Manifest.permission.FOREGROUND_SERVICE
				) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
					requireContext(), Manifest.permission.FOREGROUND_SERVICE_LOCATION
				) == PackageManager.PERMISSION_GRANTED
			) {
				// Updates are requested only when the client exists and is connected. Otherwise
				// this callback does nothing.
				if (mGoogleApiClient != null) {
					if (mGoogleApiClient!!.isConnected) {
						LocationServices.FusedLocationApi.requestLocationUpdates(
							mGoogleApiClient!!, mLocationRequest!!, this
						)
					}
				}
			}
		} else if (Build.VERSION.SDK_INT >= 33) {
			if (ContextCompat.checkSelfPermission(
					requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
				) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
					requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
				) == PackageManager.PERMISSION_GRANTED
			) {
				if (mGoogleApiClient != null) {
					if (mGoogleApiClient!!.isConnected) {
						LocationServices.FusedLocationApi.requestLocationUpdates(
							mGoogleApiClient!!, mLocationRequest!!, this
						)
					}
				}
			}
		} else {
			if (ContextCompat.checkSelfPermission(
					requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
				) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
					requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
				) == PackageManager.PERMISSION_GRANTED
			) {
				if (mGoogleApiClient != null) {
					if (mGoogleApiClient!!.isConnected) {
						LocationServices.FusedLocationApi.requestLocationUpdates(
							mGoogleApiClient!!, mLocationRequest!!, this
						)
					}
				}
			}
		}
	}

	@Suppress("DEPRECATION")
	override fun onLocationChanged(location: Location) {
		currentLatitude = location.latitude
		currentLongitude = location.longitude
		val lat: Double
		val lon: Double
		// The camera is handled only on the first fix after both flags are set. isFirstTime is
		// cleared only when nothing throws, so a NullPointerException from the session values
		// means the next location retries.
		if (isFirstTime) {
			if (isLocationCalled) {
				try {
					// When a position is stored in the session, it overrides the live fix in
					// currentLatitude and currentLongitude.
					if (sessionManager!!.latitude!!.isNotEmpty() && sessionManager!!.getlongitude()!!.isNotEmpty()) {
						lat = sessionManager!!.latitude!!.toDouble()
						lon = sessionManager!!.getlongitude()!!.toDouble()
						currentLatitude = lat
						currentLongitude = lon
						CameraPosition.Builder().target(
							LatLng(
								currentLatitude, currentLongitude
							)
						).zoom(15f).build()
					} else {
						if (mMap != null) {
							val cameraPosition = CameraPosition.Builder().target(
								LatLng(
									currentLatitude, currentLongitude
								)
							).zoom(19f).build()
							val cameraUpdate =
								CameraUpdateFactory.newCameraPosition(cameraPosition)
							mMap!!.animateCamera(cameraUpdate)
						}
					}
					isFirstTime = false
				} catch (e: NullPointerException) {
					e.printStackTrace()
				}
			}
		}
	}

	private fun resetMapBearing() {
		// Keep the current target and zoom, turn the map back to north
		if (mMap != null) {
			mMap!!.animateCamera(
				CameraUpdateFactory.newCameraPosition(
					CameraPosition.Builder().target(mMap!!.cameraPosition.target).zoom(
						mMap!!.cameraPosition.zoom
					).bearing(0f).build()
				)
			)
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// The totals and preference values are refreshed only after an insert has happened.
		if (isInsert) {
			totalLine()
			setCalculation(selectedLineDistanceSave)
			isDistanceEnable = prefrence!!.showDistance
			prefrence!!.fabState = isFabStop
		}
	}

	private fun dragLine(marker: Marker) {
		midLineModels.find { mLine -> mLine.markerPoints.any { it.id == marker.id } }
			?.let { lineModel ->
				val index = lineModel.markerPoints.indexOfFirst { it.id == marker.id }
				if (index != -1) {
					// The dragged point's position is written back first, so the polyline, polygon
					// and distance recalculations below all see the new position.
					lineModel.markerPoints[index].position = marker.position

					val updatedPoints = lineModel.markerPoints.map { it.position }
					lineModel.polyline?.points = updatedPoints
					lineModel.polygon?.points = updatedPoints
					updateDistances(lineModel)
					recalculateDistances()
					if (lineModel.polyline != null) {
						Utils.getLineDistance(updatedPoints, prefrence.measureTypeDistance()!!.toInt()).toString()
						mapCurrentShape = "Distance"
					}
					if (lineModel.polygon != null) {
						val areaValue =
							Utils.measureArea(
								requireContext(),
								updatedPoints,
								prefrence.measureTypeArea()!!.toInt()
							)
						mapCurrentShape = "Area"
						setTotalCalculation(areaValue.toString())
						setCalculation(areaValue)
					}
				}
			}
	}

	private fun updateDistances(lineModel: AllLineModel) {
		val pointsSize = lineModel.markerPoints.size

		// With fewer than two points there is no segment, so no label is updated.
		if (pointsSize >= 2) {
			for (i in 0 until pointsSize - 1) {
				val startPoint = lineModel.markerPoints[i].position
				val endPoint = lineModel.markerPoints[i + 1].position
				val distance = Utils.getLineDistance(
					listOf(startPoint, endPoint),
					prefrence.measureTypeDistance()!!.toInt()
				)

				updateDistanceMarker(lineModel, i, distance)
			}

			// The closing edge from the last point back to the first gets a label only when area
			// mode is on and the model has a polygon. That label is measured with the area unit
			// setting.
			if (isAreaSelected && lineModel.polygon != null) {
				val lastIndex = pointsSize - 1
				val startPoint = lineModel.markerPoints[lastIndex].position
				val endPoint = lineModel.markerPoints[0].position
				val distance = Utils.getAreaLineDistance(
					listOf(startPoint, endPoint),
					prefrence.measureTypeArea()!!.toInt()
				)
				updateDistanceMarker(lineModel, lastIndex, distance)
			}
		}
	}

	private fun updateDistanceMarker(lineModel: AllLineModel, index: Int, distance: String) {
		// An index at or beyond distMarkerList.size has no label marker, so it is skipped rather
		// than failing.
		if (index < lineModel.distMarkerList.size) {
			val marker = lineModel.distMarkerList[index]
			val startPoint = lineModel.markerPoints[index].position
			// For the closing edge of a polygon there is no next point, so the segment wraps back
			// to point 0.
			val endPoint = lineModel.markerPoints.getOrNull(index + 1)?.position
				?: lineModel.markerPoints[0].position
			// The label is placed at the plain average of the two endpoints' latitudes and
			// longitudes. For example, (10, 20) and (12, 24) give (11, 22).
			marker.position = LatLng(
				(startPoint.latitude + endPoint.latitude) / 2,
				(startPoint.longitude + endPoint.longitude) / 2
			)
			val bitmap = textAsBitmap(distance)
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
			marker.title = distance
			if (prefrence.showDistance) {
				val bearing = SphericalUtil.computeHeading(startPoint, endPoint).toFloat()
				// The heading runs from -180 to 180 degrees and the label is turned 90 degrees
				// from it. For example, a heading of 45 gives a rotation of -45, and a heading of
				// -30 gives 60.
				marker.rotation = if (bearing < 0) bearing + 90 else bearing - 90
			}
		}
	}

	private fun recalculateDistances() {
		var totalDistance = 0.0
		var selectedLineDistance = ""

		midLineModels.forEachIndexed { index, lineModel ->
			val pointsList = lineModel.markerPoints.map { it.position }
			if (pointsList.size >= 2) {
				val lineDistanceStr = Utils.getLineDistance(pointsList, prefrence!!.measureTypeDistance()!!.toInt())
				// Utils.getLineDistance returns a number and its unit joined by '#'; only the part
				// before the first '#' is summed, and a string with no '#' is taken whole.
				val splitIndex = lineDistanceStr.indexOf('#')
				val numericTextOnly = if (splitIndex != -1) {
					lineDistanceStr.substring(0, splitIndex).trim()
				} else {
					lineDistanceStr.trim()
				}
				// Text that does not parse as a double adds 0.0, so one unreadable line never
				// stops the total from being built.
				var lineDistance = numericTextOnly.toDoubleOrNull() ?: 0.0
				if (index == spinPos) {
					selectedLineDistance = lineDistanceStr
				}

				totalDistance += lineDistance
			}
		}
		// String.format uses the default locale, so the decimal separator can be a comma.
		val formattedDistance = String.format("%.2f", totalDistance)
		// The total borrows its unit from the selected line's string. If no line at index spinPos
		// has two or more points, selectedLineDistance stays empty and the total falls back to the
		// literal "units".
		val totalDistanceString = if (selectedLineDistance.contains('#')) {
			formattedDistance + " " + selectedLineDistance.substringAfter('#').trim()
		} else {
			formattedDistance + " units"
		}

		// Update UI safely
		Handler(Looper.getMainLooper()).post {
			setTotalCalculation(totalDistanceString)
			setCalculation(selectedLineDistance)
		}

	}
}
