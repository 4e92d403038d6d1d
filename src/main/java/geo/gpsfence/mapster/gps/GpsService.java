/*
 * Foreground service that records a route from GPS fixes. onStartCommand posts the notification
 * and checks permission and GPS. A bound screen then calls setCallbacks and startTracking. Fixes
 * arrive each second on the main thread. Each fix is appended, the length is recomputed in the
 * unit stored in preferences, and the result is broadcast with a copy of the route. Tracking ends
 * at the first fix after callbacks.stop() returns true, or when the service is destroyed. Either
 * way, the running preference is cleared and a final broadcast goes out with running false.
 */
package geo.gpsfence.mapster.gps;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import geo.gpsfence.mapster.R;
import geo.gpsfence.mapster.utils.Constant;
import geo.gpsfence.mapster.utils.PrefManager;
import geo.gpsfence.mapster.utils.Utils;

/**
 * Foreground service that records GPS fixes while a measure by GPS runs. After each fix it
 * broadcasts the action "GPS" with the route so far and its length; "action" 4 when it cannot
 * record (no location permission or GPS off).
 */
public class GpsService extends Service implements LocationListener {
    /**
     * startForeground rejects an id of 0, so a positive id is needed.
     */
    private static final int NOTIFICATION_ID = 1;

    /** The length of the route recorded last, as "value#unit". */
    public static String distance = "";

    private final IBinder binder = new LocalBinder();
    /**
     * Only the main-looper location callbacks and startTracking change this list, so it is not
     * touched from two threads.
     */
    private final ArrayList<LatLng> route = new ArrayList<>();
    private ServiceCallbacks callbacks;
    private LocationManager locationManager;
    private boolean tracking;

    /**
     * This binder returns the service object itself, so it works only for clients running in the
     * same process.
     */
    public class MyBinder extends Binder {
        public GpsService getService() {
            return GpsService.this;
        }
    }

    public class LocalBinder extends MyBinder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is called before the check, so the notification is posted even on the failing path,
        // which then broadcasts the failure and stops the service.
        startForeground(NOTIFICATION_ID, notification());
        if (!canTrack(this)) {
            sendFailed();
            stopSelf();
        }
        // START_NOT_STICKY tells the system not to recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public void setCallbacks(ServiceCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Starts taking GPS fixes; the screen draws the route on its map from the broadcasts. */
    public void startTracking(Context context, GoogleMap map) {
        // Permission and GPS are checked again because either can change between starting the
        // service and starting a measure. On failure, route and distance keep their old values.
        if (!canTrack(context)) {
            sendFailed();
            return;
        }
        // Clearing here keeps a new measure from extending the previous route.
        route.clear();
        distance = "";
        tracking = true;
        // Requests the GPS provider only, every 1000 ms with a 0 m minimum distance. Callbacks run
        // on the main looper.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Stopping is checked only when a fix arrives, so one more fix must come in after stop()
        // turns true. That fix is not recorded.
        if (callbacks != null && callbacks.stop()) {
            stopTracking();
            return;
        }
        route.add(new LatLng(location.getLatitude(), location.getLongitude()));
        // The preference string is parsed as an int, and a non-numeric value throws
        // NumberFormatException. The length is recomputed over the whole route on every fix, in
        // "value#unit" form.
        distance = Utils.INSTANCE.getLineDistance(route,
                Integer.parseInt(new PrefManager(this).measureTypeDistance()));
        Intent intent = broadcast(true);
        // The "Location" extra carries only the latitude of the fix.
        intent.putExtra("Location", location.getLatitude());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // The tracking flag makes stopTracking run once, so destroying the service after a stop()
        // does not remove updates or broadcast a second time.
        stopTracking();
        super.onDestroy();
    }

    private void stopTracking() {
        if (!tracking) {
            return;
        }
        tracking = false;
        // locationManager is set here because canTrack assigned it when startTracking set tracking
        // to true.
        locationManager.removeUpdates(this);
        new PrefManager(this).setRunning(false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast(false));
    }

    private Intent broadcast(boolean running) {
        Intent intent = new Intent("GPS");
        intent.putExtra(Constant.IS_RUNNING, running);
        // A copy is sent, so receivers get a snapshot that later fixes do not change.
        intent.putExtra(Constant.LAT_LONG_LIST, new ArrayList<>(route));
        intent.putExtra(Constant.DISTANCE, distance);
        return intent;
    }

    private void sendFailed() {
        Intent intent = broadcast(false);
        // action 4 marks the failure; the route and distance sent are whatever the service
        // currently holds.
        intent.putExtra("action", 4);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private boolean canTrack(Context context) {
        // Assigning the manager here is what gives startTracking and stopTracking a non-null
        // locationManager.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private Notification notification() {
        String channelId = getString(R.string.notification_channel_id);
        // Notification channels exist only from Android O; on older versions the compat builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.gps_measurement), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.gps_measurement))
                .setSmallIcon(R.drawable.notificationicons)
                .build();
    }
}
