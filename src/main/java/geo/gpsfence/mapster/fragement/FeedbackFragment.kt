/*
 * Shows a feedback web page inside the fragment, with query parameters built from the device's
 * build info, its Android ID and the app's package name. onCreateView gathers these values and
 * assembles url before calling loadFeedbackUrl, which reads that field, enables JavaScript and DOM
 * storage on the WebView and hides the progress bar once the page has loaded.
 */
package geo.gpsfence.mapster.fragement

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.FragmentFeedbackBinding

class FeedbackFragment : Fragment() {

    /**
     * Set in onCreateView; loadFeedbackUrl dereferences it with !!, so it may only run after
     * inflation.
     */
    var binding: FragmentFeedbackBinding? = null
    lateinit var viewRoot: View
    lateinit var progressBar: ProgressBar
    var url = ""
    private var manufacturer: String? = null
    private var model: String? = null
    private var version = 0
    private var versionRelease: String? = null
    private var deviceUniqueId: String? = null
    private var colorPrimary = ""
    private var appColor = 0
    private var packageName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFeedbackBinding.inflate(inflater, container, false)
        viewRoot = binding!!.root
        progressBar = viewRoot.findViewById<ProgressBar>(R.id.progressFeedback)
        manufacturer = Build.MANUFACTURER
        model = Build.MODEL
        // SDK_INT is the API level number and RELEASE the version string; they go into osversion
        // and currentversion respectively.
        version = Build.VERSION.SDK_INT
        versionRelease = Build.VERSION.RELEASE

        //getting the device's Android ID
        deviceUniqueId = Settings.Secure.getString(
            requireContext().contentResolver,
            Settings.Secure.ANDROID_ID
        ).toString()
        colorPrimary = "#002C3F"
        appColor = Color.parseColor(colorPrimary);
        packageName = requireContext().packageName
        // The color parameter is written literally and matches colorPrimary without its leading #.
        url =
            "https://feedback.example/submitfeedbackv1?platform=android&osversion=" + version + "&currentversion=" + versionRelease + "&devicename=" + manufacturer + "&deviceuniqueid=" + deviceUniqueId + "&color=002C3F" + "&sku=" + packageName

        loadFeedbackUrl()
        return viewRoot
    }

    private fun loadFeedbackUrl() {
        binding!!.webviewFeedback.loadUrl(url)
        // The settings and the client are assigned after loadUrl, but the page loads
        // asynchronously, so they are in place before it starts.
        val webSettings: WebSettings = binding!!.webviewFeedback.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true;
        Log.d(
            "URL",
            "https://feedback.example/submitfeedbackv1platform=ios&osversion=\\" + version + "&currentversion=\\" +
                    versionRelease + "&devicename=\\" + manufacturer + "&deviceuniqueid=\\" + deviceUniqueId + "&color=\\" + appColor + "&sku=\\" + packageName
        );

        binding!!.webviewFeedback.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The progress bar stays visible until the first page finishes; later loads inside
                // the WebView hide it again with no visible effect.
                binding!!.progressFeedback.visibility = View.GONE
            }
        }
    }

}
