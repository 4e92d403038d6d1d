/*
 * Turns incoming push messages into a system notification that opens MainActivity, and stores each
 * new messaging token through PrefManager. onMessageReceived fills the context field before
 * calling createNotification, which builds its intent and pending intent from that field.
 */
package geo.gpsfence.mapster.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.activity.MainActivity
import geo.gpsfence.mapster.utils.PrefManager

class FirebaseMessageService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "AndroidFCMService"
    }

    /**
     * Replaced by a fresh PrefManager in sendRegistrationToServer before each token is saved.
     */
    var prefManager: PrefManager = PrefManager(this)
    var context: Context? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        context = applicationContext
        // A message without a notification payload throws here and is ignored.
        try {
            createNotification(remoteMessage.notification)
        }catch (e:NullPointerException){
            e.printStackTrace()
        }

    }

    /**
     * Runs when the messaging library issues a new token; here the token is only saved to
     * preferences and is not sent anywhere by this code.
     */
    public override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        prefManager = PrefManager(this)
        prefManager.setFCMDeviceToken(token)
    }

    private fun createNotification(notification: RemoteMessage.Notification?) {
        val intent = Intent(context, MainActivity::class.java)
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished rather than stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val channelId = "1"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.applogo)
                .setContentTitle(notification!!.title)
                .setContentText(notification.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelName: CharSequence = this.getString(R.string.app_name)
        // Channels exist only from Android 8.0; creating channel "1" again on every message does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder.setChannelId(channelId)
        }
        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another one.
        notificationManager.notify(0, notificationBuilder.build())
    }

}
