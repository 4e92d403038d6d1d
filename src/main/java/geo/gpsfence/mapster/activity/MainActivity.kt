/*
 * Hosts the navigation drawer and swaps screen fragments into content_frame, and also runs the
 * startup prompts, KML import and Google sign-in. onCreate wires the toolbar and drawer, chains
 * the permission and battery dialogs, binds the login menu item and shows the home screen. Drawer
 * taps reach displayItem, which either commits a fragment or starts an action. Picker and sign-in
 * results come back through onActivityResult, keyed by REQUEST_CODE or Req_Code. PrefManager's
 * logged-in flag is shared state that sets nav_login's Login or Logout title.
 */
package geo.gpsfence.mapster.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.FOREGROUND_SERVICE
import android.Manifest.permission.FOREGROUND_SERVICE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import android.util.Log

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging

import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ActivityMainBinding
import geo.gpsfence.mapster.fragement.FeedbackFragment
import geo.gpsfence.mapster.fragement.HomeFragment
import geo.gpsfence.mapster.fragement.ProfileFragment
import geo.gpsfence.mapster.fragement.SavedMeasureFragment
import geo.gpsfence.mapster.fragement.SettingFragment
import geo.gpsfence.mapster.model.ProfileModel
import geo.gpsfence.mapster.model.RecordsModel
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.SessionManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.HashMap

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Registers itself as the NavigationView listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected and is routed to displayItem.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {


    /**
     * Bound only by updateNavigationDrawerMenu. displayItem, UpdateUI and signOut dereference it
     * with !!, so updateNavigationDrawerMenu must run first; onCreate calls it before the first
     * displayItem. Its title text, "Login" or "Logout", is what the login branch of displayItem
     * compares against.
     */
    var nav_login: MenuItem? = null
    /**
     * Created in onCreate and attached to the drawer there; the !! uses in onCreate rely on that
     * assignment coming first.
     */
    var actionBarDrawerToggle: ActionBarDrawerToggle? = null
    private lateinit var binding: ActivityMainBinding
    /**
     * Assigned in onCreate before any prompt or menu update reads the logged-in or GPS flags.
     * Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var prefrence: PrefManager


    private var doubleBackToExitPressedOnce = false
    private var isStart = false
    private var isStop = false
    private var bound = false
    private var models: RecordsModel = RecordsModel()
    private var fileNameResult: String? = null
    /**
     * Request code for the KML document picker. onActivityResult tells it apart from Req_Code
     * (123), which marks the Google sign-in result.
     */
    private val REQUEST_CODE = 777

    var file: File? = null
    lateinit var headerView: View
    lateinit var versionTv: TextView
    var nav_version = ""

    /**
     * Request code for the location permission request sent from dialogMessage.
     * onRequestPermissionsResult matches on it.
     */
    val  MY_PERMISSIONS_REQUEST_LOCATION= 99
    val  Req_Code= 123
    /**
     * Request code for the notification permission request. A grant for this code continues the
     * startup chain into checkLocationPermission.
     */
    val  Notification_Code= 707
    val AlarmReminders_Code=124
    /**
     * Filled by UpdateUI from the Google account and saved through PrefManager under
     * Constant.USER_PROFILE once login succeeds.
     */
    var profileModel= ProfileModel()
    /**
     * Holds the key generated by push() when UpdateUI creates a new profile node; it is copied
     * into profileModel only after the write succeeds.
     */
    var userId=""
    /**
     * Email of the signed-in Google account. UpdateUI uses it as the value to match against each
     * profile's user_id child.
     */
    var emailId=""
    /**
     * Reference to the Android_GeoFence/Profiles node. It is a property initializer, so it runs
     * when the activity object is constructed, before onCreate.
     */
    var  db= FirebaseDatabase.getInstance().getReference("Android_GeoFence/Profiles")
    /**
     * Assigned only in showLoginDialog. UpdateUI dismisses it after a database result, so that
     * path assumes the login dialog was built earlier.
     */
    lateinit var loginDialog: Dialog
    lateinit var inapp_PurchaseDialog: Dialog
    var sessionManager:SessionManager?=null


    //AppleSignIn
    var appleid=""
    var userName =""
    var userMail=""

    //Google Login
    lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Built in showLoginDialog with an ID-token request; the Firebase credential in UpdateUI needs
     * that token.
     */
    private lateinit var gso: GoogleSignInOptions
    /**
     * Assigned in onCreate and again in showLoginDialog. It is used for Firebase credential
     * sign-in, sign-out and the provider flow.
     */
    private lateinit var firebaseAuth: FirebaseAuth


    /**
     * Order matters: the binding must be inflated before any view access, and prefrence must be
     * set before the permission and power prompts and before updateNavigationDrawerMenu. The three
     * toolbar controls are hidden at the end, and displayItem(R.id.navHome) then makes them
     * visible again for the home screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        // set drawerToggle
        actionBarDrawerToggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, R.string.nav_open, R.string.nav_close
        )
        //Get Application current version code and version name
        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        // Builds the drawer header label from the package info. For example, versionName "1.4"
        // with versionCode 12 gives "v1.4(12)".
        nav_version = "v" + pInfo.versionName + "(" + pInfo.versionCode + ")"
        // Index 0 is the first header view inflated into the NavigationView; the version label is
        // looked up inside it.
        headerView = binding.navView.getHeaderView(0)
        versionTv = headerView.findViewById(R.id.versionTextView)
        versionTv.text = nav_version

        // Replaces the toolbar navigation icon with the menu drawable. The click listener set
        // below decides what a tap on the toolbar does.
        binding.mainLayout.toolbarBack.setNavigationIcon(R.drawable.ic_menu_bar)

        binding.drawerLayout.addDrawerListener(actionBarDrawerToggle!!)
        actionBarDrawerToggle!!.isDrawerIndicatorEnabled = true
        actionBarDrawerToggle!!.syncState()

        // calling sync state is necessary or else your hamburger icon wont show up
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        prefrence= PrefManager(this@MainActivity)

        //Google Auth
        firebaseAuth= FirebaseAuth.getInstance()
        FirebaseApp.initializeApp(this)
        // Uses default options here. showLoginDialog replaces this client with one that also
        // requests an ID token and email, and signOut uses whichever client is current.
        googleSignInClient= GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN)

        // toolbar fancy stuff
        binding.mainLayout.toolbarBack.setOnClickListener(View.OnClickListener {

            // Toggles the drawer: a closed drawer is opened and the keyboard is hidden so it does
            // not cover the drawer; an open drawer is closed.
            if (!binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.openDrawer(GravityCompat.START)

                hideKeyboard()
            } else {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
            }
        })

        // Starts the permission chain. On API 33 and up it asks for notifications first, and the
        // location check only follows once that grant comes back; on older versions it goes
        // straight to the location check.
        getNotificationPermission()

        // This callback is always enabled, so the back button never pops the fragment back stack.
        // Every back press shows the exit confirmation dialog instead.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dialogExitApp()
            }

        })


        // Each of these two calls builds a dialog but shows it only when its own device condition
        // holds, so startup can stack up to two of them on top of the location dialog.
        enableAutoStart()
        checkPowerSaver()

        binding.navView.setNavigationItemSelectedListener(this)

        // Must run before displayItem, because displayItem's login branch dereferences nav_login.
        updateNavigationDrawerMenu()
        binding.mainLayout.txtSave.visibility= View.GONE
        binding.mainLayout.imgHomes.visibility= View.GONE
        binding.mainLayout.imgMapOption.visibility= View.GONE
        // Commits the home fragment and re-shows the save, home and map-option controls that were
        // hidden just above.
        displayItem(R.id.navHome)
    }

    /**
     * Does nothing when there is no focused view or no input method service. Otherwise it hides
     * the soft keyboard using the focused view's window token.
     */
    fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        val currentFocusedView = currentFocus
        if (inputMethodManager != null && currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
        }
    }

    private fun getFirebaseToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            val token = task.result

            sendRegistrationToServer(token)
        }
    }

    /**
     * Build.VERSION_CODES.S_V2 is API 32, so the first branch runs on API 33 and above, where
     * POST_NOTIFICATIONS is a runtime permission. Any exception thrown while requesting is
     * swallowed, and in that case no location check runs on this path.
     */
    fun getNotificationPermission(){
        try{
            if(Build.VERSION.SDK_INT> Build.VERSION_CODES.S_V2){
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        POST_NOTIFICATIONS), Notification_Code)
            }else{
                checkLocationPermission()
            }

        }catch (ex:Exception){}
    }

    fun checkScheduleExactAlarmPermission(){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.S){
            val alertDialog= AlertDialog.Builder(this)
            alertDialog.setTitle(getString(R.string.alarms_reminders_title))
            alertDialog.setMessage(getString(R.string.alarms_reminder_txt))
            alertDialog.setNegativeButton(getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            alertDialog.setPositiveButton(getString(R.string.continues),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    val alarmReminderIntent=Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                     startActivity(alarmReminderIntent)

                })
            alertDialog.show()

        }
    }

    /**
     * Shows the explanation dialog when any required permission is missing; with everything
     * granted it does nothing. On API 34 and up, the foreground-service permissions count too, so
     * a device with both location grants but no FOREGROUND_SERVICE_LOCATION still gets the dialog.
     * On older versions only fine and coarse location are checked.
     */
    fun checkLocationPermission(){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            if (ContextCompat.checkSelfPermission(
                    this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    this, FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    this, FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                dialogMessage()
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    this,
                    ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                dialogMessage()
            }
        }else{
            if (ContextCompat.checkSelfPermission(
                    this,
                    ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    this,
                    ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                dialogMessage()
            }
        }
    }

    /**
     * Explains the GPS need, then requests the version-matching permission set when OK is tapped.
     * The dialog cannot be cancelled, so OK is the only way out. The GPS-service preference is set
     * to true as soon as the request is issued, before the user has answered it.
     */
    fun dialogMessage(){
        val dialog = Dialog(this, R.style.CustomBottomSheetDialogTheme)
        val window = dialog.window
        // The window is fetched before setContentView, and its background is made transparent and
        // then given the rounded drawable, so the layout's rounded corners show. Every dialog in
        // this class repeats this setup.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        val txtView = dialog.findViewById<TextView>(R.id.txtMsgDialog)
        txtView.text = resources.getString(R.string.gps_message)
        val txtOk = dialog.findViewById<Button>(R.id.txtMsgDialogOk)
        txtOk.setOnClickListener {
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ) {
                    ActivityCompat.requestPermissions(this,
                        arrayOf(
                            ACCESS_FINE_LOCATION,
                            ACCESS_COARSE_LOCATION,
                            FOREGROUND_SERVICE,
                            FOREGROUND_SERVICE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
                    prefrence.setGpsServiceEnable(true)
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(this,
                        arrayOf(
                            ACCESS_FINE_LOCATION,
                            ACCESS_COARSE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
                prefrence.setGpsServiceEnable(true)
                }else{
                ActivityCompat.requestPermissions(this,
                    arrayOf(
                        ACCESS_FINE_LOCATION,
                        ACCESS_COARSE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
                prefrence.setGpsServiceEnable(true)
                }
        }

        dialog.setCancelable(false)
        dialog.show()
    }

    private fun sendRegistrationToServer(token: String?) {
        prefrence=PrefManager(this)
        prefrence.setFCMDeviceToken(token)
    }

    /**
     * Builds the battery-optimization dialog every time but shows it only when Build.MANUFACTURER
     * contains the tested token and the app is not already exempt. Tapping the button opens the
     * system request to ignore battery optimizations for this package. If no activity can handle
     * it, the exception is only printed.
     */
    fun enableAutoStart(){
        val packageName: String

        val dialog = Dialog(this)
        val powerManager =getSystemService(Context.POWER_SERVICE) as PowerManager
        packageName =getPackageName()

        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)

        val txtView = dialog.findViewById<TextView>(R.id.txtMsgDialog)
        txtView.text= resources.getString(R.string.please_allow_background_power_settig)

        val txtSetting = dialog.findViewById<TextView>(R.id.txtMsgDialogOk)
        txtSetting.setOnClickListener {
            dialog.dismiss()

            try {
                val intent = Intent()
                intent.action= Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                // The system request screen needs the app's package as a package: URI in the
                // intent data.
                intent.data= Uri.parse("package:$packageName")
                startActivity(intent)
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }

        dialog.setCancelable(false)
        val manufacturer: String = Build.MANUFACTURER

        // only vivo devices are asked to exempt the app from battery optimization
        if (manufacturer.contains("vivo") ){
            if(!powerManager.isIgnoringBatteryOptimizations(packageName)){
                dialog.show()
            }

        }

    }

    /**
     * Shows a non-cancellable prompt only while the device is in power save mode. The button opens
     * the battery saver settings screen. A failure to start that screen is only printed, and the
     * dialog is already dismissed by then.
     */
    fun checkPowerSaver(){
        val powerManager =getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName =getPackageName()

        val dialog = Dialog(this)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)

        val txtView = dialog.findViewById<TextView>(R.id.txtMsgDialog)
        txtView.text= resources.getString(R.string.please_of_power_save_mode)

        val txtSetting = dialog.findViewById<TextView>(R.id.txtMsgDialogOk)
        txtSetting.setOnClickListener {
            dialog.dismiss()

            try {
                val intent = Intent()
                intent.action= Settings.ACTION_BATTERY_SAVER_SETTINGS
                startActivity(intent)
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }

        dialog.setCancelable(false)
        if (powerManager.isPowerSaveMode()){
            dialog.show()
        }
    }

    /**
     * Confirms logout. Yes starts signOut, which finishes asynchronously, so the dialog closes
     * before the Google and Firebase sign-outs complete; No only closes it.
     */
    fun dialogLogout(){
        val dialog = Dialog(this)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_logout)

        val txtYes = dialog.findViewById<TextView>(R.id.txtDialog_Yes)
        val txtNo = dialog.findViewById<TextView>(R.id.txtDialog_No)

        txtYes.setOnClickListener {
            signOut()
            dialog.dismiss()
        }

        txtNo.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCancelable(false)
        dialog.show()
    }


    /**
     * Returning true marks the tapped item as the selected drawer item; the routing itself happens
     * in displayItem.
     */
    @SuppressLint("MissingSuperCall")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        displayItem(item.itemId)
        return true
    }

    @SuppressLint("CommitTransaction")
    fun   displayItem(itemId:Int){
        var fragment: Fragment? =null
        var addtobackStack = false
        var tag: String? = null
        if (itemId == R.id.navHome) {
            // Worked case: on the first Home tap no fragment is tagged "HomeFragment", so a new
            // one is created and added to the back stack. A later Home tap finds that instance and
            // commits it again without another back-stack entry.
            fragment = supportFragmentManager.findFragmentByTag("HomeFragment")
            if (fragment == null) {
                fragment = HomeFragment()
                addtobackStack = true
            }
            binding.mainLayout.txtSave.visibility = View.VISIBLE
            binding.mainLayout.imgHomes.visibility = View.VISIBLE
            binding.mainLayout.imgMapOption.visibility = View.VISIBLE
            binding.mainLayout.toolbarBack.setTitle(R.string.app_name)
            tag = "HomeFragment"
        } else if (itemId == R.id.navSavedMeasure) {
            fragment = SavedMeasureFragment()
            binding.mainLayout.txtSave.visibility = View.GONE
            binding.mainLayout.imgHomes.visibility = View.GONE
            binding.mainLayout.imgMapOption.visibility = View.GONE
            binding.mainLayout.toolbarBack.setTitle("SAVED FILES")
            tag = "SavedMeasureFragment"
        } else if (itemId == R.id.navimportKml) {
            // Opens the document picker and commits no fragment. The chosen file is handled later
            // in onActivityResult.
            selectKMLFile()
            binding.drawerLayout.closeDrawer(GravityCompat.START)


        } else if (itemId == R.id.navSetting) {
            fragment = SettingFragment()
            binding.mainLayout.txtSave.visibility = View.GONE
            binding.mainLayout.imgHomes.visibility = View.GONE
            binding.mainLayout.imgMapOption.visibility = View.GONE
            binding.mainLayout.toolbarBack.setTitle("Settings")
            tag = "settingFragment"
        } else if (itemId == R.id.navFeedback) {
            fragment = FeedbackFragment()
            binding.mainLayout.toolbarBack.setTitle("Feedback")
            binding.mainLayout.imgHomes.visibility = View.GONE
            binding.mainLayout.imgMapOption.visibility = View.GONE
            binding.mainLayout.txtSave.visibility = View.GONE
            tag = "feedbackFragment"
        } else if (itemId == R.id.navRateme) {
            launchMarket()
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else if (itemId == R.id.navShare) {
            Toast.makeText(applicationContext, "Share", Toast.LENGTH_SHORT).show()
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            openShareDialog(this)
        } else if (itemId == R.id.navLogin) {
            // Acts only when the preference flag and the menu title agree: a logged-out user whose
            // item reads "Login" gets the login dialog, and a logged-in user whose item reads
            // "Logout" gets the logout confirmation. If they disagree, nothing happens.
            if (!prefrence.isUserLoggedin()){
                if(nav_login!!.title == "Login"){
                    showLoginDialog()
                    binding.drawerLayout.closeDrawer(GravityCompat.START)
                }
            }else{
                if(prefrence.isUserLoggedin()){
                    if (nav_login!!.title=="Logout"){
                        dialogLogout()
                        binding.drawerLayout.closeDrawer(GravityCompat.START)
                    }
                }
            }
        } else if (itemId == R.id.navProfile) {
            fragment = ProfileFragment()
            binding.mainLayout.toolbarBack.setTitle("Profile")
            binding.mainLayout.imgHomes.visibility = View.GONE
            binding.mainLayout.imgMapOption.visibility = View.GONE
            binding.mainLayout.txtSave.visibility = View.GONE
            tag = "profileFragment"
            binding.drawerLayout.closeDrawer(GravityCompat.START)

            if (!binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.openDrawer(GravityCompat.START)

                hideKeyboard()
            }

        }

        // check fragment is not null
        if (fragment != null) {
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            // The tag passed here is the class simple name, not the local tag variable;
            // findFragmentByTag in the Home branch depends on that.
            transaction.replace(R.id.content_frame, fragment, fragment.javaClass.simpleName)
            if (addtobackStack) {
                transaction.addToBackStack(tag)
            }
            transaction.commit()
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Sends a plain-text share containing the app name and a store link built from this package
     * name, through a system chooser.
     */
    fun openShareDialog(context: Context) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share app " + resources.getString(R.string.app_name))
        val sAux = "Hi friends I found awesome app ${resources.getString(R.string.app_name)} check here "
        val SHARE_URL = "https://play.google.com/store/apps/details?id=$packageName"
        shareIntent.putExtra(Intent.EXTRA_TEXT, sAux + SHARE_URL)
        startActivity(Intent.createChooser(shareIntent, "Share link!"))
    }

    private fun selectKMLFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*" // Select all file types
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/vnd.google-earth.kml+xml"))
        startActivityForResult(intent, REQUEST_CODE)
    }


    @Throws(IOException::class)
    fun parseKmlFile(inputStream: InputStream) {
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()

            parser.setInput(inputStream, null)

            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.name == "Placemark") {
                    val name = parser.getAttributeValue(null, "name")
                    // You can do something with the name of the placemark here
                }

                eventType = parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream.close()
        }
    }

    @Throws(IOException::class)
    fun readKmlFile(context: Context, fileUri: Uri) {
        val contentResolver: ContentResolver = context.contentResolver

        val inputStream: InputStream? = contentResolver.openInputStream(fileUri)

        inputStream?.let {
            parseKmlFile(it)
        }
    }

    /**
     * Non-cancellable exit confirmation reached from the back-press callback. Yes calls
     * finishAffinity, which finishes this activity and the activities below it in the same task
     * that share its affinity.
     */
    fun dialogExitApp(){
        val dialog = Dialog(this)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_exitapp)

        val txtYes = dialog.findViewById<TextView>(R.id.txtDialog_Yes)
        val txtNo = dialog.findViewById<TextView>(R.id.txtDialog_No)

        txtYes.setOnClickListener {
            finishAffinity()
            dialog.dismiss()
        }

        txtNo.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Opens this app's store page through a market: URI. When no installed app handles that
     * scheme, startActivity throws ActivityNotFoundException and a toast is shown instead.
     */
    private fun launchMarket() {
        val uri: Uri = Uri.parse("market://details?id=$packageName")
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(applicationContext, "unable to find market app", Toast.LENGTH_LONG)
                .show()
        }
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * Handles two request codes. A successful KML pick is read into memory and sent to
     * KMLReadActivity. The Google sign-in result is passed to handleResult whatever its result
     * code. Any other code, including a cancelled pick with REQUEST_CODE, does nothing but call
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            val fileUri: Uri? = data.data
            if (fileUri != null) {
                try {
                    val inputStream :InputStream?= contentResolver.openInputStream(fileUri)

                    if (inputStream!!.available() > 0) {
                        var bytesRead: Int
                        val outputStream = ByteArrayOutputStream()
                        // The file is copied in 16 KiB chunks until read returns -1. For a
                        // 40,000-byte file the reads return 16384, 16384 and 7232 bytes, and the
                        // next read returns -1.
                        val buffer = ByteArray(16384)
                        while (inputStream.read(buffer, 0, buffer.size).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                        // Decodes the bytes with the platform default charset. Content that is
                        // blank after trimming is dropped, and no activity is started for it.
                        val content = outputStream.toString()
                        if (content.trim().isNotEmpty()) {
                            val intent = Intent(this, KMLReadActivity::class.java)
                            intent.putExtra("PREVIEWPOINTS", content)
                            intent.putExtra("PREVIEWFILENAME", fileUri.toString())
                            // KMLReadActivity receives the whole file text, the URI string as the
                            // file name, and the string "2" under PREVIEWISDISTANCE.
                            intent.putExtra("PREVIEWISDISTANCE", "2")
                            startActivity(intent)
                        }
                        outputStream.flush()
                    }
                } catch (e: FileNotFoundException) {
                    Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show()
                } catch (e: IOException) {
                    Toast.makeText(this, "Error reading file", Toast.LENGTH_SHORT).show()
                }
            }
        }else if (requestCode==Req_Code){

            // Builds the sign-in Task from the returned intent. Any exception thrown by
            // handleResult is swallowed here, so a failed sign-in leaves the login dialog as it
            // was.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)

            try {
                handleResult(task)

            }catch (ex:Exception){}
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_LOCATION-> {

                if (grantResults.isNotEmpty()){
                    if (ContextCompat.checkSelfPermission(
                            this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return
                    }

                }
                return
            }Notification_Code->{
            // An empty grantResults array means the request was interrupted, and nothing follows.
            // When notifications were granted, the startup chain continues into the location
            // check; after a denial, this path does not show the location prompt.
            if (grantResults.isNotEmpty()){
                if(ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS)== PackageManager.PERMISSION_GRANTED){
                    checkLocationPermission()
                }
            }
            return
        }
        }
    }


    /**
     * Rebuilds the full-screen login dialog on every call and reassigns loginDialog, which
     * UpdateUI later dismisses. It also replaces googleSignInClient with options that request an
     * ID token for default_web_client_id plus the email; UpdateUI needs that token for the
     * Firebase credential.
     */
    private fun showLoginDialog() {
        loginDialog = Dialog(this, R.style.CustomFullScreenTheme)
        val window = loginDialog.window
        window!!.attributes.windowAnimations = R.style.DialogSlideUpAnimation

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loginDialog.setContentView(R.layout.fragment_login)

        val btnSkip = loginDialog.findViewById<AppCompatButton>(R.id.btnSkip)
        val btnGoogleLogin = loginDialog.findViewById<AppCompatButton>(R.id.btnGoogleLogin)
        val btnAppleLogin = loginDialog.findViewById<AppCompatButton>(R.id.btnAppleLogin)
        val txtTermsCondition=loginDialog.findViewById<TextView>(R.id.txtAcceptTermsConditions)

        btnSkip.setOnClickListener {
            loginDialog.dismiss()
        }

        //Google Login
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(
                getString(geo.gpsfence.mapster.R.string.default_web_client_id)
            )
            .requestEmail()
            .build()

        googleSignInClient= GoogleSignIn.getClient(this, gso)

        firebaseAuth= FirebaseAuth.getInstance()
        if (firebaseAuth.currentUser !=null){
            loginDialog.dismiss()
        }

        val ss= SpannableString(getString(R.string.txt_accept_terms_condition))
        val startIndexTerms: Int = ss.indexOf("Terms & Condition")
        val endIndexTerms = startIndexTerms + "Terms & Condition".length
        val startIndexPrivacy: Int = ss.indexOf("Privacy Policy")
        val endIndexPrivacy = startIndexPrivacy + "Privacy Policy".length

        // Tapping a span opens WebviewActivity, with the link and page title passed as
        // Constant.WEB_LINK and Constant.WEB_TITLE extras.
        val termsConditionClickableLink = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent =  Intent(this@MainActivity, WebviewActivity::class.java)
                intent.putExtra(Constant.WEB_LINK,resources.getString(R.string.privacy_policy_link))
                intent.putExtra(Constant.WEB_TITLE,"Terms & Conditions")
                startActivity(intent)
            }
        }

        val privacyPolicyClickableLink = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent =  Intent(this@MainActivity, WebviewActivity::class.java)
                intent.putExtra(Constant.WEB_LINK,resources.getString(R.string.privacy_policy_link))
                intent.putExtra(Constant.WEB_TITLE,"Privacy Policy")
                startActivity(intent)
            }
        }

        ss.setSpan(termsConditionClickableLink, startIndexTerms, endIndexTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(privacyPolicyClickableLink, startIndexPrivacy, endIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Each range gets three spans, a click handler, a white foreground colour and bold style,
        // so the two phrases look and act like links.
        val white = ContextCompat.getColor(this@MainActivity, R.color.white)
        val fcsTerms = ForegroundColorSpan(white)
        val fcsPrivacy = ForegroundColorSpan(white)
        ss.setSpan(fcsTerms, startIndexTerms, endIndexTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(fcsPrivacy, startIndexPrivacy, endIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        /*Bold*/
        ss.setSpan(StyleSpan(Typeface.BOLD), startIndexTerms, endIndexTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(StyleSpan(Typeface.BOLD), startIndexPrivacy, endIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // ClickableSpan taps reach onClick only when the TextView uses LinkMovementMethod, and the
        // text must be set as SPANNABLE to keep the spans.
        txtTermsCondition.setMovementMethod(LinkMovementMethod.getInstance())
        txtTermsCondition.setText(ss, TextView.BufferType.SPANNABLE)
        txtTermsCondition.setSelected(true)

        btnGoogleLogin.setOnClickListener {
            signInGoogle()
        }

        btnAppleLogin.setOnClickListener {
           signInWithApple()
            Toast.makeText(this@MainActivity,"clicked...",Toast.LENGTH_SHORT).show()
        }

        loginDialog.setCancelable(false)
        loginDialog.show()
    }

    /**
     * The account comes back in onActivityResult under Req_Code and goes on to handleResult.
     */
    private fun signInGoogle() {
        val signInIntent: Intent = googleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, Req_Code)
    }

    fun signInWithApple() {
            val pendingResultTask = firebaseAuth.pendingAuthResult
            if (pendingResultTask != null) {
                // There's something already here! Finish the sign-in for your user.
                pendingResultTask
                    .addOnSuccessListener { authResult ->
                        // User is signed in.
                        Log.d("APPLE_SIGNIN", "checkPending:onSuccess: ${authResult.credential}\n ${authResult.additionalUserInfo}")
                        val user = authResult.user
                        if (user != null) {
                            user.getIdToken(true)?.result?.token
                        }
                    }
                    .addOnFailureListener { e ->
                    }
            } else {
                // Start the sign-in with Apple flow.
                val provider = OAuthProvider.newBuilder("apple.com")

                val pendingResultTask = firebaseAuth.startActivityForSignInWithProvider(
                    this, provider.build())

                pendingResultTask.addOnSuccessListener { authResult ->
                    // Sign-in successful!
                    val user = authResult.user
                    if (user != null) {
                        user.getIdToken(true)?.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                val idToken = task.result?.token
                            }
                        }
                    }


                }.addOnFailureListener { e ->
                }
            }
    }


    /**
     * getResult(ApiException::class.java) throws on a failed or cancelled sign-in, and the
     * exception text is shown in a toast. A non-null account goes on to UpdateUI for the Firebase
     * step.
     */
    private fun handleResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            if(account!=null){
                UpdateUI(account)
            }
        } catch (e: ApiException) {
            e.printStackTrace()
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Turns the Google ID token into a Firebase credential. On Firebase success, it looks up a
     * profile by email under Profiles: a match marks the user logged in, and no match pushes a new
     * node first. On Firebase failure, it only clears the logged-in flag, and the login dialog
     * stays open.
     */
    private fun UpdateUI(account: GoogleSignInAccount) {
        val credential= GoogleAuthProvider.getCredential(account.idToken,null)
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener {
            if(it.isSuccessful){
                // Splits the display name on single spaces. "Ana Maria Lopez" gives Fname "Ana"
                // and Lname "Maria", and later words are dropped. A one-word name gives an empty
                // Lname. A null display name becomes the text "null" through the string template.
                val list =("${account.displayName}").split(Regex(" "))
                profileModel.setFname(list[0])
                profileModel.setLname(list.getOrElse(1) { "" })
                profileModel.setUser_id("${account.email}")
                prefrence.setUserEmailId("${account.email}")
                emailId="${account.email}"
                val hasMap: HashMap<String,Any?> = HashMap()
                hasMap["Fname"]=profileModel.getFname()
                hasMap["Lname"]=profileModel.getLname()
                hasMap["user_id"]=profileModel.getUser_id()


                // A single-value query on user_id equal to the email decides between reusing an
                // existing profile and creating one. The listener fires once and is not kept.
                db.orderByChild("user_id").equalTo(emailId).addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        if(snapshot.exists()){
                            prefrence.setUserLoggedin(true)
                            Toast.makeText(this@MainActivity,"Login Successful...",Toast.LENGTH_SHORT).show()
                            // On this path the profile is saved without a database key, because
                            // setUserId is called only when a new node is created.
                            prefrence.setUserProfile(this@MainActivity,Constant.USER_PROFILE,profileModel)

                            if (!prefrence.isUserLoggedin()){
                                nav_login!!.setTitle("Login")
                            }else{
                                // The flag was set to true a few lines above, so the title becomes
                                // "Logout" here.
                                nav_login!!.setTitle("Logout")
                            }
                            loginDialog.dismiss()
                        }else{
                            // push() generates a new unique child key on the client. The node is
                            // written under that key with the Fname, Lname and user_id map, and
                            // login is completed only when the write succeeds.
                            userId= db.push().key!!

                            val task = db.child(userId).setValue(hasMap)
                            task.addOnSuccessListener {
                                profileModel.setUserId(userId)
                                prefrence.setUserProfile(this@MainActivity,Constant.USER_PROFILE,profileModel)
                                prefrence.setUserLoggedin(true)

                                Toast.makeText(this@MainActivity,"Login Successful...",Toast.LENGTH_SHORT).show()

                                if (!prefrence.isUserLoggedin()){
                                    nav_login!!.setTitle("Login")
                                }else{
                                    nav_login!!.setTitle("Logout")
                                }
                                loginDialog.dismiss()
                            }.addOnFailureListener {
                                // When the profile write fails, the flag is not set and the login
                                // dialog stays open, so the user can try again.
                                Toast.makeText(this@MainActivity,"Login Fail....",Toast.LENGTH_SHORT).show()
                            }
                        }

                    }

                    override fun onCancelled(error: DatabaseError) {

                    }

                })

            }else{
                prefrence.setUserLoggedin(false)
            }

        }

    }


    /**
     * Runs only while the logged-in flag is set. The Firebase sign-out, flag reset, MainActivity
     * restart and menu title change happen only after the Google sign-out task succeeds; if that
     * task fails, everything stays as it was.
     */
    private fun signOut() {
        if (prefrence.isUserLoggedin()){
            googleSignInClient.signOut().addOnCompleteListener {task->
                if (task.isSuccessful){
                    firebaseAuth.signOut()
                    prefrence.setUserLoggedin(false)
                    Toast.makeText(applicationContext,"Logout Successful...",Toast.LENGTH_SHORT).show()
                    startActivity(Intent(applicationContext, MainActivity::class.java))
                    nav_login!!.setTitle("Login")
                    binding.drawerLayout.closeDrawer(GravityCompat.START)
                }
            }
        }
    }

    /**
     * Binds nav_login to the drawer's login item and sets its title from the stored flag.
     * displayItem and the login callbacks depend on both the reference and the title text set
     * here.
     */
    fun updateNavigationDrawerMenu(){
        val navView =binding.navView
        val menu=navView.menu
        nav_login=menu.findItem(R.id.navLogin)
        if (!prefrence.isUserLoggedin()){
            nav_login!!.setTitle("Login")
        }else{
            nav_login!!.setTitle("Logout")
        }
    }
}
