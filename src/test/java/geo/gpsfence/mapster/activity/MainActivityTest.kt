/*
 * End-to-end Robolectric tests that drive MainActivity through its drawer menu, its dialogs and
 * the activities it starts, much as a user would. Helper extensions find the drawer's
 * NavigationView, fire menu items and sign in through the Google button by answering the sign-in
 * activity's result. After each action they idle the main looper, so that posted work has run
 * before any assertion. Firebase Realtime Database lookups run through profileStored. The
 * saved-measures test seeds DatabaseHelper and PrefManager before launch, and every test tears
 * down billing and the Firebase session afterwards.
 */
package geo.gpsfence.mapster.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.FOREGROUND_SERVICE
import android.Manifest.permission.FOREGROUND_SERVICE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.view.Menu
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.adapter.SavedSectionMeasureAdapter
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.firebase.FirebaseMessageService
import geo.gpsfence.mapster.fragement.FeedbackFragment
import geo.gpsfence.mapster.fragement.HomeFragment
import geo.gpsfence.mapster.launchMain
import geo.gpsfence.mapster.model.GroupListModel
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.PrefManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The app's jobs, through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reads the same preferences the activity writes, so each test can check stored flags and
     * values without going through the UI.
     */
    private val prefs = PrefManager(app)

    @After
    fun tearDown() {
        // Runs after every test. It resets billing and signs out of Firebase, so a login made in
        // one test does not carry over into the next.
        BillingService.cleanup()
        FirebaseAuth.getInstance().signOut()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The drawer's menu (fragment_setting holds a NavigationView with the same id, so not by id). */
    private fun MainActivity.drawerMenu(): Menu {
        val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
        // Only direct children of the DrawerLayout are searched, and single() fails unless exactly
        // one NavigationView is found there.
        return (0 until drawer.childCount).map { drawer.getChildAt(it) }.filterIsInstance<NavigationView>().single().menu
    }

    private fun MainActivity.open(item: Int) {
        // Runs the item as if it were tapped. The idle then lets any fragment transaction or
        // dialog it posts finish before the caller looks for it.
        drawerMenu().performIdentifierAction(item, 0)
        idle()
    }

    private fun MainActivity.loginTitle() = drawerMenu().findItem(R.id.navLogin).title

    private fun click(view: View?) {
        view!!.performClick()
        idle()
    }

    private fun dialogClick(id: Int) = click(ShadowDialog.getLatestDialog().findViewById(id))

    /** Login in the drawer, Google, and the chosen account as the sign-in screen answers. */
    private fun MainActivity.logIn(email: String) {
        open(R.id.navLogin)
        dialogClick(R.id.btnGoogleLogin)
        // The Google button starts the sign-in screen for a result. The test takes that intent and
        // answers it with RESULT_OK and an email and display name, just as the sign-in screen
        // would.
        val signIn = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(signIn, Activity.RESULT_OK,
            Intent().putExtra("email", email).putExtra("displayName", "Ada Lovelace"))
        idle()
    }

    private fun profileStored(field: String, value: String): Boolean {
        var found = false
        // The query asks for profiles whose given child field equals the value. found changes only
        // if onDataChange runs during the idle below. Otherwise, including when the query is
        // cancelled, the result is false.
        FirebaseDatabase.getInstance().getReference("Android_GeoFence/Profiles").orderByChild(field).equalTo(value)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    found = snapshot.exists()
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        idle()
        return found
    }

    private fun RecyclerView.laidOut(): RecyclerView {
        // A RecyclerView attaches no row views until it is measured and laid out. Exact 1000 by
        // 2000 pixel specs give it room for the first rows, so getChildAt(0) returns a row.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
        return this
    }

    @Test
    fun startShowsHomeAndDrawerAndAsksPermissions() {
        val activity = launchMain().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is HomeFragment)
        assertEquals("Mapster", activity.findViewById<Toolbar>(R.id.toolbarBack).title)
        // The drawer menu is expected to hold 9 items.
        assertEquals(9, activity.drawerMenu().size())
        assertEquals("v1.0(1)", activity.findViewById<TextView>(R.id.versionTextView).text)
        // On start, the only permission asked for is notifications.
        assertEquals(listOf(POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Granting the notification permission makes the activity show a message dialog. Pressing
        // its OK leads to the location and foreground-service request checked next.
        activity.onRequestPermissionsResult(activity.Notification_Code, arrayOf(POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        dialogClick(R.id.txtMsgDialogOk)
        assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, FOREGROUND_SERVICE, FOREGROUND_SERVICE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = launchMain().get()
        activity.onBackPressedDispatcher.onBackPressed()
        // Pressing No in the exit dialog keeps the activity open. Pressing Yes below finishes it.
        dialogClick(R.id.txtDialog_No)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        dialogClick(R.id.txtDialog_Yes)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pushMessagePostsANotificationOpeningMain() {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // The messaging event intent must resolve to FirebaseMessageService, so the manifest is
        // checked as well as the service.
        assertEquals(FirebaseMessageService::class.java.name, app.packageManager.resolveService(event, 0)!!.serviceInfo.name)
        val service = Robolectric.buildService(FirebaseMessageService::class.java,
            event.putExtra("title", "Survey").putExtra("body", "New field to measure")).create().startCommand(0, 1).get()

        // The message's title and body extras must become exactly one notification. Its content
        // intent must open MainActivity.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Survey", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New field to measure", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // A new token is stored under fcmDeviceToken in the GeoFencePref preferences.
        service.onNewToken("t0k3n")
        assertEquals("t0k3n", app.getSharedPreferences("GeoFencePref", 0).getString("fcmDeviceToken", null))
    }

    @Test
    fun settingsSwitchRestoreDeleteAndLogout() {
        val activity = launchMain().get()
        activity.logIn("settings@example.com")
        activity.open(R.id.navSetting)
        val labels = activity.findViewById<Switch>(R.id.sMuteNotifications)
        // In this code, each click on the sMuteNotifications switch flips prefs.showDistance. The
        // first click turns it off and the second turns it back on.
        click(labels)
        assertFalse(prefs.showDistance)
        click(labels)
        assertTrue(prefs.showDistance)

        // No subscription is held, so the restore row shows the upgrade dialog.
        click(activity.findViewById(R.id.layoutRestoreSetting))
        val upgrade = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.upgrade_to_premium_txt), upgrade.findViewById<TextView>(android.R.id.message)!!.text)
        upgrade.dismiss()

        // Deleting the account removes the profile stored under user_id and clears the login flag.
        // It also hides the logout row.
        click(activity.findViewById(R.id.layoutDeleteAccountSetting))
        assertFalse(profileStored("user_id", "settings@example.com"))
        assertFalse(prefs.isUserLoggedin)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutLogutSetting).visibility)

        // Logging in again is needed before logout can be tested. Confirming the logout dialog
        // switches the drawer item back to Login.
        activity.logIn("settings@example.com")
        activity.open(R.id.navSetting)
        click(activity.findViewById(R.id.layoutLogutSetting))
        dialogClick(R.id.txtDialog_Yes)
        assertFalse(prefs.isUserLoggedin)
        assertEquals("Login", activity.loginTitle())
    }

    @Test
    fun loginSkipLinksAndGoogle() {
        val activity = launchMain().get()
        activity.open(R.id.navLogin)
        val login = ShadowDialog.getLatestDialog()
        // Skip closes the login dialog without signing in.
        dialogClick(R.id.btnSkip)
        assertFalse(login.isShowing)

        activity.open(R.id.navLogin)
        val terms = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtAcceptTermsConditions)
        (terms.text as Spanned).getSpans(0, terms.length(), ClickableSpan::class.java).forEach { it.onClick(terms) }
        val pages = listOf(shadowOf(activity).nextStartedActivity, shadowOf(activity).nextStartedActivity)
            .associateBy { it.getStringExtra(Constant.WEB_TITLE) }
        assertEquals(setOf("Terms & Conditions", "Privacy Policy"), pages.keys)
        // The Privacy Policy intent is started for real. Its title and the URL it loads come from
        // the intent, and the back button finishes it.
        val web = Robolectric.buildActivity(WebviewActivity::class.java, pages["Privacy Policy"]).setup().get()
        assertEquals("Privacy Policy", web.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals(activity.getString(R.string.privacy_policy_link), shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        click(web.findViewById(R.id.ivBack))
        assertTrue(web.isFinishing)

        // A Google login sets the login flag, relabels the drawer item Logout and stores the
        // profile under user_id. The login dialog is then no longer showing.
        activity.logIn("login@example.com")
        assertTrue(prefs.isUserLoggedin)
        assertEquals("Logout", activity.loginTitle())
        assertTrue(profileStored("user_id", "login@example.com"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun savedMeasuresListPreviewRenameShareConvertAndDelete() {
        val database = DatabaseHelper(app)
        database.saveGroup("Farm", "Distance")
        // 0xFF00AA00 is an opaque green. The 4 by 4 snapshot is filled with it, so pixel (0, 0) of
        // the row's image shows whether the file was loaded.
        val green = 0xFF00AA00.toInt()
        val snapshot = File(app.filesDir, "walk.png")
        snapshot.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(green) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        database.savePointRecord("p1", 0, "0.0,0.0\n0.01,0.0", "dot", "Distance", 0, "#FF0000")
        // The record is tied to the only group saved above, with the snapshot file's path as its
        // map image. The distance text is stored in preferences under the same point id, p1.
        database.saveRecord("p1", "Walk", "01 Jan 2026 10:00:00", snapshot.path, database.getGroupList().single().getGroupId())
        prefs.saveDistance("p1", "Line: 1.11 km")
        // READ_MEDIA_IMAGES is granted before launch.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)

        val activity = launchMain().get()
        activity.open(R.id.navSavedMeasure)
        val section = activity.findViewById<RecyclerView>(R.id.recSaved).laidOut().getChildAt(0)
        assertEquals("Farm", section.findViewById<TextView>(R.id.txtGroupName).text)
        // a section row bound again to a group without records keeps none of the last group's
        val sections = SavedSectionMeasureAdapter(activity, arrayListOf(database.getGroupList().single(), GroupListModel()))
        val holder = sections.createViewHolder(activity.findViewById(R.id.recSaved), 0)
        sections.bindViewHolder(holder, 0)
        sections.bindViewHolder(holder, 1)
        assertEquals("No Group", holder.binding.txtGroupName.text)
        assertNull(holder.binding.recSectionLayout.adapter)
        val rows = section.findViewById<RecyclerView>(R.id.recSectionLayout)
        val row = rows.laidOut().getChildAt(0)
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Walk", "01 Jan 2026 10:00:00", "Line: 1.11 km"), listOf(text(R.id.txtTitle), text(R.id.txtDate), text(R.id.txtTotalDistance)))
        val image = row.findViewById<ImageView>(R.id.imgPreviewMap)
        fun snapshotPixel() = (image.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)
        // Glide decodes the snapshot off the main thread. The loop polls up to 100 times, 20 ms
        // apart, about 2 seconds in all, and stops waiting once the pixel is green.
        repeat(100) { if (snapshotPixel() != green) { idle(); Thread.sleep(20) } } // Glide decodes off the main thread
        assertEquals(green, snapshotPixel())

        // Preview starts PreviewActivity with the record's title as pfName.
        click(row.findViewById(R.id.btnPreview))
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("Walk", preview.getStringExtra("pfName"))

        click(row.findViewById(R.id.imgEditActivityName))
        val name = row.findViewById<EditText>(R.id.txtTitle)
        name.setText("Long walk")
        // Pressing the IME Done action commits the edited title to the database. The rebind below
        // shows the new title in the row.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Long walk", database.getAllGroupData().single().fileName)
        rows.adapter!!.notifyDataSetChanged()
        assertEquals("Long walk", rows.laidOut().getChildAt(0).findViewById<TextView>(R.id.txtTitle).text.toString())

        // Share starts an activity inside this app, passing the record's points as a one-element
        // string list under points.
        click(row.findViewById(R.id.imgShare))
        val shared = shadowOf(activity).nextStartedActivity
        assertEquals(app.packageName, shared.component!!.packageName)
        assertEquals(listOf("0.0,0.0\n0.01,0.0"), shared.getStringArrayListExtra("points"))
        // The converter's package is not installed, so a toast naming it is shown instead.
        click(row.findViewById(R.id.btnConvertKML))
        assertTrue(ShadowToast.showedToast("${activity.getString(R.string.kmlconverter_package)} is not installed"))

        // Delete asks for confirmation, and Yes removes the only saved record.
        click(row.findViewById(R.id.imgDelete))
        dialogClick(R.id.txtYes)
        assertTrue(database.getAllGroupData().isEmpty())
    }

    @Test
    fun importKmlOpensTheFileButNotAnEmptyOne() {
        val activity = launchMain().get()
        // Clears activities started during launch, so that the next started activity is the
        // document picker.
        shadowOf(activity).clearNextStartedActivities()
        val kml = File(app.filesDir, "field.kml")
        // Writes the text to a file, opens the import item, answers the picker with that file's
        // URI, and returns whatever activity the import then starts, or null if none.
        fun pick(text: String): Intent? {
            kml.writeText(text)
            activity.open(R.id.navimportKml)
            val picker = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(kml)))
            return shadowOf(activity).nextStartedActivity
        }
        val opened = pick("<kml><Placemark/></kml>")!!
        assertEquals(KMLReadActivity::class.java.name, opened.component!!.className)
        assertEquals("<kml><Placemark/></kml>", opened.getStringExtra("PREVIEWPOINTS"))
        // An empty file starts no activity.
        assertNull(pick(""))
    }

    @Test
    fun profileShowsSubmitsAndUpgrades() {
        val activity = launchMain().get()
        activity.logIn("profile@example.com")
        activity.open(R.id.navProfile)
        fun field(id: Int) = activity.findViewById<EditText>(id)
        // After sign-in, the first-name field holds the first word of the display name, and the
        // email field holds the sign-in email.
        assertEquals("Ada", field(R.id.edtFirstName).text.toString())
        assertEquals("profile@example.com", field(R.id.edtEmail).text.toString())

        field(R.id.edtFirstName).setText("Augusta")
        field(R.id.edtPhoneNumber).setText("5550100")
        // Submit saves the edited first name in the stored profile. It also writes the phone
        // number to the database, where profileStored finds it.
        click(activity.findViewById(R.id.btnSubmitProfile))
        assertEquals("Augusta", prefs.getUserProfile(app, Constant.USER_PROFILE).getFname())
        assertTrue(profileStored("phone_number", "5550100"))

        // Upgrading logs under the OfferDetails tag, but no purchase completes, so the user stays
        // unsubscribed.
        click(activity.findViewById(R.id.btnUpgradeNow))
        assertTrue(ShadowLog.getLogsForTag("OfferDetails").isNotEmpty())
        assertFalse(prefs.isUserSubscribed)
    }

    @Test
    fun feedbackShareAndRate() {
        // The Android id is set before launch because the feedback URL includes it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "d3v1c3")
        val activity = launchMain().get()
        activity.open(R.id.navFeedback)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is FeedbackFragment)
        assertEquals("Feedback", activity.findViewById<Toolbar>(R.id.toolbarBack).title)
        // The expected URL is built from the SDK level, the release name, the manufacturer, the
        // Android id set above, a colour and the package id.
        assertEquals(
            "https://feedback.example/submitfeedbackv1?platform=android&osversion=${Build.VERSION.SDK_INT}" +
                "&currentversion=${Build.VERSION.RELEASE}&devicename=${Build.MANUFACTURER}" +
                "&deviceuniqueid=d3v1c3&color=002C3F&sku=geo.gpsfence.mapster",
            shadowOf(activity.findViewById<WebView>(R.id.webviewFeedback)).lastLoadedUrl
        )

        activity.open(R.id.navShare)
        // Share starts a chooser. The wrapped intent's text must end with the app's store page for
        // this package.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=${app.packageName}"))

        activity.open(R.id.navRateme)
        // Rate opens the market URI for this package.
        assertEquals("market://details?id=${app.packageName}", shadowOf(activity).nextStartedActivity.dataString)
    }
}
